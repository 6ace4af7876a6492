package cn.tordanix.zuhao.utils

object GoodsUtils {
    fun formatServer(server: String) = "区服：$server"

    /** Shown as 已下架: every status but 1 出租中, 2 可租用 and -1 已冻结. */
    fun isOffShelf(status: Int) = status !in listOf(1, 2, -1)
}
