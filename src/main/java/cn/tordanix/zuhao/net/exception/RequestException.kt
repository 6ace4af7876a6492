package cn.tordanix.zuhao.net.exception

class RequestException(val code: Int, message: String) : Exception(message)
