package cn.tordanix.zuhao.ui.activity.favorite

import android.graphics.Color
import android.os.Looper
import android.view.*
import android.widget.TextView
import cn.tordanix.zuhao.net.ApiService
import cn.tordanix.zuhao.ui.activity.goods.GoodsDetailActivity
import cn.tordanix.zuhao.utils.*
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

/** Runs the main thread until [done], while requests run on their own threads. */
fun until(done: () -> Boolean) = repeat(300) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    if (done()) return
    Thread.sleep(10)
}.also { fail() }

/** Starts the server stand-in on [file], points the app at it and opens the screen on its first page. */
fun open(file: File) = FavoriteServer(file).let {
    ApiService.baseUrl = it.url
    val controller = Robolectric.buildActivity(MyFavoriteActivity::class.java).setup()
    until { controller.get().bar_tv_right.visibility != View.INVISIBLE && !controller.get().window.decorView.isLayoutRequested }
    it to controller
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class MyFavoriteActivityTest {
    private val file = File.createTempFile("favorites", ".json")
    private lateinit var screen: MyFavoriteActivity
    private val rows get() = screen.favorite_rv.adapter!!.itemCount

    private fun open(vararg statuses: Int) = file.writeText(statuses.indices.joinToString(",", "[", "]") {
        """{"goodsId":${it + 1},"status":${statuses[it]},"goods":{"cover":"cover","gameName":"游戏$it","title":"标题",""" +
            """"server":"一区","minRentHours":4,"deposit":10,"hourPrice":2.5,"rentCount":7}}"""
    }).let { open(file) }.also { screen = it.second.get() }

    private fun row(position: Int) = screen.favorite_rv.getChildAt(position)

    private fun tap(vararg views: View) = views.forEach { it.performClick() }

    private fun shown() = (0..2).map(screen.favorite_state::getChildAt).single { it.isShown }

    private fun drag(dy: Float, fromRow: Int) {
        screen.favorite_rv.scrollToPosition(fromRow)
        until { !screen.favorite_rv.isLayoutRequested }
        listOf(0, 2, 1).forEach { screen.favorite_refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 9f, 500 + dy * minOf(it, 1), 0)) }
    }

    private fun delete(goodsId: Int) = ApiService.create().deleteFavorite(goodsId).blockingFirst()

    @Test
    fun listsFavorites() {
        open(1, 2, -1, 0)
        assertEquals("我的收藏 编辑", "${screen.bar_tv_title.text} ${screen.bar_tv_right.text}")
        assertEquals("游戏0 标题 区服：一区 4小时起租 押金：¥10.00 ¥2.50/小时 出租次数：7次 出租中", with(row(0)) {
            listOf(favorite_tv_game, favorite_tv_title, favorite_tv_server, favorite_tv_tag_time, favorite_tv_tag_deposit,
                favorite_tv_price_and_count, favorite_tv_status).joinToString(" ") { it.text }
        })
        assertEquals("可租用 已冻结 已下架", (1..3).joinToString(" ") { row(it).favorite_tv_status.text })
        assertEquals(listOf(0xFFFFA000.toInt(), Color.GRAY), (0..3).map { row(it).favorite_tv_status.currentTextColor }.distinct())
        assertEquals(listOf(8, 8, 8, 0), (0..3).map { screen.favorite_rv.layoutManager!!.getBottomDecorationHeight(row(it)) })
        until { row(0).favorite_iv_cover.drawable != null }
        tap(screen.bar_iv_back)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun showsEmptyAndErrorStates() {
        val (server, controller) = open()
        assertEquals("暂无收藏", (shown() as TextView).text)
        assertFalse(screen.bar_tv_right.isShown)
        server.stop()
        controller.pause().resume()
        until { toast() != null }
        assertTrue(toast().startsWith("网络错误") && (shown() as TextView).text == "加载失败，点击重试")
        file.writeText(File("stubs/favorites.json").readText())
        FavoriteServer(file, URL(server.url).port)
        tap(shown())
        until { rows == 3 && shown() == screen.favorite_refresh }
    }

    @Test
    fun pullDownRefreshesUnlessEditing() {
        open(1, 2, 2)
        delete(1)
        drag(300f, 0)
        until { rows == 2 }
        tap(screen.bar_tv_right)
        delete(2)
        drag(300f, 0)
        Thread.sleep(500)
        until { rows == 2 }
    }

    @Test
    fun pullUpLoadsNextPageUntilShort() {
        open(*IntArray(13) { 2 })
        drag(-300f, 11)
        until { rows == 13 }
        drag(300f, 0)
        until { rows == 12 }
        drag(-300f, 11)
        until { rows == 13 }
    }

    @Test
    fun editModeChecksRows() {
        open(1, 2)
        tap(screen.bar_tv_right)
        until { row(1).favorite_rb.isShown }
        assertTrue(screen.favorite_tv_action.isShown && !row(0).favorite_rb.isChecked && screen.bar_tv_right.text == "取消编辑")
        tap(row(0), row(1), row(1))
        until { row(0).favorite_rb.isChecked && !row(1).favorite_rb.isChecked }
        assertEquals("取消收藏（1）", screen.favorite_tv_action.text)
        tap(screen.bar_tv_right)
        until { !row(0).favorite_rb.isShown && !screen.favorite_tv_action.isShown }
        tap(screen.bar_tv_right)
        assertEquals("取消收藏", screen.favorite_tv_action.text)
    }

    @Test
    fun cancelsCheckedFavorites() {
        open(1, 2, 2, 2)
        tap(screen.bar_tv_right, screen.favorite_tv_action)
        assertEquals("请选择要取消收藏的商品", toast())
        tap(row(0), row(2), screen.favorite_tv_action)
        until { rows == 2 }
        assertEquals("取消收藏成功 编辑 游戏1", "${toast()} ${screen.bar_tv_right.text} ${row(0).favorite_tv_game.text}")
        tap(screen.bar_tv_right, row(0), row(1))
        delete(2)
        tap(screen.favorite_tv_action)
        until { toast() == "该商品未收藏" }
    }

    @Test
    fun tapOpensDetailUnlessOffShelf() {
        open(-2, 2)
        tap(row(0))
        assertEquals("该商品已下架", toast())
        assertNull(shadowOf(screen).nextStartedActivity)
        tap(row(1))
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(GoodsDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getIntExtra("id_data", 0))
    }

    @Test
    fun offShelfStatusesAndPrices() {
        assertEquals(listOf(false, false, false, true, true), listOf(1, 2, -1, 0, -2).map(GoodsUtils::isOffShelf))
        assertEquals("2.50", MoneyUtils.formatPrice(2.5))
    }
}

/** The start: opens the screen on the favourites of -Dfavorites (the sample by default) and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class StartScreen {
    private fun print(view: View) {
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
        if (view is TextView && view.isShown) println(view.text)
    }

    @Test
    fun start() = print(open(File(System.getProperty("favorites", "stubs/favorites.json"))).second.get().window.decorView)
}
