package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import com.cysavik.wallpaper.webdav.HttpPropFind;

public class ActivityPhotoSmall extends Activity {

    private AdapterForMultiPhoto adapterForPhoto;
    public AdapterForPhotoSmall adapterForPhotoSmall;

    public TouchImageView bigImage;

    /**
     * These statics are shared by every task and activity instance. DB_PAGE is the next favourites
     * page to load.
     */
    static boolean isLoadAllPhotoSmallAsuncTask = false;

    public static int DB_PAGE = 0;

    private static boolean isNewBigPhoto = false;

    //yandex disk Global
    public static String prefYDiskURL = "https://webdav.yandex.ru";
    public static String oldOpenPathYD = "/";
    public static String DB_TITLE = "";
    private static File cacheDirLocaleSmallFile = null;
    private static boolean exitLoadPhotoBigYDiskWhileWiFiAsynk = false;

    private RelativeLayout layoutMain;

    int iSize = 160;

    /**
     * Lists one WebDAV folder with PROPFIND. The background thread fills rowYandexDisk, and
     * onPostExecute turns it into rowPhotoSmall on the UI thread.
     */
    public class loadYDiskAsync extends AsyncTask<Integer, File, List<File>> {
        Context context;
        String path;

        boolean stopNextPage = false;

        RelativeLayout layoutProgressBar;

