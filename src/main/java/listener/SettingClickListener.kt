/*
 * Callback from SettingAdapter rows, given only the tapped row's adapter position.
 */
package listener

interface SettingClickListener {
    fun onSettingClick(position: Int)
}
