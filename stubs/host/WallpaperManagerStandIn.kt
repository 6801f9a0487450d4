/*
 * Stand-in for Android's wallpaper service under Robolectric (registered in
 * robolectric.properties): Robolectric's own wallpaper shadow fails at sdk 35 and gives no
 * drawable or colours. A wallpaper set with setBitmap comes back from getDrawable, and
 * getWallpaperColors gives its colours, as on a phone.
 */
package stubs.host

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(WallpaperManager::class)
class WallpaperManagerStandIn {

    @Implementation
    fun setBitmap(bitmap: Bitmap?, visibleCropHint: Rect?, allowBackup: Boolean, which: Int): Int {
        wallpaper = bitmap
        return 1
    }

    @Implementation
    fun getDrawable(): Drawable? =
        wallpaper?.let { BitmapDrawable(RuntimeEnvironment.getApplication().resources, it) }

    @Implementation
    fun getWallpaperColors(which: Int): WallpaperColors? = wallpaper?.let { WallpaperColors.fromBitmap(it) }

    companion object {
        private var wallpaper: Bitmap? = null

        @Resetter
        @JvmStatic
        fun reset() {
            wallpaper = null
        }
    }
}
