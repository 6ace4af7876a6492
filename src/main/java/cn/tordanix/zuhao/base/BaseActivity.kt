/*
 * Base for activities: onCreate sets the subclass's layout and then calls initViews, and each
 * activity gets its own ApiService, built on first use, plus toast and navigation helpers.
 */
package cn.tordanix.zuhao.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.tordanix.zuhao.net.ApiService
import cn.tordanix.zuhao.widget.toast.ToastHelper
import java.io.Serializable

abstract class BaseActivity : Activity() {
    abstract fun getLayoutResId(): Int

    abstract fun initViews(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before initViews so that subclasses can find their views
        // there.
        setContentView(getLayoutResId())
        initViews(savedInstanceState)
    }

    /**
     * Built on the first getApiService call, so ApiService.baseUrl must already be set by then.
     */
    private val service by lazy { ApiService.create() }

    fun getApiService() = service

    fun showToast(msg: String) = ToastHelper.show(msg)

    fun openActivity(cls: Class<*>, vararg pairs: Pair<String, Serializable>) =
        startActivity(Intent(this, cls).apply { pairs.forEach { putExtra(it.first, it.second) } })
}
