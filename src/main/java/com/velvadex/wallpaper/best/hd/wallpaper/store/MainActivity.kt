/*
 * Hosts both screens in the content view by swapping fragments. The grid is placed once, on first
 * creation. Any menu selection replaces it with SettingsFragment and records the swap on the back
 * stack.
 */
package com.velvadex.wallpaper.best.hd.wallpaper.store

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.settings.SettingsFragment
import ui.wallpaper.WallpaperGridFragment

/**
 * The launcher: shows the wallpaper grid; the menu's one item opens the settings, and back
 * returns to the grid.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the fragment manager restores the shown
        // fragment, and replacing it here would throw the restored one away.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, WallpaperGridFragment()).commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add("Settings")
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The selected item is never checked, and each selection adds one more back-stack entry.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).addToBackStack(null).commit()
        return true
    }
}
