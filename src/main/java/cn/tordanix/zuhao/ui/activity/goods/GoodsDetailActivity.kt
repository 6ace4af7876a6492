package cn.tordanix.zuhao.ui.activity.goods

import android.app.Activity

/** 商品详情, opened with the extra "id_data"; its page is not part of this project. */
class GoodsDetailActivity : Activity()
