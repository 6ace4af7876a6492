/*
 * Error carrying the text that BaseObserver shows; the message is never null.
 */
package cn.tordanix.zuhao.net.exception

class RequestException(message: String) : Exception(message)
