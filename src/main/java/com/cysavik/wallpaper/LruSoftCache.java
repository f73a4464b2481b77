package com.cysavik.wallpaper;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache bounded by the summed size of its values (a bitmap's byte count, else 1), dropping the
 * least recently used first. Values are held softly, so the system may also take them under
 * memory pressure; a null value is stored as an empty entry.
 */
public class LruSoftCache<K, V> {
    private final int maxSize;
    private int size;
    private final LinkedHashMap<K, SoftReference<V>> map = new LinkedHashMap<>(16, 0.75f, true);
    private final Map<K, Integer> sizes = new LinkedHashMap<>();

    public LruSoftCache(int maxSize) {
        this.maxSize = maxSize;
    }

    /** The value under key, or defaultValue when there is none or it was reclaimed. */
    public synchronized V get(V defaultValue, K key) {
        SoftReference<V> ref = map.get(key);
        V v = ref == null ? null : ref.get();
        return v == null ? defaultValue : v;
    }

    public synchronized void put(K key, V value) {
        remove(key);
        int s = sizeOf(value);
        map.put(key, new SoftReference<>(value));
        sizes.put(key, s);
        size += s;
        Iterator<K> it = map.keySet().iterator();
        while (size > maxSize && it.hasNext()) {
            K eldest = it.next();
            it.remove();
            size -= sizes.remove(eldest);
        }
    }

    public synchronized void remove(K key) {
        if (map.remove(key) != null)
            size -= sizes.remove(key);
    }

    public synchronized void evictAll() {
        map.clear();
        sizes.clear();
        size = 0;
    }

    private int sizeOf(V value) {
        return value instanceof Bitmap ? ((Bitmap) value).getByteCount() : value == null ? 0 : 1;
    }
}
