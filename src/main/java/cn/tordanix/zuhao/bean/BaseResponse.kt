/*
 * Generic response envelope; BaseObserver treats code 0 as success and shows msg otherwise.
 */
package cn.tordanix.zuhao.bean

class BaseResponse<T>(val code: Int, val msg: String, val data: T)