        public loadYDiskAsync(Context ctx, String path) {
            context = ctx;

            try {
                // A null path throws here, leaving this.path null, which doInBackground treats as
                // the root.
                this.path = path.replace("//", "/");
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try
            {
                ProgressBar progressBar = new ProgressBar(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // -1 is RelativeLayout.TRUE, which turns the rule on.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                progressBar.setLayoutParams(layoutParams);

                layoutProgressBar = new RelativeLayout(context);
                layoutProgressBar.setBackgroundColor(Color.argb(50, 0,0,0));
                layoutProgressBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                layoutProgressBar.addView(progressBar);
                // If layoutMain is null the overlay is skipped. The removal in onPostExecute is
                // guarded as well.
                layoutMain.addView(layoutProgressBar);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try {
                exitLoadPhotoBigYDiskWhileWiFiAsynk = true;
                // This task sets the busy flag but never clears it.
                isLoadAllPhotoSmallAsuncTask = true;

                // The shown list is emptied and the adapters redrawn before loading, so old
                // entries are not shown during the request.
                if (ActivityPhotoSmallStatic.rowPhotoSmall != null)
                    ActivityPhotoSmallStatic.rowPhotoSmall.clear();

                if (adapterForPhotoSmall != null)
                    adapterForPhotoSmall.notifyDataSetChanged();
                if (adapterForPhoto != null)
                    adapterForPhoto.notifyDataSetChanged();

                // A fresh list replaces the previous folder's rows instead of clearing them.
                ActivityPhotoSmallStatic.rowYandexDisk = new ArrayList<RowYandexDisk>();

                // Opening the root drops the HTTP client, so doInBackground builds a new WebDAV
                // connection.
                if (path == null || path.equals("/")) {
                    ServiceYndexDisk.mHttpClient = null;
                }

                if (!ServiceYndexDisk.isServiceYDisk)
                    startService(new Intent(context, ServiceYndexDisk.class));
            } catch (Throwable t) {
            }
        }

        @Override
        protected List<File> doInBackground(Integer... nameFolder) {
            try {
                //STARTS WEBDAV-----------------------------------------
                HttpPropFind mPropFindMethod;

                if (ServiceYndexDisk.mHttpClient == null)
                    ServiceYndexDisk.newWebdav(Uri.parse(prefYDiskURL));

                // Null, empty and "/" all request the root.
                String path1 = "/";
                if (path != null && path.length() > 0 && !path.equals("/")) {
                    path1 = path;
                }

                // Only doubled slashes and spaces are rewritten. Other characters go into the
                // request as they are.
                mPropFindMethod = new HttpPropFind(path1.replace("//", "/").replace(" ", "%20"));

                HttpResponse responseWebdav = ServiceYndexDisk.mHttpClient.execute(ServiceYndexDisk.mTargetHost, mPropFindMethod, ServiceYndexDisk.mHttpContext);

                HttpEntity entityS = responseWebdav.getEntity();
                //-------------------------------------------------------------------------------------------------------

                String statusCode = "";

                if (entityS != null) {
                    InputStream inputStream = entityS.getContent();

                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        // Only the first line of the body is read. Both the "200 OK" check and the
                        // folder and file parsing below see only that line.
                        statusCode = reader.readLine();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        inputStream.close();
                    }
                }

                // An empty body or a first line without "200 OK" ends the listing here.
                // rowYandexDisk stays empty, so onPostExecute shows an empty list.
                if (statusCode == null || statusCode.indexOf("200 OK") < 0)
                    return null;

                oldOpenPathYD = oldOpenPathYD.replace("//", "/");

                if (path1 == null || path1.length() <= 1)
                    DB_TITLE = context.getString(R.string.PreferencesPrefTitleYDisk);
                else {
                    try {
                        String openPath = oldOpenPathYD;

                        // On an empty oldOpenPathYD this substring throws. The catch below then
                        // skips the ".." row and the title.
                        if (openPath.substring(openPath.length() - 1, openPath.length()).equals("/"))
                            openPath = openPath.substring(0, openPath.length() - 1);

                        String parent = "/";

                        // Example: "/Photos/Trips/" is trimmed to "/Photos/Trips", giving parent
                        // "/Photos/" and title "Trips". At "/" the parent stays "/" and the title
                        // is unchanged.
                        if (openPath.length() > 1) {
                            int idx = openPath.lastIndexOf("/");
                            if (idx >= 0)
                                parent = openPath.substring(0, idx) + "/";

                            DB_TITLE = openPath.substring(idx + 1, openPath.length()); //title folder
                        }
                        ActivityPhotoSmallStatic.rowYandexDisk.add(new RowYandexDisk(parent, "..", 1, "0", ""));
                    } catch (Exception e) {
                    }
                }

                //add folders
                List<String> nameList = ServiceYndexDisk.getCatalogOfWebdavXML(statusCode);
                // Entry 0 is skipped, so folder rows need at least two names from the parser.
                if (nameList != null && nameList.size() > 0 && nameList.size() > 1) {
                    int size = nameList.size();

                    String path2 = "";
                    // At the root, children become "/name". Elsewhere they are oldOpenPathYD plus
                    // "/" plus the name.
                    if (oldOpenPathYD.length() > 1)
                        path2 = oldOpenPathYD;

                    for (int i = 1; i < size; i++) {
                        try {
                            ActivityPhotoSmallStatic.rowYandexDisk.add(new RowYandexDisk(path2 + "/" + nameList.get(i), nameList.get(i), 2, "0", ""));
                        } catch (Exception e) {
                        }
                    }
                }

                //LIST FILES----------------------------------------------------------------
                //add files
                List<String[]> nameFileList = ServiceYndexDisk.getFilesParamsOfWebdavXML(statusCode);
                if (nameFileList != null && nameFileList.size() > 0) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    // Entries are name, type, date and size as text. The default 5 sorts by size,
                    // biggest first.
                    int iprefLocaleSorting = sp.getInt("prefLocaleSorting", 5);
                    try {
                        if (iprefLocaleSorting == 1) // sort by name, Z-a
                            Collections.sort(nameFileList, new Comparator<String[]>() {
                                @Override
                                public int compare(final String[] object1, final String[] object2) {
                                    int strcmp = object1[0].compareToIgnoreCase(object2[0]);
                                    return 0 - strcmp;
                                }
                            });
                        else if (iprefLocaleSorting == 4) // sort by size, smallest first
                            Collections.sort(nameFileList, new Comparator<String[]>() {
                                @Override
                                public int compare(final String[] object1, final String[] object2) {
                                    if (Long.valueOf(object1[3]) > Long.valueOf(object2[3]))
                                        return 1;
                                    else return -1;
                                }
                            });
                        else if (iprefLocaleSorting == 5) // sort by size, biggest first
                            Collections.sort(nameFileList, new Comparator<String[]>() {
                                @Override
                                public int compare(final String[] object1, final String[] object2) {
                                    if (Long.valueOf(object1[3]) > Long.valueOf(object2[3]))
                                        return -1;
                                    else return 1;
                                }
                            });
                        else if (iprefLocaleSorting == 2) // sort by date old
                            Collections.sort(nameFileList, new Comparator<String[]>() {
                                @Override
                                public int compare(final String[] object1, final String[] object2) {
                                    if (Long.valueOf(object1[2]) > Long.valueOf(object2[2]))
                                        return 1;
                                    else return -1;
                                }
                            });
                        else if (iprefLocaleSorting == 3) // sort by date, newest first
                            Collections.sort(nameFileList, new Comparator<String[]>() {
                                @Override
                                public int compare(final String[] object1, final String[] object2) {
                                    if (Long.valueOf(object1[2]) > Long.valueOf(object2[2]))
                                        return -1;
                                    else return 1;
                                }
                            });
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    int size = nameFileList.size();

                    String parentPath = "";

                    // path is reused to hold the first file's remote path, only to derive its
                    // parent. Example: "/Photos" and "a.jpg" give "/Photos/a.jpg", so parentPath
                    // is "/Photos/".
                    path = oldOpenPathYD + "/" + nameFileList.get(0)[0]; //First FileName

                    if (path.length() > 1) {
                        int idx = path.lastIndexOf("/");
                        if (idx >= 0)
                            parentPath = path.substring(0, idx) + "/";
                    }

                    //Calculate local path
                    String localDbPath = ServiceYndexDisk.getLocalPathOfYDisk() + "/" + parentPath;

                    //Small cache file
                    File smallPhotoCacheDir = getCacheDirLocaleSmallFile();

                    //add files
                    for (int aNameList = 0; aNameList < size; aNameList++) {
                        try {
                            String[] param = nameFileList.get(aNameList);
                            //params: NAME + TYPE + DATE + FILESIZE
                            int idx = param[1].indexOf("image");
                            // Only entries whose type text contains "image" become rows. Other
                            // files are dropped.
                            if (idx >= 0) {
                                File newLocalPath = new File(localDbPath, param[0]);
                                // The thumbnail cache name is the MD5 of the local target path, so
                                // the same remote file always maps to the same cache file.
                                File filePhotoSmallCache = new File(smallPhotoCacheDir, md5(newLocalPath.getAbsolutePath()) + ".cache");

                                ActivityPhotoSmallStatic.rowYandexDisk.add(
                                        new RowYandexDisk((oldOpenPathYD + "/" + param[0]).replace("//", "/"),
                                                param[0], //name
                                                4, //TYPE YDISK FILE
                                                "",
                                                param[2],
                                                param[3], //Size
                                                filePhotoSmallCache,
                                                newLocalPath,
                                                false, false, false
                                        )
                                );
                            }
                        } catch (Exception e) {
                        }
                    }
                }

            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
            // Results travel through ActivityPhotoSmallStatic.rowYandexDisk, so the returned list
            // is always null.
            return null;
        }

        @Override
        protected void onPostExecute(List<File> fileList) {
            try {
                try {
                    layoutMain.removeView(layoutProgressBar);
                } catch (Exception e) {
                }

                try {
                    if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
                        for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName() != null &&
                                    ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName().equals("nextPage")) {

                                ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
                            }
                        }
                    }
                } catch (Exception e) {
                }

                try {
                    if (ActivityPhotoSmallStatic.rowYandexDisk != null && ActivityPhotoSmallStatic.rowYandexDisk.size() > 0) {
                        for (int i = 0; i < ActivityPhotoSmallStatic.rowYandexDisk.size(); i++) {
                            try {

                                // Types 1 and 2 become folder rows and type 4 becomes an image
                                // row. A non-numeric size drops that one row through the catch.
                                if (ActivityPhotoSmallStatic.rowYandexDisk.get(i).type == 2 | //Folder
                                		ActivityPhotoSmallStatic.rowYandexDisk.get(i).type == 1) //Parent folder
                                    ActivityPhotoSmallStatic.rowPhotoSmall.add(
                                            new RowPhotoSmall(
                                                    ActivityPhotoSmallStatic.rowYandexDisk.get(i).name,
                                                    ActivityPhotoSmallStatic.rowYandexDisk.get(i).absolutePath,
                                                    "folder", "folder", null, null, null
                                            )
                                    );
                                else if (ActivityPhotoSmallStatic.rowYandexDisk.get(i).type == 4) //FILE
                                	ActivityPhotoSmallStatic.rowPhotoSmall.add(
                                            new RowPhotoSmall(
                                                    ActivityPhotoSmallStatic.rowYandexDisk.get(i).name,
                                                    ActivityPhotoSmallStatic.rowYandexDisk.get(i).absolutePath,
                                                    "image",
                                                    "image", null,
                                                    ActivityPhotoSmallStatic.rowYandexDisk.get(i).fileSmall,
                                                    ActivityPhotoSmallStatic.rowYandexDisk.get(i).localPath,
                                                    Long.valueOf(ActivityPhotoSmallStatic.rowYandexDisk.get(i).lengthSource)
                                            )
                                    );
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }

            } catch (Error e) {
            }

            //RESET ADAPTERS VIEW
            try {
                if (adapterForPhotoSmall != null)
                    adapterForPhotoSmall.notifyDataSetChanged();
                if (adapterForPhoto != null)
                    adapterForPhoto.notifyDataSetChanged();
            } catch (Exception e) {
            }

            try {
                //ВМОНТИРОВАННАЯ ЗАГРУЗКА ФОТОГРАФИЙ ЯНДИСКА В КЭШ
                if (isConnectedWiFi(context)) { //ОПРЕДЕЛЯЕМ НАЛИЧИЕ WIFI
                    // Runs only on Wi-Fi. It uses the thread pool executor so it does not queue
                    // behind other AsyncTasks on the serial default.
                    new turnLoadPhotoBigYDiskWhileWiFiAsynk(context, 150).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0); //CALL LOAD BIG PHOTO NEXT
                }
            } catch (Throwable t) {
            }

            startGC();
        }
     }

	/**
	 * Loads favourites in pages of 100, making a preview file per image. It reaches the activity
	 * only through getInstance(), which may be null.
	 */
	public static class loadFavoritePhotoSmallAsuncTask
	extends AsyncTask<Integer, File, List<File>> {
			Context ctx;

			File favoriteDir;
	        boolean stopNextPage = false;

	        int iSize = 200;

			public loadFavoritePhotoSmallAsuncTask(Context ctx, int iSize) {
				super();
				this.ctx = ctx;
	            this.iSize = iSize;
	        }

			protected void onPreExecute() {
	            super.onPreExecute();

	            isLoadAllPhotoSmallAsuncTask = true;
	            favoriteDir = getCacheDirFavoriteFile();

	            try {
	                if (getInstance() != null) {
	                    if (getInstance().adapterForPhotoSmall != null)
	                        getInstance().adapterForPhotoSmall.notifyDataSetChanged();
	                    if (getInstance().adapterForPhoto != null)
	                        getInstance().adapterForPhoto.notifyDataSetChanged();
	                }
	            } catch (Throwable t) {
	            }
			}

			@Override
			protected List<File> doInBackground( Integer... nameFolder ) {
				try {
	                if (favoriteDir != null && favoriteDir.exists()) {
	                    File[] fileArray = getSorted(ctx, favoriteDir);
	                    if (fileArray != null && fileArray.length > 0) {
	                        // Pages are 100 files each: page 0 covers indexes 0..99 and page 2
	                        // covers 200..299. With exactly 100 files, page 0 never hits the end,
	                        // so one more page runs and stops at once.
	                        int iStart = DB_PAGE * 100;
	                        int iStop = iStart + 100;

	                        for (int i = iStart; i < iStop; i++) {
	                            // Running past the last file marks the list complete and ends the
	                            // page early. onPostExecute then adds no "nextPage" marker.
	                            if (i >= fileArray.length) {
	                                stopNextPage = true;
	                                return null;
	                            }

	                            try {
	                                // An existing cache file is reused as is, without checking the
	                                // source.
	                                File filePreviewCache = new File(getCacheDirFavoriteSmallFile(), md5(fileArray[i].getAbsolutePath()) + ".cache");
	                                int size = iSize; //File preview Size

	                                //create locale cache file
	                                if (!filePreviewCache.exists()) {
	                                	try {
	                                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	                                        bitmapOptions.inJustDecodeBounds = true;

	                                        BitmapFactory.decodeStream(new FileInputStream(fileArray[i].getAbsolutePath()), null, bitmapOptions);
	                                        int scale = 1;
	                                        // The sample size doubles while both sides stay at
	                                        // least twice the preview size. With iSize 200, a
	                                        // 4000x3000 image stops at scale 8, so it decodes at
	                                        // about 500x375.
	                                        while (bitmapOptions.outWidth / scale >= iSize * 2 && bitmapOptions.outHeight / scale >= iSize * 2) {
	                                            scale *= 2;
	                                        }
	                                        // Target sizes come from the full-resolution bounds,
	                                        // not the sampled ones. inSampleSize only cuts decode
	                                        // memory, and createScaledBitmap brings the result to
	                                        // width x height.
	                                        int width = bitmapOptions.outWidth;
	                                        int height = bitmapOptions.outHeight;
	                                        int offsetWidth = 0;
	                                        int offsetHeight = 0;
	                                        //margin width
	                                        if (width > size) {
	                                            // Sizes are scaled with integer percentages. With
	                                            // size 200 and a 4000x3000 image: divWidth 2000
	                                            // gives 200x150, then the height pass gives
	                                            // divHeight 75 and 266x200, and the crop below takes
	                                            // a centred 200x200 from that.
	                                            int divWidth = (width * 100) / size;
	                                            width = size;
	                                            height = (height * 100) / divWidth;
	                                        }
	                                        //margin height
	                                        if (height > size) {
	                                            int divHeight = (height * 100) / size;
	                                            height = size;
	                                            width = (width * 100) / divHeight;
	                                        }
	                                        //inside width
	                                        if (width < size) {
	                                            // An image narrower than size/100 pixels makes this
	                                            // divisor 0. The ArithmeticException is caught below
	                                            // and the preview falls back to the source file.
	                                            int divWidth = (width * 100) / size;
	                                            width = size;
	                                            height = (height * 100) / divWidth;
	                                        }
	                                        //inside height
	                                        if (height < size) {
	                                            int divHeight = (height * 100) / size;
	                                            height = size;
	                                            width = (width * 100) / divHeight;
	                                        }
	                                        int cropWidth = width;
	                                        int cropHeight = height;
	                                        //horizontal offset
	                                        if (width > size) {
	                                            offsetWidth = (width - size) / 2;
	                                            cropWidth = size;
	                                            // Keeps the crop window inside the scaled bitmap, so
	                                            // offset plus crop never exceeds width.
	                                            if (offsetWidth + cropWidth > width)
	                                                offsetWidth = width - size;
	                                            if (offsetWidth < 0) {
	                                                offsetWidth = 0;
	                                                cropWidth = width;
	                                            }
	                                        }
	                                        //vertical offset
	                                        if (height > size) {
	                                            offsetHeight = (height - size) / 2;
	                                            cropHeight = size;
	                                            if (offsetHeight + cropHeight > height)
	                                                offsetHeight = height - size;
	                                            if (offsetHeight < 0) {
	                                                offsetHeight = 0;
	                                                cropHeight = height;
	                                            }
	                                        }
	                                        //For save cropping
	                                        bitmapOptions.inJustDecodeBounds = false;
	                                        bitmapOptions.inSampleSize = scale;
	                                        Bitmap bitmap = BitmapFactory.decodeFile(fileArray[i].getAbsolutePath(), bitmapOptions);
	                                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
	                                        bitmap = Bitmap.createBitmap(bitmap, offsetWidth, offsetHeight, cropWidth, cropHeight);
	                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(filePreviewCache));
	                                    } catch (Exception error) {
	                                        // On any failure the preview is null, and
	                                        // onProgressUpdate shows the source file instead.
	                                        filePreviewCache = null;
	                                    }
	                                }

	                                // Published even when the preview failed, as a pair of preview
	                                // and source.
	                                publishProgress(filePreviewCache, fileArray[i]);

	                            } catch (Exception error) {
	                            }
	                        }
	                    } else stopNextPage = true;
	                }
	            } catch (Exception | OutOfMemoryError error) {
	            }
				return null;
			}

	        //progress-->
	        @Override
	        protected void onProgressUpdate(File... filePreview) {
	            super.onProgressUpdate( filePreview );

	            // Both the preview and the source are needed.
	            if (filePreview == null || filePreview.length <= 1)  return;

	            try {
	                try {
	                    if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
	                        for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
	                            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName() != null &&
	                                    ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName().equals("nextPage")) {

	                                ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
	                            }
	                        }
	                    }
	                } catch (Exception e) {
	                }

