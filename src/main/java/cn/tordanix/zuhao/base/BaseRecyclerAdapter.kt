/*
 * Adapter base that inflates the layout chosen for each view type and hands each row's root view,
 * position and item to bindView, so subclasses supply only those two steps.
 */
package cn.tordanix.zuhao.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The list is held by reference, so the item count and binding follow whatever that list holds
 * when the adapter is notified.
 */
abstract class BaseRecyclerAdapter<T>(private val list: List<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    abstract fun getLayoutId(viewType: Int): Int

    abstract fun bindView(view: View, position: Int, item: T)

    /**
     * ViewHolder is abstract, hence the empty anonymous subclass; attachToRoot false leaves
     * attaching the row to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bindView(holder.itemView, position, list[position])

    override fun getItemCount() = list.size
}
