package app.settings

/**
 * One row of the settings list: icon drawable, title and description.
 */
data class SettingItem(val icon: Int, val title: String, val description: String)
