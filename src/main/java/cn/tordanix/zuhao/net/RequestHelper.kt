/*
 * Runs a request on the IO scheduler and delivers the response on the main thread, so the observer
 * may touch views and toasts; responses that arrive after the activity is destroyed are dropped.
 */
package cn.tordanix.zuhao.net

import android.app.Activity
import cn.tordanix.zuhao.bean.BaseResponse
import cn.tordanix.zuhao.net.observer.BaseObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RequestHelper {
    fun <T : BaseResponse<*>> request(observable: Observable<T>, observer: BaseObserver<T>, activity: Activity) {
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .filter { !activity.isDestroyed }.subscribe(observer::onNext, observer::onError)
    }
}
