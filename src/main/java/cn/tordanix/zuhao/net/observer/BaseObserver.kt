/*
 * Code 0 leads to onSuccess with the whole response; any other code leads to onError with the
 * server's msg; transport failures get a network-error prefix; all errors are toasted by default.
 */
package cn.tordanix.zuhao.net.observer

import cn.tordanix.zuhao.bean.BaseResponse
import cn.tordanix.zuhao.net.exception.RequestException
import cn.tordanix.zuhao.widget.toast.ToastHelper

abstract class BaseObserver<T : BaseResponse<*>> {
    abstract fun onSuccess(data: T)

    open fun onError(requestException: RequestException) = ToastHelper.show(requestException.message!!)

    fun onNext(response: T) =
        if (response.code == 0) onSuccess(response) else onError(RequestException(response.msg))

    /**
     * The inner call resolves to the more specific RequestException overload, so it does not
     * recurse.
     */
    fun onError(throwable: Throwable) = onError(RequestException("网络错误：${throwable.message}"))
}
