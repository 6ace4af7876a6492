/*
 * Favorite entry parsed from the list response; only selectState can change after parsing.
 */
package cn.tordanix.zuhao.bean

class FavoriteBean(val goodsId: Int, val status: Int, var selectState: Int, val goods: Goods) {
    class Goods(val cover: String, val gameName: String, val title: String, val server: String, val minRentHours: Int,
                val deposit: Double, val hourPrice: Double, val rentCount: Int)
}
