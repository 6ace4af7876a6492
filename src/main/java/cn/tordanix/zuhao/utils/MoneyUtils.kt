package cn.tordanix.zuhao.utils

object MoneyUtils {
    fun formatPrice(price: Double) = String.format("%.2f", price)
}
