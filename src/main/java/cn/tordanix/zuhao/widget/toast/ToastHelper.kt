/*
 * Shows a short toast through the application context, so callers need no Context; BaseObserver
 * calls it on the main thread.
 */
package cn.tordanix.zuhao.widget.toast

import android.app.ActivityThread
import android.widget.Toast

object ToastHelper {
    fun show(msg: String) = Toast.makeText(ActivityThread.currentApplication(), msg, Toast.LENGTH_SHORT).show()
}
