package cn.tordanix.zuhao.ui.activity.favorite

import android.graphics.Color
import android.os.Looper
import android.view.*
import android.widget.TextView
import cn.tordanix.zuhao.bean.BaseResponse
import cn.tordanix.zuhao.net.ApiService
import cn.tordanix.zuhao.net.exception.RequestException
import cn.tordanix.zuhao.net.observer.BaseObserver
import cn.tordanix.zuhao.utils.GoodsUtils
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

fun until(done: () -> Boolean) = repeat(1000) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    if (done()) return
    Thread.sleep(10)
}.also { fail() }

/** Starts the server stand-in on [file] and opens the screen on it. */
fun show(file: File) = FavoriteServer(file).let {
    ApiService.baseUrl = it.url
    val screen = Robolectric.buildActivity(MyFavoriteActivity::class.java).setup()
    until { screen.get().bar_tv_right.visibility != View.INVISIBLE && !screen.get().window.decorView.isLayoutRequested }
    it to screen
}

fun texts(view: View): List<CharSequence> = if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else listOfNotNull((view as? TextView)?.takeIf { it.isShown }?.text)

@RunWith(RobolectricTestRunner::class)
class MyFavoriteActivityTest {
    private lateinit var screen: MyFavoriteActivity
    private val rows get() = screen.favorite_rv.adapter!!.itemCount

    private fun open(json: String? = null) =
        show(json?.let { File.createTempFile("favorites", "").apply { writeText(it) } } ?: File("stubs/favorites.json"))
            .also { screen = it.second.get() }

    private fun row(position: Int) = screen.favorite_rv.getChildAt(position)

    @Test
    fun listsFavorites() {
        open()
        assertEquals("[返回, 我的收藏, 编辑, 王者, 全皮, 区服：微信, 2小时起租, 押金：¥0.00, ¥3.50/小时 出租次数：12次, 出租中]",
            texts(screen.window.decorView).take(10).toString())
        assertEquals("可租用已冻结已下架", (1..3).joinToString("") { row(it).favorite_tv_status.text })
        assertEquals(listOf(0xFFFFA000.toInt(), Color.GRAY), (0..1).map { row(it).favorite_tv_status.currentTextColor })
        assertEquals(listOf(8, 0), listOf(2, 3).map { screen.favorite_rv.layoutManager!!.getBottomDecorationHeight(row(it)) })
        until { row(0).favorite_iv_cover.drawable != null }
        screen.bar_iv_back.performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun showsEmptyAndErrorStates() {
        val (server, controller) = open("[]")
        assertEquals("[返回, 我的收藏, 暂无收藏]", texts(screen.window.decorView).toString())
        server.stop()
        controller.pause().resume()
        until { toast() != null }
        assertEquals("[加载失败，点击重试] 网络错误", "${texts(screen.favorite_state)} ${toast().take(4)}")
        FavoriteServer(File("stubs/favorites.json"), URL(server.url).port)
        screen.favorite_state.getChildAt(1).performClick()
        until { rows == 4 }
    }

    @Test
    fun offShelfStatusesAndRefusals() {
        assertEquals(listOf(false, false, false, true, true), listOf(1, 2, -1, 0, -2).map(GoodsUtils::isOffShelf))
        var refusal: RequestException? = null
        object : BaseObserver<BaseResponse<Any>>() {
            override fun onSuccess(data: BaseResponse<Any>) = fail()

            override fun onError(requestException: RequestException) {
                refusal = requestException
            }
        }.onNext(BaseResponse(1, "该商品未收藏", Unit))
        assertEquals("该商品未收藏", refusal!!.message)
    }
}

/** The start: opens the screen on the favourites file -Dfavorites and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class StartScreen {
    @Test
    fun start() = texts(show(File(System.getProperty("favorites"))).second.get().window.decorView).forEach(::println)
}
