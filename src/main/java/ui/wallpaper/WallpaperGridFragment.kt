/*
 * Shows wallpapers in a grid and opens a full-screen view of the one tapped. onCreateView inflates
 * the layout and passes the activity, this fragment and the new view to PermissionHelper.request
 * through an AdLoadCallback. It then fills the RecyclerView with a WallpaperAdapter over
 * WallpaperRepository's list, with this fragment as the click listener. Taps come back through
 * openFullscreen, which starts OneplusFullScreenWallpaper. onDestroyView destroys any AdView that
 * is the first child of the ad container before the view goes away.
 */
package ui.wallpaper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.velvadex.wallpaper.best.hd.wallpaper.store.R
import com.velvadex.wallpaper.best.hd.wallpaper.store.wallpaperfullscreen.OneplusFullScreenWallpaper
import app.settings.AdLoadCallback
import listener.WallpaperClickListener
import utils.WallpaperRepository
import permission.PermissionHelper

class WallpaperGridFragment : Fragment(), WallpaperClickListener {

    val viewCache = mutableMapOf<Int, View>()

    companion object {
        const val INITIAL_POSITION = 0
    }



    override fun onDestroyView() {
        // The banner is destroyed with the view that holds it; returning from the settings
        // builds a new one.
        (view?.findViewById<ViewGroup>(R.id.ad_view_container)?.getChildAt(0) as? AdView)?.destroy()
        super.onDestroyView()
        viewCache.clear() // Xóa cache khi view bị hủy
    }

    override fun openFullscreen(position: Int, item: WallpaperItem) {
        try {
            val intentFullScreen = Intent(context, OneplusFullScreenWallpaper::class.java).apply {
                // Only the grid index is sent, so the receiving screen must read the same list
                // order to find the wallpaper.
                putExtra("wallpaperPosition", position)
            }
            context?.startActivity(intentFullScreen)
        } catch (e: ActivityNotFoundException) {
            context?.let{
                Toast.makeText(it, e.message.toString(), Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.wallpaper_grid_fragment_oneplus, container, false)
        // These casts throw if the fragment is not attached, so the view must be built while a
        // host activity exists.
        val context = this.context as Context
        val activity = this.activity as Activity
        PermissionHelper.request(activity, AdLoadCallback(activity, this, view))
        // The column count comes from a resource integer, so qualified resource folders can change
        // it per screen configuration.
        val gridLayoutManager = GridLayoutManager(activity, resources.getInteger(R.integer.span_wallpaper))
        val wallpaperAdapter = WallpaperAdapter(
            context = context,
            data = WallpaperRepository.getWallpapers(context), wallpaperClickListener = this
        )
        view.findViewById<RecyclerView>(R.id.recyclerView_wallpaper).apply {
            layoutManager = gridLayoutManager
            adapter = wallpaperAdapter
        }
        return view
    }
}
