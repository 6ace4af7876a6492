/*
 * Formats to two decimals in the default locale: 3.5 gives 3.50.
 */
package cn.tordanix.zuhao.utils

object MoneyUtils {
    fun formatPrice(price: Double) = "%.2f".format(price)
}
