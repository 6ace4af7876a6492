/*
 * Activity with no behaviour of its own beyond the platform Activity.
 */
package cn.tordanix.zuhao.ui.activity.goods

import android.app.Activity

class GoodsDetailActivity : Activity()
