package cn.tordanix.zuhao.bean

/** code 0 is success. */
class BaseResponse<T>(val code: Int, val msg: String, val data: T)
