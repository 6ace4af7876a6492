package cn.tordanix.zuhao.ui.activity.favorite

import android.graphics.Color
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as toast
import stub.FavoriteServer
import java.io.File
import java.net.URL
import java.time.Duration

val sample = File("stubs/favorites.json")

/** Runs the main thread until [done], while requests run on their own threads. */
fun until(done: () -> Boolean) = repeat(1000) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    if (done()) return
    Thread.sleep(10)
}.also { fail() }

/** Starts the server stand-in on [file], points the app at it and opens the screen on its first page. */
fun show(file: File) = FavoriteServer(file).let {
    ApiService.baseUrl = it.url
    val screen = Robolectric.buildActivity(MyFavoriteActivity::class.java).setup()
    until { screen.get().bar_tv_right.visibility != View.INVISIBLE && !screen.get().window.decorView.isLayoutRequested }
    it to screen
}

/** The texts that [view] shows. */
fun texts(view: View): List<CharSequence> = if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else listOfNotNull((view as? TextView)?.takeIf { it.isShown }?.text)

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class MyFavoriteActivityTest {
    private lateinit var screen: MyFavoriteActivity
    private val rows get() = screen.favorite_rv.adapter!!.itemCount

    private fun open(file: File = sample) = show(file).also { screen = it.second.get() }

    private fun row(position: Int) = screen.favorite_rv.getChildAt(position)

    private fun tap(vararg views: View) = views.forEach { it.performClick() }

    private fun drag(dy: Float, fromRow: Int) {
        screen.favorite_rv.scrollToPosition(fromRow)
        until { !screen.favorite_rv.isLayoutRequested }
        listOf(0, 2, 1).forEach { screen.favorite_refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 0f, 500 + dy * minOf(it, 1), 0)) }
    }

    private fun delete(goodsId: Int) = ApiService.create().deleteFavorite(goodsId).blockingFirst()

    @Test
    fun listsFavorites() {
        open()
        assertEquals("[返回, 我的收藏, 编辑, 王者荣耀, 全皮肤, 区服：微信区, 2小时起租, 押金：¥0.00, ¥3.50/小时 出租次数：12次, 出租中]",
            texts(screen.window.decorView).take(10).toString())
        assertEquals("[出租中, 可租用, 已冻结, 已下架]", (0..3).map { row(it).favorite_tv_status.text }.toString())
        assertEquals(listOf(0xFFFFA000.toInt(), Color.GRAY), (0..1).map { row(it).favorite_tv_status.currentTextColor })
        assertEquals(listOf(8, 0), listOf(2, 3).map { screen.favorite_rv.layoutManager!!.getBottomDecorationHeight(row(it)) })
        until { row(0).favorite_iv_cover.drawable != null }
        tap(screen.bar_iv_back)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun showsEmptyAndErrorStates() {
        val (server, controller) = open(File.createTempFile("empty", "").apply { writeText("[]") })
        assertEquals("[返回, 我的收藏, 暂无收藏]", texts(screen.window.decorView).toString())
        server.stop()
        controller.pause().resume()
        until { toast() != null }
        assertEquals("[加载失败，点击重试] 网络错误", "${texts(screen.favorite_state)} ${toast().take(4)}")
        FavoriteServer(sample, URL(server.url).port)
        tap(screen.favorite_state.getChildAt(1))
        until { rows == 4 && screen.favorite_refresh.isShown }
    }

    @Test
    fun pullDownReplacesTheListAndPullUpAppendsPages() {
        open(File.createTempFile("pages", "").apply {
            writeText((1..13).joinToString(",", "[", "]") { """{"goodsId":$it,"goods":{"cover":"","server":""}}""" })
        })
        drag(-300f, 11)
        until { rows == 13 }
        drag(300f, 0)
        until { rows == 12 }
        drag(-300f, 11)
        until { rows == 13 }
    }

    @Test
    fun editModeChecksRowsAndStopsRefresh() {
        open()
        tap(screen.bar_tv_right)
        until { row(1).favorite_rb.isShown && !row(0).favorite_rb.isChecked }
        tap(row(0), row(1), row(1))
        until { row(0).favorite_rb.isChecked && !row(1).favorite_rb.isChecked }
        assertEquals("取消编辑 取消收藏（1）", "${screen.bar_tv_right.text} ${screen.favorite_tv_action.text}")
        delete(2)
        drag(300f, 0)
        Thread.sleep(500)
        until { rows == 4 }
        tap(screen.bar_tv_right)
        until { !row(0).favorite_rb.isShown && !screen.favorite_tv_action.isShown }
        tap(screen.bar_tv_right)
        assertEquals("取消收藏", screen.favorite_tv_action.text)
    }

    @Test
    fun cancelsCheckedFavorites() {
        open()
        tap(screen.bar_tv_right, screen.favorite_tv_action)
        assertEquals("请选择要取消收藏的商品", toast())
        tap(row(0), row(2), screen.favorite_tv_action)
        until { rows == 2 }
        assertEquals("取消收藏成功 编辑 原神", "${toast()} ${screen.bar_tv_right.text} ${row(0).favorite_tv_game.text}")
        tap(screen.bar_tv_right, row(0), row(1))
        delete(2)
        tap(screen.favorite_tv_action)
        until { toast() == "该商品未收藏" }
    }

    @Test
    fun tapOpensDetailUnlessOffShelf() {
        open()
        tap(row(3))
        assertEquals("该商品已下架", toast())
        assertNull(shadowOf(screen).nextStartedActivity)
        tap(row(1))
        assertEquals(2, shadowOf(screen).nextStartedActivity.getIntExtra("id_data", 0))
    }
}

/** The start: opens the screen on the favourites of -Dfavorites (the sample by default) and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class StartScreen {
    @Test
    fun start() = texts(show(File(System.getProperty("favorites", sample.path))).second.get().window.decorView).forEach(::println)
}
