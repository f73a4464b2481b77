/*
 * Stand-in for a host class: Robolectric 4.18.1's WallpaperManager shadow names this class of
 * Android 16, which SDK 35 lacks, so WallpaperManager can't load under the host without it. It
 * only carries the crop hints that the shadow clears.
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {
    private final SparseArray<Rect> cropHints = new SparseArray<>();

    public SparseArray<Rect> getCropHints() {
        return cropHints;
    }
}
