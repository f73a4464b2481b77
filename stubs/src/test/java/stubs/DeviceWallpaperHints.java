/*
 * Stand-in for the device's wallpaper service hints, which Robolectric answers with 0: the desired
 * wallpaper size that a launcher suggests on a phone, twice the screen's width by its height.
 * Everything else is Robolectric's own WallpaperManager shadow, which keeps what is set.
 */
package stubs;

import android.app.WallpaperManager;
import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

@Implements(WallpaperManager.class)
public class DeviceWallpaperHints extends ShadowWallpaperManager {
    @Implementation
    protected int getDesiredMinimumWidth() {
        return 2 * Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
