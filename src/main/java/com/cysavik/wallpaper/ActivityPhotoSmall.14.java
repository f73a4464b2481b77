package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ActivityPhotoSmall extends Activity{
    private boolean isPay = false;

    private RelativeLayout layoutMain;

    private GridView gvPhotoSmall;

    private ViewPager viewPagerPhoto;
    public AdapterForPhotoSmall adapterForPhotoSmall;

    public TouchImageView bigImage;

    public static int DISPLAY_WIDTH = 0;
    public static int DISPLAY_HEIGHT = 0;
    DisplayMetrics dm;

    private LinearLayout layoutNewMenuShadow;

    ArrayList<Thread> threadRow;

    private static ActivityPhotoSmall sInstance;

    private SharedPreferences preferences;

    private InterstitialAd interstitial;

    LruSoftCache<String, Bitmap> bitmapBMPCache;

    boolean exit_setImagePostDelay;

    private class testNewVersionThread implements Runnable
    {
        String urlLogDir = "";
        public testNewVersionThread(String urlLogDir)
        {
            this.urlLogDir = urlLogDir;
        }
        @Override
        public void run() {
            try {
                // Only URLs longer than 10 characters are requested. The response body is never
                // read, and every failure, including timeouts of 3 s to connect and 5 s to read,
                // is ignored.
                if(urlLogDir!=null && urlLogDir.length()>10) {
                    URL url = new URL(urlLogDir);
                    URLConnection connection = url.openConnection();
                    connection.setReadTimeout(5000);
                    connection.setConnectTimeout(3000);
                    connection.connect();
                    connection.getInputStream();
                }
            } catch (Exception | Error e) {
            }
        }
    }

    /**
     * Splits the response into one chunk per "preview":[{ marker and returns one String[] per
     * chunk that yields a thumbnail URL. The result is empty for null or empty input and null when
     * an unexpected Throwable escapes the inner catches. With sizeImage < 0 each entry is just
     * {thumbUrl}. Otherwise each entry is {url, copy of url, sColor}.
     */
    public static List<String[]> parceSearhImage2(String pars, int sizeImage)
    {
        List <String[]> listImagesearch = new ArrayList<String[]>();
        String tempS = "";
        String sColor = "";
        boolean b = true;
        try
        {
            if(pars!=null && pars.length()>0)
            {
                List<String> temStqList = new ArrayList<String>();

                boolean b11 = false;
                int i11 = 0;
                int j01 = 0;
                while (!b11) {
                    try {
                        i11 = pars.indexOf("preview\":[{", i11);
                        if (i11 >= 0) {
                            // Moves past the marker so the next search cannot find the same
                            // occurrence.
                            i11 = i11 + 12;
                            j01 = pars.indexOf("preview\":[{", i11);
                            if (j01 > 0) {
                                temStqList.add(pars.substring(i11, j01));
                                // Steps back to just before the next marker, so the next pass
                                // finds that marker again and starts the next chunk there.
                                i11 = j01 - 10;
                            } else {
                                temStqList.add(pars.substring(i11, pars.length()));
                                b11 = true;
                            }
                        } else
                            b11 = true;
                    } catch (Throwable th) {
                        // Any failure ends the split, but the chunks collected so far are still
                        // parsed.
                        b11 = true;
                    }
                }
                if(temStqList.size()>0)
                {
                    for(int i = 0; i < temStqList.size(); i++)
                    {
                        String thumbUrl = "";

                        try
                        {
                            // The thumbnail URL is taken from the "thumbUrl" key first, falling
                            // back to "thumb" below when nothing usable was found.
                            int start = temStqList.get(i).indexOf("\"thumbUrl\":", 0);
                            if(start>=0)
                            {
                                start = start + 7;
                                int end = temStqList.get(i).indexOf("}", start);
                                if (end > 0 && end > start) {
                                    String s = temStqList.get(i).substring(start, end + 1);
                                    String url = "";
                                    start = s.indexOf(":\"", 0) + 4;
                                    if (start >= 4 && s.length() > 0) {
                                        end = s.indexOf("\"", start);
                                        if (end > 0 && end > start) {
                                            url = s.substring(start, end);
                                        }
                                    }
                                    if (url != null && url.length() > 2 ) {
                                        if (url.startsWith("//")) url = "http:" + url;
                                        if(!url.startsWith("http://")) url = "http://" + url;
                                    }
                                    thumbUrl = url;
                                }
                            }
                        }catch (Throwable th){}

                        // Same extraction as above, tried only when the "thumbUrl" key produced
                        // nothing.
                        if(thumbUrl.length()==0) {
                            try
                            {
                                int start = temStqList.get(i).indexOf("\"thumb\":", 0);
                                if(start>=0)
                                {
                                    start = start + 7;
                                    int end = temStqList.get(i).indexOf("}", start);
                                    if (end > 0 && end > start) {
                                        String s = temStqList.get(i).substring(start, end + 1);
                                        String url = "";
                                        start = s.indexOf(":\"", 0) + 4;
                                        if (start >= 4 && s.length() > 0) {
                                            end = s.indexOf("\"", start);
                                            if (end > 0 && end > start) {
                                                url = s.substring(start, end);
                                            }
                                        }
                                        if (url != null && url.length() > 2 ) {
                                            if (url.startsWith("//")) url = "http:" + url;
                                            if(!url.startsWith("http://")) url = "http://" + url;
                                        }
                                        thumbUrl = url;
                                    }
                                }
                            }catch (Throwable th){}
                        }

                        // Sizes are not parsed in this mode. Chunks without a thumbnail URL are
                        // dropped in both modes.
                        if(sizeImage<0 && thumbUrl.length()>0) listImagesearch.add(new String[]{thumbUrl});

                        if(sizeImage>=0 && thumbUrl.length()>0)
                        {
                            List<String[]> listFolderImg = new ArrayList<String[]>();
                            sColor = "";

                            boolean b1 = false;
                            int i1 = 0;
                            int j1 = 0;
                            // Walks every {"url":"...} object in the chunk and collects url, width
                            // and height. One malformed object is skipped without ending the walk.
                            // The walk ends only when no further object or closing brace is found.
                            while (!b1) {
                                try {
                                    i1 = temStqList.get(i).indexOf("{\"url\":\"", i1);
                                    if (i1 >= 0) {
                                        i1 = i1 + 4;
                                        j1 = temStqList.get(i).indexOf("}", i1);
                                        if (j1 > 0 && j1 > i1) {
                                            String s = temStqList.get(i).substring(i1, j1 + 1);
                                            // Resumes just before the closing brace, so the next
                                            // search starts inside or after this object and never
                                            // rescans it.
                                            i1 = j1 - 1;

                                            String url = "";
                                            int urlEnd = 0;
                                            int start = s.indexOf(":\"", 0) + 2;
                                            if (start >= 2 && s.length() > 0) {
                                                urlEnd = s.indexOf("\"", start);
                                                if (urlEnd > 0 && urlEnd > start) {
                                                    url = s.substring(start, urlEnd);
                                                } else b = false;
                                            } else b = false;

                                            String width = "";
                                            int widthEnd = 0;
                                            start = s.indexOf("width\":", urlEnd) + 7;
                                            if (start >= 7) {
                                                widthEnd = s.indexOf(",\"", start);
                                                if (widthEnd >= 0 && widthEnd > start) {
                                                    width = s.substring(start, widthEnd);
                                                } else b = false;
                                            } else b = false;

                                            String height = "";
                                            start = s.indexOf("height\":", widthEnd) + 8;
                                            if (start >= 8) {
                                                int end = s.indexOf("}", start);
                                                int end1 = s.indexOf(",", start);
                                                // Height may be followed by a comma or by the
                                                // closing brace, whichever comes first.
                                                if (end1 < end && end1 > 0)
                                                    end = end1;
                                                if (end > 0 && end > start) {
                                                    height = s.substring(start, end);
                                                } else b = false;
                                            } else b = false;

                                            // b marks a failed url, width or height parse for this
                                            // object only. It is reset to true below so the next
                                            // object starts clean.
                                            if (b) {
                                                // Every parsed object is recorded here, even one
                                                // whose sizes later fail to parse as integers. For
                                                // example, width 800, height 600 and url u give
                                                // "name#800x600#url#u#".
                                                sColor = sColor + "name#" + width + "x" + height + "#url#" + url + "#";

                                                try {
                                                    // Stored as {longer side, shorter side, url}, so the
                                                    // comparisons below ignore orientation. Non-numeric
                                                    // sizes throw here and the object is left out.
                                                    // Because of that, the later Integer.valueOf calls
                                                    // on this list do not fail.
                                                    if (Integer.valueOf(width) > Integer.valueOf(height))
                                                        listFolderImg.add(new String[]{width, height, url});
                                                    else
                                                        listFolderImg.add(new String[]{height, width, url});
                                                } catch (Exception e) {
                                                }
                                            } else {
                                                b = true;
                                            }
                                        } else b1 = true;
                                    } else b1 = true;
                                } catch (Throwable th) {
                                    b1 = true;
                                }
                            }
                            tempS = "";
                            try {
                                if(listFolderImg.size() > 1)
                                {
                                    tempS = "";
                                    int j = -1;

                                    // sizeImage 1 picks the candidate with the smallest longer
                                    // side below 9999, or the last candidate if none qualifies.
                                    if(sizeImage==1) {
                                        int i2 = 9999;
                                        for (int i12 = 0; i12 < listFolderImg.size(); i12++) {
                                            if (Integer.valueOf(listFolderImg.get(i12)[0]) < i2) {
                                                i2 = Integer.valueOf(listFolderImg.get(i12)[0]);
                                                j = i12;
                                            }
                                        }
                                        if (j >= 0)
                                            tempS = listFolderImg.get(j)[2];
                                        else
                                            tempS = listFolderImg.get(listFolderImg.size()-1)[2];
                                    }
                                    else if (sizeImage==3)
                                    {
                                        // sizeImage 3 picks the candidate with the largest longer
                                        // side where both sides are under 2000, or the first
                                        // candidate if none qualifies.
                                        int i2 = 0;
                                        for (int i12 = 0; i12 < listFolderImg.size(); i12++)
                                        {
                                            if (Integer.valueOf(listFolderImg.get(i12)[0]) > i2 & (Integer.valueOf(listFolderImg.get(i12)[0])<2000 & Integer.valueOf(listFolderImg.get(i12)[1])<2000))
                                            {
                                                i2 = Integer.valueOf(listFolderImg.get(i12)[0]);
                                                j = i12;
                                            }
                                        }
                                        if (j >= 0)
                                            tempS = listFolderImg.get(j)[2];
                                        else
                                            tempS = listFolderImg.get(0)[2];
                                    }else
                                    {
                                        // Any other sizeImage picks the last candidate whose
                                        // longer side is strictly between 600 and 1000. If none
                                        // matches, it takes the middle one: with 5 candidates,
                                        // index 2.
                                        for (int i12 = 0; i12<listFolderImg.size(); i12++)
                                        {
                                            if(Integer.valueOf(listFolderImg.get(i12)[0]) > 600 & Integer.valueOf(listFolderImg.get(i12)[0]) < 1000)
                                            {
                                                tempS = listFolderImg.get(i12)[2];
                                            }
                                        }
                                        if(tempS.length()==0)
                                        {
                                            tempS = listFolderImg.get(listFolderImg.size()/2)[2];
                                        }
                                    }

                                } else if (listFolderImg.size() > 0)
                                    tempS = listFolderImg.get(0)[2];
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // With no candidates, the thumbnail URL from above is kept.
                            if (tempS!=null && tempS.length()>0)  thumbUrl = tempS;

                            // Protocol-relative candidate URLs get "https:" here, unlike the
                            // "http:" used for thumbnails above.
                            if (thumbUrl!=null && thumbUrl.startsWith("//")) thumbUrl = "https:" + thumbUrl;
                            thumbUrl = thumbUrl.replaceAll("&amp;n=13","");

                            // The first two elements carry the same text in two String objects.
                            listImagesearch.add(new String[]{thumbUrl, new String(thumbUrl), sColor});
                        }//end add parce image
                    }
                }//if(temStqList.size()>0)
                temStqList.clear();
            }
        }catch (Throwable th)
        {
            listImagesearch = null;
        }
        return listImagesearch;
    }//end parceSearhImage


    /**
     * No interstitial is requested while isPay is set or while the content URI below returns a
     * bitmap. Otherwise "closeAdDiss" holds a deadline in ms. With 0 the ad is requested at once.
     * With a past deadline the ad is requested and the value is reset to 0. With a future deadline
     * nothing happens.
     */
    private void startAdsForTest(){
        //Убираем рекламу если рекламные объявления запрещены
        try
        {
            if(isPay || getBitmapAd()!=null)
            {
                isPay = true;
            }else {
                if(preferences==null)
                    preferences = PreferenceManager.getDefaultSharedPreferences(this);
                if(preferences.getLong("closeAdDiss", 0) > 0 & System.currentTimeMillis() > 0) {
                    if (preferences.getLong("closeAdDiss", 0) < System.currentTimeMillis()) {
                        adCreateAdmobFullScreen();
                        Long timeTurnSct = 0L;
                        preferences.edit().putLong("closeAdDiss", timeTurnSct).commit();
                    }
                }else adCreateAdmobFullScreen();
            }
        }catch (Throwable th){}
    }
    /**
     * Returns null on any failure, including a missing provider or file, so the caller reads null
     * as "ads allowed".
     */
    private Bitmap getBitmapAd() throws Exception{
        try
        {
            return MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse("content://com.cysavik.wallpapers.noads/ico.png"));
        }catch (Exception e){} catch (Error e){}
        return null;
    }
    /**
     * Stores now + 1,800,000 ms (30 minutes) as the deadline checked in startAdsForTest. commit()
     * writes synchronously.
     */
    public void closeAdDiss50Min(Context context){


        //Запоминаем когда закрыли рекламу чтобы сделать паузу,
        // а рекламные предложения не мешали
        try {
            Long timeTurnSct = 1000L * 60L * 30L;
            timeTurnSct = System.currentTimeMillis() + timeTurnSct;
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("closeAdDiss", timeTurnSct).commit();
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }

    }

    private void adCreateAdmobFullScreen() {
        // Create the interstitial.
        try {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Begin loading your interstitial.
            interstitial.loadAd(adRequest);
            // The ad is shown as soon as it loads. The pause deadline and isPay are only set once
            // it is actually shown, so this instance does not request another ad.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                            closeAdDiss50Min(getApplicationContext());
                            isPay = true;
                        }
                    } catch (Throwable th) {
                    }
                }
            });
        }catch (Throwable th){
            try {
                th.printStackTrace();
            } catch (Throwable th2) {
                th2.printStackTrace();
            }
        }

    }

    /**
     * Creates the cache lazily with half the maximum heap, clamped to 4,000,000..15,000,000. For
     * example, a 256 MB heap gives 134,217,728, which is clamped to 15,000,000. onPause nulls the
     * cache, so the next access builds a new one.
     */
    void newLruBitmapBMPCache()
    {
        try
        {
            if (bitmapBMPCache == null) {
                final int memClass = (int) (Runtime.getRuntime().maxMemory()/2);
                int cacheSizeBMP = memClass;
                if(cacheSizeBMP<4000000)
                    cacheSizeBMP = 4000000;
                else
                if(cacheSizeBMP>15000000)
                    cacheSizeBMP = 15000000;

                bitmapBMPCache = new LruSoftCache<String, Bitmap>(cacheSizeBMP);
            }
        }catch (Throwable th){th.printStackTrace();}
    }

    /**
     * The first bitmap stored under a key wins; a later put for an existing key is ignored.
     */
    void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        try
        {
            newLruBitmapBMPCache();
            // Add to memory cache
            synchronized (bitmapBMPCache) {
                if (getBitmapBMPFromMemCache(key) == null) {
                    bitmapBMPCache.put(key, bitmap);
                }
            }
        }catch (Throwable th){}
    }
    Bitmap getBitmapBMPFromMemCache(String key) {
        newLruBitmapBMPCache();

        try {
            return bitmapBMPCache.get(null, key);
        } catch (Throwable th) {
            return null;
        }
    }
    /**
     * Clears by storing null under the key, and only when a value is currently held.
     */
    void clearBitmapToMemoryCache(String key) {
        try
        {
            newLruBitmapBMPCache();
            synchronized (bitmapBMPCache) {
                if (getBitmapBMPFromMemCache(key) != null) {
                    bitmapBMPCache.put(key, null);
                }
            }
        }catch (Throwable th){}
    }
    /**
     * If the cache is already null, the synchronized block throws and the exception is swallowed,
     * so a repeated call has no effect.
     */
    void nullBitmapToMemoryCache() {
        try
        {
            synchronized (bitmapBMPCache) {
                bitmapBMPCache = null;
            }
        }catch (Throwable th){}
    }

    /**
     * Each teardown step has its own try, so one failing step does not stop the rest. The GC
     * request comes last, after the references are dropped.
     */
    private void setNullResource()
    {
        try {
            if(layoutMain!=null)
                layoutMain.removeAllViews();
            try
            {
                if(bigImage!=null)
                    bigImage.destroyDrawingCache();
            }catch (Throwable th){}

            try
            {
                if(threadRow!=null && threadRow.size()>0)
                {
                    for(int i = 0; i < threadRow.size(); i++)
                    {
                        try
                        {
                            // Interrupting only requests a stop; the threads are not joined before
                            // the list is dropped.
                            threadRow.get(i).interrupt();
                        }catch (Throwable th){}
                    }
                }
                threadRow = null;
            }catch (Throwable th){}

            try
            {
                if(ActivityPhotoSmallStatic.rowPhotoSmall!=null && ActivityPhotoSmallStatic.rowPhotoSmall.size()>0)
                {
                    int size = ActivityPhotoSmallStatic.rowPhotoSmall.size();
                    for(int i = 0; i < size; i++)
                    {
                        // Resets shared static row state so it does not carry selection or
                        // animation into the next instance.
                        ActivityPhotoSmallStatic.rowPhotoSmall.get(i).setSelected(false);
                        ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isAnim = false;
                    }
                }
            }catch (Exception e){}

            try
            {
                if(viewPagerPhoto!=null && viewPagerPhoto.getChildCount()>0)
                {
                    for(int i = 0; i < viewPagerPhoto.getChildCount(); i++)
                    {
                        try
                        {
                            viewPagerPhoto.getChildAt(i).destroyDrawingCache();
                        }catch (Throwable th){}
                    }
                }
                viewPagerPhoto = null;
            }catch (Throwable th){}

            try
            {
                if(layoutMain!=null)
                    layoutMain.destroyDrawingCache();
                try
                {
                    if(gvPhotoSmall!=null && gvPhotoSmall.getChildCount()>0)
                    {
                        for(int i = 0; i < gvPhotoSmall.getChildCount(); i++)
                        {
                            try
                            {
                                gvPhotoSmall.getChildAt(i).destroyDrawingCache();
                                ((LinearLayout)gvPhotoSmall.getChildAt(i)).removeAllViews();
                            }catch (Throwable th){}
                        }
                    }
                }catch (Throwable th){}

                try
                {
                    if(adapterForPhotoSmall!=null)
                    {
                        try
                        {
                            // Pending adapter updates are removed before the handler and runnable
                            // are nulled. Nulling first would leave a posted update able to run
                            // after teardown.
                            adapterForPhotoSmall.hUpdateAdapter.removeCallbacks(adapterForPhotoSmall.rUpdateAdapter);
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        adapterForPhotoSmall.hUpdateAdapter = null;
                        adapterForPhotoSmall.rUpdateAdapter = null;
                    }
                }catch (Throwable th){}

                try
                {
                    closeEndMenu();
                    closeEndMenuColor();
                    layoutNewMenuShadow = null;
                }catch (Throwable th){}

                preferences = null;
                bigImage = null;
                gvPhotoSmall = null;
                adapterForPhotoSmall = null;
                layoutMain = null;
                sInstance = null;
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            startGCNow();
        }catch (Throwable th){}
    }
    static boolean exitTurnLoadSmallPhotoAsyncTask = false;
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells delayed image-setting work to stop once the activity is no longer in the
        // foreground.
        exit_setImagePostDelay = true;

        try {
            // Frees cached bitmaps while paused. The lazy getters rebuild an empty cache on next
            // use.
            if(bitmapBMPCache!=null)
                bitmapBMPCache.evictAll();
            bitmapBMPCache = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onStart() {
        super.onStart();

        // Re-enables small-photo loading each time the activity becomes visible.
        exitTurnLoadSmallPhotoAsyncTask = false;

        try{
            dm = null;
            dm = new DisplayMetrics();
            // The display size is re-read on every start and published through static fields for
            // other classes.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            DISPLAY_WIDTH = dm.widthPixels;
            DISPLAY_HEIGHT = dm.heightPixels;
        }catch(Throwable th){}
    }

    public static int SDK_INT = 14;

    /**
     * Reports a first install (stored version 0) or an update (stored version lower than the
     * installed versionCode) once per version. The new version is saved before the request, so a
     * failed request is not retried. preferences must already be set; if it is null, the exception
     * is swallowed and nothing is reported.
     */
    public void testNewVersion() {
        try {
            int iNewVersion = 0;
            int newVersion = 0;
            iNewVersion = preferences.getInt("iNewVersion", 0);
            try {
                newVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (Exception e) {
            }

            if (newVersion > 0 && iNewVersion < newVersion) {
                preferences.edit().putInt("iNewVersion", newVersion).commit();
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String urlSend = "";
                if (iNewVersion == 0)
                    urlSend = "http://www.wallpaper-stats.example/log/all/log_new_install.php?app=wallpapers&newVersion=" + newVersion + "&id=" + android_id +
                            "&android_version=" + SDK_INT;
                else
                    urlSend = "http://www.wallpaper-stats.example/log/all/log_update_version.php?app=wallpapers&newVersion=" + newVersion + "&id=" + android_id +
                            "&android_version=" + SDK_INT;

                if (urlSend != null && urlSend.length() > 10) {
                    // The request runs off the calling thread, since Android rejects network
                    // access on the main thread.
                    new Thread(new testNewVersionThread(urlSend)).start();
                }
            }
        }catch(Exception| Error ers) {}
    }

}
