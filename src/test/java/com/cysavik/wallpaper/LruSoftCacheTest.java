/*
 * Checks that LruSoftCache limits the bitmap bytes it holds and removes the entry used longest
 * ago.
 */
package com.cysavik.wallpaper;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LruSoftCacheTest {
    /** The screens cache every thumbnail: the bytes held stay within the bound, oldest use out first. */
    @Test
    public void keepsWithinItsBoundDroppingTheLeastRecentlyUsed() {
        Bitmap a = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888); // 400 bytes each
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap c = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A bound of 800 bytes fits exactly two 10x10 ARGB_8888 bitmaps.
        LruSoftCache<String, Bitmap> cache = new LruSoftCache<>(800);
        cache.put("a", a);
        cache.put("b", b);
        // Reading a makes it the most recently used, so adding c pushes out b rather than a.
        assertSame(a, cache.get(null, "a"));
        cache.put("c", c);
        assertNull(cache.get(null, "b"));
        assertSame(a, cache.get(null, "a"));
        assertSame(c, cache.get(null, "c"));
        // Putting null for a key leaves no value to return for it.
        cache.put("a", null);
        assertNull(cache.get(null, "a"));
    }
}
