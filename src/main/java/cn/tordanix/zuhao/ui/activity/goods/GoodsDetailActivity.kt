package cn.tordanix.zuhao.ui.activity.goods

import android.app.Activity

/** 商品详情 */
class GoodsDetailActivity : Activity()
