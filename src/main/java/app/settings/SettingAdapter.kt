/*
 * Binds a fixed list of SettingItem values into cells inflated through the activity's inflater.
 * Each cell shows the item's icon, title and description. A click forwards nothing but a position,
 * so the listener must map positions to actions in the same order as list.
 */
package app.settings

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import listener.SettingClickListener

/**
 * Settings rows. A tap hands the row's position to the listener, which branches on it.
 */
class SettingAdapter(
    private val activity: Activity,
    private val list: List<SettingItem>,
    private val listener: SettingClickListener
) : RecyclerView.Adapter<SettingAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.setting_icon)
        val title: TextView = view.findViewById(R.id.setting_title)
        val description: TextView = view.findViewById(R.id.setting_description)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(activity.layoutInflater.inflate(R.layout.setting_item_oneplus, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.icon.setImageResource(item.icon)
        holder.title.text = item.title
        holder.description.text = item.description
        // adapterPosition is read when the tap happens, not at bind time, so the reported position
        // follows the holder if rows shift after binding.
        holder.itemView.setOnClickListener { listener.onSettingClick(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = list.size
}
