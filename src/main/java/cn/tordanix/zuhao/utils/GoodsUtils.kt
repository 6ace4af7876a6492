/*
 * Adds the server label; any status except 1, 2 or -1 counts as off shelf, so 0 does.
 */
package cn.tordanix.zuhao.utils

object GoodsUtils {
    fun formatServer(server: String) = "区服：$server"

    fun isOffShelf(status: Int) = status !in listOf(1, 2, -1)
}