	                if (filePreview[0] == null || !filePreview[0].exists())
	                    filePreview[0] = filePreview[1];

	                // The item is added, then the "nextPage" marker is appended again, so the
	                // marker stays last while loading.
	                ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("", "", "", "", null, filePreview[0], filePreview[1]));
	                ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("nextPage", "", "", "", null, null, null));
	            } catch (Exception e) {
	                return;
	            }

                try {
                    if (getInstance() != null) {
                        if (getInstance().adapterForPhotoSmall != null)
                            getInstance().adapterForPhotoSmall.notifyDataSetChanged();
                        if (getInstance().adapterForPhoto != null)
                            getInstance().adapterForPhoto.notifyDataSetChanged();
                    }
                } catch (Throwable t) {
                }
	        }

			@Override
			protected void onPostExecute(List<File> result) {
	            try {
	                if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
	                    for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
	                        if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName() != null &&
	                                ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getName().equals("nextPage")) {

	                            ActivityPhotoSmallStatic.rowPhotoSmall.remove(i);
	                        }
	                    }
	                }
	            } catch (Exception e) {
	            }

	            if (!this.stopNextPage) {
	                ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("nextPage", "", "", "", null, null, null));
	                // The busy flag is cleared only when more pages remain. After the last page it
	                // stays true.
	                isLoadAllPhotoSmallAsuncTask = false;
	            }

	            //RESET ADAPTERS VIEW
	            try {
	                if (getInstance() != null) {
	                    if (getInstance().adapterForPhotoSmall != null)
	                        getInstance().adapterForPhotoSmall.notifyDataSetChanged();
	                    if (getInstance().adapterForPhoto != null)
	                        getInstance().adapterForPhoto.notifyDataSetChanged();
	                }
	            } catch (Throwable t) {
	            }

	            //change big image first
	            try {
	                // The big image is set from item 0 only when no new big photo has been chosen.
	                if (getInstance() != null && getInstance().bigImage != null && !isNewBigPhoto)
	                    getInstance().setNewBigPhoto(0);
	            } catch (Throwable t) {
	            }

	            // This advances on every run, including the one that found no more files.
	            DB_PAGE += 1;
			}
		}

}
