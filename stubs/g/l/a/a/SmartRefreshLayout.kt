/* Stand-in for the pull-to-refresh layout: dragging down at the top refreshes, up at the end loads more. */
package g.l.a.a

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import g.l.a.a.c.j_2
import g.l.a.a.i.b
import g.l.a.a.i.d_2

class SmartRefreshLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), j_2 {
    private lateinit var onRefresh: d_2
    private lateinit var onLoadMore: b
    private var refreshEnabled = true
    private var busy = false
    private var noMoreData = false
    private var downY = 0f

    fun a(listener: d_2) { onRefresh = listener }

    fun a(listener: b) { onLoadMore = listener }

    fun s(enabled: Boolean) { refreshEnabled = enabled }

    fun h() { busy = false }

    fun f() = h()

    fun d() { busy = false; noMoreData = true }

    fun b() { noMoreData = false }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) downY = event.y
        val dy = event.y - downY
        val refresh = dy > 0 && !getChildAt(0).canScrollVertically(-1) && refreshEnabled
        if (busy || !refresh && (dy >= 0 || getChildAt(0).canScrollVertically(1) || noMoreData)) return false
        busy = true
        if (refresh) onRefresh.a(this) else onLoadMore.b(this)
        return true
    }
}
