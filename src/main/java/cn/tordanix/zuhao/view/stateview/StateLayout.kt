/*
 * Frame showing one of three children: its first XML child, a retry text or an empty text, at
 * indices 0, 1 and 2 of setViewState; any other state hides all three.
 */
package cn.tordanix.zuhao.view.stateview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

class StateLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    interface OnReloadListener {
        fun onReload()
    }

    /**
     * Built on first use, so the XML child must be inflated by then; the two TextViews are added
     * to the layout at that moment.
     */
    private val views by lazy { listOf(getChildAt(0), stateView("加载失败，点击重试"), stateView("暂无收藏")) }

    fun setOnReloadListener(listener: OnReloadListener) = views[1].setOnClickListener { listener.onReload() }

    fun setViewState(state: Int) = views.forEachIndexed { i, view -> view.visibility = if (i == state) VISIBLE else GONE }

    private fun stateView(text: String) = TextView(context).also { it.text = text; addView(it) }
}
