/*
 * Shows the user's favorited goods as a paged list with pull-to-refresh, load-more and a selection
 * mode for removing several favorites at once. getData fetches page pageNo into dataList, which is
 * the same list the adapter draws, so every change to it is followed by notifyDataSetChanged. Each
 * FavoriteBean's selectState drives its row: 0 hides the check box, 1 shows it unchecked and 2
 * shows it checked, and enterEditMode and exitEditMode set this for all items. The title bar's
 * right-hand text doubles as the mode flag, and cancelFavorite deletes the checked goods in
 * sequence before reloading from page 1.
 */
package cn.tordanix.zuhao.ui.activity.favorite

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.tordanix.zuhao.R
import cn.tordanix.zuhao.base.BaseActivity
import cn.tordanix.zuhao.base.BaseRecyclerAdapter
import cn.tordanix.zuhao.bean.BaseResponse
import cn.tordanix.zuhao.bean.FavoriteBean
import cn.tordanix.zuhao.image.ImageLoader
import cn.tordanix.zuhao.net.RequestHelper
import cn.tordanix.zuhao.net.exception.RequestException
import cn.tordanix.zuhao.net.observer.BaseObserver
import cn.tordanix.zuhao.ui.activity.goods.GoodsDetailActivity
import cn.tordanix.zuhao.utils.GoodsUtils
import cn.tordanix.zuhao.utils.MoneyUtils
import cn.tordanix.zuhao.view.stateview.StateLayout
import cn.tordanix.zuhao.widget.toast.ToastHelper

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SpanUtils

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import io.reactivex.Observable

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_my_favorite.*
import kotlinx.android.synthetic.main.item_my_favorite.view.*

/**
 * 我的收藏
 */
class MyFavoriteActivity : BaseActivity() {
    // Resolved on first use, which is the first row bind.
    private val yellow by lazy { ColorUtils.getColor(R.color.yellow) }
    // Shared with the adapter; getData clears or appends to it, and the edit-mode methods rewrite
    // each item's selectState.
    private val dataList = arrayListOf<FavoriteBean>()

    // One-based page index; every reset to 1 makes the next getData replace the list instead of
    // appending to it.
    private var pageNo = 1

    override fun getLayoutResId(): Int {
        return R.layout.activity_my_favorite
    }

