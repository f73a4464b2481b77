package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

public class ActivityPhoto extends Activity {
    public RelativeLayout layoutMain;
    ViewPager viewPagerPhoto;
    public AdapterForGallary adapterForGallary;
    private Gallery gallery;
    ListView galleryLV;
    int iSize = 160;
    public static String DB_DOMEN = "";
    private RelativeLayout layoutGalleryPanel;
    LruSoftCache<String, Bitmap> bitmapCache;
    ArrayList<Thread> threadRow;
    private boolean isOpenProperties = false;
    private long timeUpdateImgAdapterGalleryLV = 0;
    Drawable drawableFilterImage;

    private void setNewImageOtherSizeAPI11(Context context, String urlPhoto, File fileBigPhoto) {
        try {
            // If the task cannot be started, the error is swallowed and the photo stays as it is.
            new loadPhotoOtherSizeAsuncTask(this, urlPhoto, fileBigPhoto).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        } catch (Exception | Error ignored) {
        }
    }

    public void setRotate(Context context, final ArrayList<Integer> lstSelect) {
        new DialogRotate(context, lstSelect).show();
    }

    private void setRotate(Context context, ArrayList<Integer> lstSelect, int iRotate) {
        try {
            new setRotateAcyncTask(context, lstSelect, iRotate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    private void setFlip(Context context, ArrayList<Integer> lstSelect, boolean isGorizontal) {
        try {
            new setFlipAcync(context, lstSelect, isGorizontal).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    private void adPay() {
        try {
            // The store app URI is tried first. If starting it throws, the web address is opened
            // instead.
            openMarket("market://details?id=com.cysavik.wallpapers.noads");
        } catch (Exception e) {
            try {
                openHttp("https://market.android.com/details?id=com.cysavik.wallpapers.noads");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (OutOfMemoryError ignored) {
        }
    }

    private void openMarket(String url) throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));

        startActivity(i);
    }

    private void openHttp(String url) throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));

        startActivity(i);
    }

    private void clearBMP(final int position) {
        Handler h = new Handler();
        // After 300 ms this refreshes the adapter if the first thumbnails have finished loading,
        // checks the favorite state, and gives the position back to ActivityPhotoSmall.
        h.postDelayed(new Runnable() {
            public void run() {
                try {
                    testUpdatePhotoSmall();  //если закончилась прогрузка первых изображений - то обновить адаптер что-бы появились изоюражения
                    testFavorite(position);
                    ActivityPhotoSmall.gvFirstVisibleChengeMode = position;
                } catch (Exception ignored) {
                }
            }
        }, 300);
    }

    private void testUpdatePhotoSmall() {
        try {
            if (ActivityPhotoSmall.isUpdatePhotoSmall) {

                // The flag is cleared before the notify, so each time ActivityPhotoSmall sets it
                // the adapter refreshes only once.
                ActivityPhotoSmall.isUpdatePhotoSmall = false;
                if (adapterForGallary != null) {
                    adapterForGallary.notifyDataSetChanged();
                }
            }
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    private void clearSmallImage() {
        try {
            if ((ActivityPhotoSmallStatic.rowPhotoSmall != null) && (ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0)) {
                for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                    try {
                        ActivityPhotoSmallStatic.rowPhotoSmall.get(i).setNullImgGallery();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception | Error ignored) {
        }
    }

    private void updateImgAdapterGalleryLV() {
        try {
            // The view cleanup runs at most once every 5 s. GC is still requested on every call.
            if (System.currentTimeMillis() - timeUpdateImgAdapterGalleryLV > 5000) {
                try {
                    timeUpdateImgAdapterGalleryLV = System.currentTimeMillis();
                    try {
                        if ((ActivityPhotoSmallStatic.rowPhotoSmall != null) && (ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0)) {
                            int firstV = galleryLV.getFirstVisiblePosition(),
                                    lastV = galleryLV.getLastVisiblePosition(),
                                    allSize = ActivityPhotoSmallStatic.rowPhotoSmall.size();
                            // Cleanup needs a real visible range from the list. Before layout, or
                            // with a single visible row, nothing is released.
                            if (((firstV >= 0) && (lastV > 0) && (firstV < lastV))) {//если есть данные о видимых элементах
                                // This releases the row images above the first visible row.
                                if (firstV > 0) {//чистим все что ныше(меньше по количеству)
                                    for (int i = 0; i < firstV; i++) {
                                        try {
                                            ActivityPhotoSmallStatic.rowPhotoSmall.get(i).setNullImgGallery();
                                        } catch (Exception | Error ignored) {
                                        }
                                        try {
                                            if (galleryLV.getChildCount() >= i) {
                                                galleryLV.getChildAt(i).destroyDrawingCache();
                                                ((LinearLayout) galleryLV.getChildAt(i)).removeAllViews();
                                            }
                                        } catch (Exception | Error ignored) {
                                        }
                                    }
                                }
                                // This releases the row images below the last visible row, and
                                // only if such rows exist.
                                if ((lastV > 0) && (allSize > lastV + 1)) {//чистим все что ниже(больше по количеству)
                                    for (int i = lastV + 1; i < allSize; i++) {
                                        try {
                                            ActivityPhotoSmallStatic.rowPhotoSmall.get(i).setNullImgGallery();
                                        } catch (Exception | Error ignored) {
                                        }
                                        try {
                                            if (galleryLV.getChildCount() >= i) {
                                                galleryLV.getChildAt(i).destroyDrawingCache();
                                                ((LinearLayout) galleryLV.getChildAt(i)).removeAllViews();
                                            }
                                        } catch (Exception | Error ignored) {
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception | Error ignored) {
                    }
                } catch (Exception | Error ignored) {
                }
            }
            ActivityPhotoSmall.startGCNow();
        } catch (Exception | Error ignored) {
        }
    }

    void newLruBitmapCache() {
        try {
            if (bitmapCache == null) {
                // половина доступной памяти, в пределах 4000000..15000000
                int memClass = (int) (Runtime.getRuntime().maxMemory() / 2);
                if (memClass < 4000000) memClass = 4000000;
                else if (memClass > 15000000) memClass = 15000000;
                bitmapCache = new LruSoftCache<>(memClass);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        newLruBitmapCache();
        synchronized (bitmapCache) {
            if ((key != null) && (bitmap != null)) {
                // The first bitmap stored under a key stays. Later puts for the same key are
                // ignored, and null keys or bitmaps are skipped.
                if (getBitmapFromMemCache(key) == null) {
                    bitmapCache.put(key, bitmap);
                }
            }
        }
    }

    Bitmap getBitmapFromMemCache(String key) {
        newLruBitmapCache();
        // The cache is created on first use, so this works before any put.
        return bitmapCache.get(null, key);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a filter image is shown, back closes the filter panel, and super is not called for
        // this key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (drawableFilterImage != null)) {
            closeFilterPanel();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu dialog opens only when no filter image is shown.
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (drawableFilterImage == null)) {
            new DialogMenu(this).show();
            return false;
        }

        // While the properties are open, back closes them and stops there.
        if ((isOpenProperties) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            setCloseProperties();
            return true;
        }

        boolean keyNext = (keyCode == KeyEvent.KEYCODE_SPACE) | (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) |
                (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
        try {
            if (keyNext) {
                // Next is blocked once the current item reaches the row count. Previous is blocked
                // at item 0.
                if ((viewPagerPhoto != null) && (ActivityPhotoSmallStatic.rowPhotoSmall != null) && (viewPagerPhoto.getCurrentItem() < ActivityPhotoSmallStatic.rowPhotoSmall.size())) {
                    viewPagerPhoto.setCurrentItem(viewPagerPhoto.getCurrentItem() + 1);
                }
            } else {
                boolean keyPrev = (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) | (keyCode == KeyEvent.KEYCODE_PAGE_UP);
                if (keyPrev) {
                    if ((viewPagerPhoto != null) && (viewPagerPhoto.getCurrentItem() > 0)) {
                        viewPagerPhoto.setCurrentItem(viewPagerPhoto.getCurrentItem() - 1);
                    }
                }
            }
        } catch (Exception | Error ignored) {
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        try {
            // On low memory, both thumbnail views are detached, the row images and drawing caches
            // are released, and the references are nulled before GC is requested. After this,
            // adapterForGallary is null until it is rebuilt.
            layoutGalleryPanel.removeView(gallery);
        } catch (Exception ignored) {
        }
        try {
            if (galleryLV != null)
                layoutMain.removeView(galleryLV);
        } catch (Exception | Error ignored) {
        }

        try {
            if ((ActivityPhotoSmallStatic.rowPhotoSmall != null) && (ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0)) {
                for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                    try {
                        ActivityPhotoSmallStatic.rowPhotoSmall.get(i).setNullImgGallery();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception | Error ignored) {
        }

        try {
            if ((gallery != null) && (gallery.getChildCount() > 0)) {
                for (int i = 0; i < gallery.getChildCount(); i++) {
                    try {
                        gallery.getChildAt(i).destroyDrawingCache();
                        ((ImageView) gallery.getChildAt(i)).destroyDrawingCache();
                    } catch (Exception | Error ignored) {
                    }
                }
            }
            gallery = null;
        } catch (Exception | Error ignored) {
        }

        try {
            if ((galleryLV != null) && (galleryLV.getChildCount() > 0)) {
                for (int i = 0; i < galleryLV.getChildCount(); i++) {
                    try {
                        galleryLV.getChildAt(i).destroyDrawingCache();
                        ((ImageView) galleryLV.getChildAt(i)).destroyDrawingCache();
                    } catch (Exception | Error ignored) {
                    }
                }
            }
            galleryLV = null;
        } catch (Exception | Error ignored) {
        }

        try {
            gallery = null;
            galleryLV = null;
            adapterForGallary = null;
        } catch (Exception ignored) {
        }

        ActivityPhotoSmall.startGC();
        super.onLowMemory();
    }


    public class AdapterForGallary extends BaseAdapter {
        public Context context;
        public ArrayList<RowPhotoSmall> tmpRow;
        /**
         * This shadows the activity's iSize. Every size calculation in this adapter and in
         * saveMiniImageAsync uses the value passed to the constructor.
         */
        private int iSize;
        boolean isGallery;
        Handler hNotif;

        public AdapterForGallary(Context context, ArrayList<RowPhotoSmall> tmpRow, int iSize, boolean isGallery) {
            this.context = context;
            this.tmpRow = tmpRow;
            this.iSize = iSize;
            this.isGallery = isGallery;
        }

        @Override
        public int getCount() {
            try {
                return tmpRow.size();
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view without a ViewHolder tag gets a new holder and a new view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = new ImageView(context);
                convertView.setTag(holder);
            }

            holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                convertView = new ImageView(context);
                convertView.setTag(holder);
            }

            if (holder.img == null) {
                holder.img = new ImageView(context);
            }
            holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (isGallery) {
                holder.img.setLayoutParams(new Gallery.LayoutParams(iSize, iSize));
            } else {
                holder.img.setLayoutParams(new AbsListView.LayoutParams(iSize, iSize));
                updateImgAdapterGalleryLV();
            }
            try {
                // Rows named "nextPage" are markers for the next page. They get an empty image
                // view and start no decode.
                if (!(tmpRow.get(position).getName() != null && tmpRow.get(position).getName().equals("nextPage"))) {//если не спец-тег "просто фото"
                    try {
                        if (tmpRow.get(position).isImgGallery()) {
                            holder.img.setImageDrawable(tmpRow.get(position).getImgGallery());
                        } else {
                            final ViewHolder finalHolder = holder;
                            Handler h = new Handler();
                            // A random 100 to 399 ms delay staggers the decodes of rows that are
                            // drawn together, so they do not all run on the UI thread at the same
                            // moment.
                            h.postDelayed(new Runnable() {
                                public void run() {
                                    setImagePostDelay0(finalHolder.img, position);
                                }
                            }, 100 + new Random().nextInt(300));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        ActivityPhotoSmall.isOutOffMemory = true;
                    }
                }
            } catch (Throwable ignored) {
            }
            return holder.img;
        }

        private void setImagePostDelay0(final ImageView img, final int position) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // The file path comes from the static rowPhotoSmall, but the drawable is stored in
                // tmpRow. Both lists must have the same row at the same index.
                BitmapFactory.decodeStream(new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileSmall()), null, options);
                int scale = 1;
                // The loop doubles the sample size while both sides, divided by it, are still at
                // least twice iSize. With iSize 160, 1280x960 stops at scale 4 (320x240), because
                // 240 < 320.
                while ((options.outWidth / scale >= iSize * 2) && (options.outHeight / scale >= iSize * 2)) {
                    scale *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;
                int width = options.outWidth, hight = options.outHeight;
                // outWidth and outHeight still hold the full file size here, because the decode
                // that applies inSampleSize has not run yet. The longer side becomes iSize and the
                // other keeps the ratio. Landscape 1280x960 gives 160 and 96000/800 = 120.
                // Portrait 960x1280 gives 120x160.
                if (width > hight) {
                    width = iSize;
                    hight = (int) ((hight * 100) / (double) ((options.outWidth * 100) / width));
                } else {
                    hight = iSize;
                    width = (int) ((width * 100) / (double) ((options.outHeight * 100) / hight));
                }

                tmpRow.get(position).setImgGallery(new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeFile(tmpRow.get(position).getFileSmall().getAbsolutePath(), options), width, hight, false)));
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.setImageDrawable(tmpRow.get(position).getImgGallery());
            } catch (Exception e) {
                // If the small file cannot be read or decoded, the thumbnail is rebuilt from the
                // big photo on its own thread, 300 to 599 ms later. An OutOfMemoryError only sets
                // the flag and gets no retry.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setImagePostDelay(img, position);
                    }
                }, 300 + new Random().nextInt(300));
            } catch (OutOfMemoryError e) {
                ActivityPhotoSmall.isOutOffMemory = true;
            }

            try {
                // Reaching one of the last three rows asks for the next page. The loader depends
                // on DB_DOMEN. Local storage loads nothing, and the other paged sources stop once
                // errorCount reaches 100.
                if (position >= (ActivityPhotoSmallStatic.rowPhotoSmall.size() - 3)) {
                    if (DB_DOMEN.equals(getString(R.string.presetSystemFavorite))) {//если избранное
                        new ActivityPhotoSmall.loadFavoritePhotoSmallAsuncTask(context, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                    } else if (DB_DOMEN.equals(getString(R.string.presetSystemLocale))) {//если локальное хранилище
                    } else if (DB_DOMEN.equals(getString(R.string.presetSystemPopulare))) {//если популярное постепенная загрузка
                        if (ActivityPhotoSmall.errorCount < 100) {
                            ActivityPhotoSmall.loadAllPhotoSmallAsuncTask(context);
                        }
                    } else {//если основная база то постепенная загрузка дальше)
                        if (ActivityPhotoSmall.errorCount < 100) {
                            ActivityPhotoSmall.loadAllPhotoSmallAsuncTask(context);
                        }
                    }
                }
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
                ActivityPhotoSmall.isOutOffMemory = true;
            }
        }

        private void setImagePostDelay(ImageView img, int position) {
            try {
                if (hNotif == null) {
                    hNotif = new Handler();
                }
                // Each fallback starts a new raw thread rather than using the AsyncTask pool. The
                // threads are kept in threadRow.
                Thread thread = new Thread(new saveMiniImageAsync(position, hNotif));
                thread.start();
                if (threadRow == null)
                    threadRow = new ArrayList<>();
                threadRow.add(thread);
            } catch (Exception | Error ignored) {
            }
        }

        private class saveMiniImageAsync implements Runnable {
            int position;
            Handler hNotif;

            public saveMiniImageAsync(int thisPosition, Handler hNotif) {
                try {
                    this.position = thisPosition;
                    this.hNotif = hNotif;
                } catch (Exception | Error ignored) {
                }
            }

            @Override
            public void run() {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto()), null, options);
                    int scale = 1;
                    // This uses OR, so the scale keeps doubling until both sides fall below
                    // 2*iSize. With iSize 160, 1280x960 gives 640x480, then 320x240, then 160x120,
                    // so the scale is 8. The loop at the small-file decode needs both sides to
                    // pass, so that one stops earlier.
                    while (((options.outWidth / scale >= iSize * 2) | (options.outHeight / scale >= iSize * 2))) {
                        scale *= 2;
                    }
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = scale;
                    int width = options.outWidth, hight = options.outHeight;
                    // The steps below fit the frame inside an iSize square and then grow it until
                    // the short side equals iSize. With iSize 160, 1280x960 becomes 160x120 and
                    // then 213x160. If the bounds could not be read, the sizes are not positive, a
                    // percent of 0 makes the division throw, and the catch drops the task without
                    // writing a thumbnail.
                    if (width > iSize) {
                        int percent = width * 100 / iSize;
                        width = iSize;
                        hight = hight * 100 / percent;
                    }
                    if (hight > iSize) {
                        int percent = hight * 100 / iSize;
                        hight = iSize;
                        width = width * 100 / percent;
                    }
                    if (width < iSize) {
                        int percent = width * 100 / iSize;
                        width = iSize;
                        hight = hight * 100 / percent;
                    }

                    if (hight < iSize) {
                        int percent = hight * 100 / iSize;
                        hight = iSize;
                        width = width * 100 / percent;
                    }

                    if (width > iSize) {
                        int charter = (width - iSize) / 2;
                        if (charter + iSize > width) {
                            charter = width - iSize;
                        }
                    }

                    if (hight > iSize) {
                        int charter = (hight - iSize) / 2;
                        if (charter + iSize > hight) {
                            charter = hight - iSize;
                        }
                    }

                    // The big photo is decoded a second time with the sample size, scaled to width
                    // x hight, and written over the small file as JPEG quality 80.
                    Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto()), null, options), width, hight, false);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileSmall()));
                    // This drops the row's cached drawable. The notify below then redraws the
                    // list.
                    tmpRow.get(position).setImgGallery(null);
                    // The notify must run on the thread that created hNotif. That handler is
                    // created while setImagePostDelay runs from a main-thread post, so the notify
                    // runs on the UI thread.
                    hNotif.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                adapterForGallary.notifyDataSetChanged();
                            } catch (Exception | Error ignored) {
                            }
                        }
                    });
                    // Each runnable posts only once. After this, a second run would fail on the
                    // null handler, and the catch would swallow it.
                    hNotif = null;
                } catch (Exception | Error ignored) {
                }
            }
        }

        class ViewHolder {
            ImageView img;
        }
    }

}
