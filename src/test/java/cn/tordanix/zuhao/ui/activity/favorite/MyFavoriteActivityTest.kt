/*
 * Robolectric tests of the favorites screen against a local FavoriteServer: show points ApiService
 * at the server before building the activity, until pumps the main looper while background threads
 * answer, and the tests drive taps and drags, then check rows, texts and toasts.
 */
package cn.tordanix.zuhao.ui.activity.favorite

import android.os.Looper
import android.view.*
import android.widget.TextView
import cn.tordanix.zuhao.net.ApiService
import kotlinx.android.synthetic.main.activity_my_favorite.*
import kotlinx.android.synthetic.main.item_my_favorite.view.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as toast
import stub.FavoriteServer
import java.io.File
import java.net.URL
import java.time.Duration

/**
 * Polls up to 1000 times, advancing the main looper 10 ms and sleeping 10 ms so that network and
 * image threads can finish; repeat is inline, so return exits until, and only running out of tries
 * reaches fail.
 */
fun until(done: () -> Boolean) = repeat(1000) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    if (done()) return
    Thread.sleep(10)
}.also { fail() }

fun show(file: File) = FavoriteServer(file).let {
    // Must come before building the activity, because its ApiService is created from baseUrl on
    // first use.
    ApiService.baseUrl = it.url
    val screen = Robolectric.buildActivity(MyFavoriteActivity::class.java).setup()
    // Ready once bar_tv_right has left INVISIBLE and no layout is pending.
    until { screen.get().run { bar_tv_right.visibility != View.INVISIBLE && !window.decorView.isLayoutRequested } }
    it to screen
}

/**
 * Walks depth-first in child order and keeps only TextViews that are shown, so hidden state views
 * drop out.
 */
fun texts(view: View): List<CharSequence> = if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else listOfNotNull((view as? TextView)?.takeIf { it.isShown }?.text)

@RunWith(RobolectricTestRunner::class)
class MyFavoriteActivityTest {
    private lateinit var screen: MyFavoriteActivity
    private val rows get() = screen.favorite_rv.adapter!!.itemCount

    private fun open(json: String = File("stubs/favorites.json").readText()) =
        show(File.createTempFile("favorites", "").apply { writeText(json) })
            .also { screen = it.second.get() }

    // RecyclerView children are the attached rows in layout order.
    private fun row(position: Int) = screen.favorite_rv.getChildAt(position)

    private fun tap(vararg views: View) = views.forEach { it.performClick() }

    private fun drag(dy: Float, rowsAfter: Int) {
        // Actions 0, 2, 2, 1 are DOWN, MOVE, MOVE, UP at y 0, dy, 2dy and 3dy; a negative dy
        // swipes up and a positive one pulls down.
        listOf(0, 2, 2, 1).forEachIndexed { i, action -> screen.favorite_refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, dy * i, 0)) }
        until { rows == rowsAfter && screen.favorite_refresh.state.name == "None" }
    }

    @Test
    fun listsAndOpensFavorites() {
        open()
        assertEquals("[返回, 我的收藏, 编辑, 王者, 全皮, 区服：微信, 2小时起租, 押金：¥0.00, ¥3.50/小时< >出租次数：12次, 出租中]",
            texts(screen.window.decorView).take(10).toString())
        assertEquals("可租用已冻结已下架", (1..3).joinToString("") { row(it).favorite_tv_status.text })
        until { row(0).favorite_iv_cover.drawable != null }
        tap(row(3))
        assertEquals("该商品已下架", toast())
        tap(row(1), screen.bar_iv_back)
        assertEquals(2, shadowOf(screen).nextStartedActivity.getIntExtra("id_data", 0))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun showsEmptyAndErrorStates() {
        val (server, controller) = open("[]")
        assertEquals("[返回, 我的收藏, 暂无收藏]", texts(screen.window.decorView).toString())
        server.stop()
        // A resume is expected to request the list again, which now fails because the server is
        // stopped.
        controller.pause().resume()
        until { toast() != null }
        assertEquals("[加载失败，点击重试] 网络错误", "${texts(screen.favorite_state)} ${toast().take(4)}")
        // Reopens on the same port so that the activity's existing service still reaches it.
        FavoriteServer(File("stubs/favorites.json"), URL(server.url).port)
        tap(screen.favorite_state.getChildAt(1))
        until { rows == 4 }
    }

    @Test
    fun pullDownRefreshesAndPullUpAppendsPages() {
        // Thirteen favorites make one full page of 12 plus one more: pulling up appends page 2 for
        // 13 rows, pulling down reloads page 1 for 12, and pulling up again gives 13.
        open((1..13).joinToString(",", "[", "]") { """{"goodsId":$it,"goods":{"cover":"","server":""}}""" })
        drag(-2000f, 13)
        drag(2000f, 12)
        drag(-2000f, 13)
    }

    @Test
    fun editModeChecksRowsAndCancelsThem() {
        open()
        tap(screen.bar_tv_right, screen.favorite_tv_action)
        drag(2000f, 4)
        Thread.sleep(500)
        // Tapping row 1 twice checks and then unchecks it, leaving only row 0 selected.
        tap(row(0), row(1), row(1))
        until { row(0).favorite_rb.isChecked && row(1).favorite_rb.run { isShown && !isChecked } }
        assertEquals("请选择要取消收藏的商品 取消编辑 取消收藏（1）", "${toast()} ${screen.bar_tv_right.text} ${screen.favorite_tv_action.text}")
        tap(screen.bar_tv_right)
        until { !row(0).favorite_rb.isShown }
        // Selects two of the four favorites and deletes them, leaving two rows.
        tap(screen.bar_tv_right, row(0), row(2), screen.favorite_tv_action)
        until { rows == 2 }
        assertEquals("取消收藏成功 编辑 原神 取消收藏",
            "${toast()} ${screen.bar_tv_right.text} ${row(0).favorite_tv_game.text} ${screen.favorite_tv_action.text}")
    }
}

@RunWith(RobolectricTestRunner::class)
class StartScreen {
    @Test
    fun start() = texts(show(File(System.getProperty("favorites"))).second.get().window.decorView).forEach(::println)
}