    // Each return to the screen leaves edit mode, dropping any leftover selection, and refetches
    // the first page.
    override fun onResume() {
        super.onResume()
        exitEditMode()
        pageNo = 1
        getData()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        bar_iv_back.setOnClickListener {
            finish()
        }
        bar_tv_title.text = "我的收藏"
        bar_tv_right.text = "编辑"
        bar_tv_right.visibility = View.INVISIBLE

        bar_tv_right.setOnClickListener {
            // The mode is read back from the button text, so these strings must stay identical to
            // the text checked in the row click listener.
            if (this.bar_tv_right.text.toString() == "编辑") {
                // 现在需要进入编辑模式
                bar_tv_right.text = "取消编辑"
                enterEditMode()
            } else {
                // 现在退出编辑模式
                exitEditMode()
            }
        }
        favorite_tv_action.setOnClickListener {
            // Counts items with selectState 2; with none checked it only shows a toast and sends
            // no request.
            val count = if (dataList.isEmpty()) 0 else {
                var c = 0
                dataList.forEach {
                    if (it.selectState == 2) ++c
                }
                c
            }
            if (count > 0)
                cancelFavorite()
            else showToast("请选择要取消收藏的商品")
        }
        favorite_rv.layoutManager = LinearLayoutManager(this)
        favorite_rv.setHasFixedSize(true)
        favorite_rv.addItemDecoration(DividerItemDecoration())
        favorite_rv.adapter = object : BaseRecyclerAdapter<FavoriteBean>(dataList) {
            override fun getLayoutId(viewType: Int): Int = R.layout.item_my_favorite

            override fun bindView(view: View, position: Int, item: FavoriteBean) {
                ImageLoader.with(view).load(item.goods.cover).into(view.favorite_iv_cover)
                view.favorite_tv_game.text = item.goods.gameName
                view.favorite_tv_title.text = item.goods.title
                view.favorite_tv_server.text = GoodsUtils.formatServer(item.goods.server)
                view.favorite_tv_tag_time.text = item.goods.minRentHours.toString() + "小时起租"
                view.favorite_tv_tag_deposit.text = "押金：¥${MoneyUtils.formatPrice(item.goods.deposit)}"
                // Builds one styled line: a small yellow "¥", the hour price in bold 19dp yellow,
                // "/小时", a gap, then the rent count.
                view.favorite_tv_price_and_count.text = SpanUtils().append("¥").setFontSize(11, true).setForegroundColor(yellow)
                    .append(MoneyUtils.formatPrice(item.goods.hourPrice)).setBold().setFontSize(19, true).setForegroundColor(ColorUtils.getColor(R.color.yellow))
                    .append("/小时").appendSpace(6)
                    .append("出租次数：${item.goods.rentCount}次").create()
                // Status 1 is drawn yellow; every other status is grey, with 2 shown as available,
                // -1 as frozen and any other value as off shelf.
                if (item.status == 1) {
                    view.favorite_tv_status.text = "出租中"
                    view.favorite_tv_status.setTextColor(yellow)
                } else {
                    when (item.status) {
                        2 -> {
                            view.favorite_tv_status.text = "可租用"
                        }
                        1 -> {
                            view.favorite_tv_status.text = "出租中"
                        }
                        -1 -> {
                            view.favorite_tv_status.text = "已冻结"
                        }
                        -2, 0 -> {
                            view.favorite_tv_status.text = "已下架"
                        }
                        else -> {
                            view.favorite_tv_status.text = "已下架"
                        }
                    }
                    view.favorite_tv_status.setTextColor(Color.GRAY)
                }
                view.favorite_rb.visibility = if (item.selectState == 0) View.GONE else View.VISIBLE
                view.favorite_rb.isChecked = item.selectState == 2
                // In edit mode a tap toggles selectState between 1 and 2 and rewrites the button
                // count, so two checked rows give "取消收藏（2）". Outside edit mode a tap opens the
                // goods detail with goodsId under "id_data", unless GoodsUtils reports the status
                // as off shelf.
                view.setOnClickListener {
                    if (bar_tv_right.text.toString() == "取消编辑") {
                        item.selectState = if (item.selectState == 1) 2 else 1
                        favorite_tv_action.text =
                            "取消收藏（${dataList.count { it.selectState == 2 }}）"
                        notifyDataSetChanged()
                    } else {
                        if (GoodsUtils.isOffShelf(item.status)) {
                            // 商品已下架，只提示
                            ToastHelper.show("该商品已下架")
                        } else
                            // 跳转到商品详情
                            this@MyFavoriteActivity.openActivity(GoodsDetailActivity::class.java, "id_data" to item.goodsId)
                    }
                }
            }
        }
        favorite_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNo = 1
                getData()
            }
        })
        favorite_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number is advanced before the request, and leaving edit mode here keeps
                // rows appended by the new page from mixing with an ongoing selection.
                pageNo++
                exitEditMode()
                getData()
            }
        })
        // Retries with the current pageNo rather than resetting it to 1.
        favorite_state.setOnReloadListener(object : StateLayout.OnReloadListener {
            override fun onReload() {
                getData()
            }
        })
    }

    /**
     * 进入编辑模式
     */
    private fun enterEditMode() {
        // 先让数据操成编辑模式可选择的状态
        dataList.forEach {
            it.selectState = 1
        }
        favorite_rv.adapter?.notifyDataSetChanged()
        favorite_tv_action.visibility = View.VISIBLE
        // Pull-to-refresh stays off while selecting, so a refresh cannot replace the list under
        // the user's checks; exitEditMode turns it back on.
        favorite_refresh.setEnableRefresh(false)
    }

    /**
     * 退出编辑模式
     */
    private fun exitEditMode() {
        // 先让数据恢复原来的状态
        dataList.forEach {
            it.selectState = 0
        }
        // 再将编辑按钮恢复
        bar_tv_right.text = "编辑"
        // Drops the count that row taps appended to the button text.
        favorite_tv_action.text = "取消收藏"
        favorite_tv_action.visibility = View.GONE
        favorite_rv.adapter?.notifyDataSetChanged()
        favorite_refresh.setEnableRefresh(true)
    }

    // 取消收藏
    private fun cancelFavorite() {
        // One delete request per checked item, in list order.
        val list = mutableListOf<Observable<BaseResponse<Any>>>()
        dataList.filter { it.selectState == 2 }.forEach {
            list.add(
                getApiService().deleteFavorite(it.goodsId)
            )
        }
        // concat runs the deletes one after another, and takeUntil passes the first response whose
        // code is not 0 and then stops, so later deletes are never sent; takeLast(1) delivers just
        // one response. For checks A, B and C where B returns a non-zero code, C is skipped and
        // B's response reaches the observer; if all succeed, C's response is the one delivered.
        RequestHelper.request(Observable.concat(list).takeUntil { it.code != 0 }.takeLast(1), object : BaseObserver<BaseResponse<Any>>() {
            override fun onSuccess(data: BaseResponse<Any>) {
                showToast("取消收藏成功")
                exitEditMode()
                pageNo = 1
                getData()
            }
        }, this@MyFavoriteActivity)
    }

    private fun getData() {
        RequestHelper.request(getApiService().getFavoriteList(pageNo = pageNo), object : BaseObserver<BaseResponse<ArrayList<FavoriteBean>>>() {
            override fun onSuccess(data: BaseResponse<ArrayList<FavoriteBean>>) {
                // Fewer than 12 rows is taken as the last page. A page of 7 shows the no-more-data
                // footer, while a page of 12 keeps load-more open, and resetNoMoreData clears a
                // footer left from an earlier last page.
                if (data.data.size < 12) {
                    favorite_refresh.finishLoadMoreWithNoMoreData()
                } else {
                    favorite_refresh.finishLoadMore()
                    favorite_refresh.resetNoMoreData()
                }
                favorite_refresh.finishRefresh()
                // Only the first page clears the list, so a refresh replaces it while later pages
                // append.
                if (pageNo == 1) dataList.clear()
                dataList.addAll(data.data)
                favorite_rv.adapter?.notifyDataSetChanged()
                // An empty list hides the edit button and switches the state layout to 2; any rows
                // switch it to 0.
                if (dataList.isEmpty()) {
                    bar_tv_right.visibility = View.GONE
                    favorite_state.setViewState(2)
                } else {
                    bar_tv_right.visibility = View.VISIBLE
                    favorite_state.setViewState(0)
                }
            }

            override fun onError(requestException: RequestException) {
                super.onError(requestException)
                // State 1 is set after the base handling, and that layout's reload listener
                // retries the fetch.
                favorite_state.setViewState(1)
            }
        }, this@MyFavoriteActivity)
    }

    /**
     * 自定义分隔线
     */
    class DividerItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * Adds an 8dp gap below every row except the last: with 3 items, positions 0 and 1 get the
         * gap and position 2 gets none.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val layoutManager = parent.layoutManager!!
            val position = layoutManager.getPosition(view)
            if (position != layoutManager.itemCount - 1) {
                outRect.bottom = ConvertUtils.dp2px(8f)
            }
        }
    }
}
