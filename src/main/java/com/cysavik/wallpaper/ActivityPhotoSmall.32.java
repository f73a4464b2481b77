package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class ActivityPhotoSmall extends Activity {

    /**
     * Read by the big-photo task on every pass, so a newly selected position is moved ahead of the
     * rest of the queue.
     */
    public static int nowPosition; /* текущая открытая позиция photo small*/

    /**
     * Shared with the running task, which removes one entry per pass; a null or empty list at task
     * start makes the task return at once.
     */
    public static List<Integer> turnRowBig; /* лист текущей очереди на загрузку фоток big*/

    /**
     * When true, the task stops at its next check and drops the row it has already dequeued.
     */
    static boolean exitTurnLoadSmallPhotoAsyncTask = false;

    public static String prefYDiskURL = "https://webdav.yandex.ru";

    /**
     * Асинхронно запускать загрузку Big Photo
     */
    public class turnLoadPhotoBigYDiskAsynk extends AsyncTask<Integer, String, List<String[]>> {
        int nowPositionturnRowBig = -1;
        Context ctx;
        int previewSize;

        public turnLoadPhotoBigYDiskAsynk(Context ctx, int previewSize) {
            this.ctx = ctx;
            this.previewSize = previewSize;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<String[]> doInBackground(Integer... params) {
            if ( turnRowBig!=null && turnRowBig.size() > 0 ) {
                while (true) {
                    try {
                        if(ActivityPhotoSmall.turnRowBig.size() > 0){
                            int rowNum = ActivityPhotoSmall.turnRowBig.get(0);

                            //ecли первая позиция очереди не та, на которую сейчас указали, найдем ее
                            //в списке очереди turnRowBig по позиции nowPosition
                            try {
                                // Only the first match is removed; later duplicates stay queued.
                                if (ActivityPhotoSmall.nowPosition != rowNum) {
                                    for (int i = 0; i < ActivityPhotoSmall.turnRowBig.size(); i++) {
                                        try {
                                            if (ActivityPhotoSmall.nowPosition == ActivityPhotoSmall.turnRowBig.get(i)) {
                                                rowNum = ActivityPhotoSmall.turnRowBig.get(i);
                                                ActivityPhotoSmall.turnRowBig.remove(i);
                                                break;
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {
                                // Removes the head only when it was chosen. Each pass thus
                                // dequeues exactly one entry.
                                if (ActivityPhotoSmall.turnRowBig.get(0) == rowNum) {
                                    ActivityPhotoSmall.turnRowBig.remove(0);
                                }
                            } catch (Exception e) {
                            }

                            if (ActivityPhotoSmall.exitTurnLoadSmallPhotoAsyncTask) return null;

                            try {
                                // The WebDAV client is created on first use and then reused.
                                if (ServiceYndexDisk.mHttpClient == null) {
                                    ServiceYndexDisk.newWebdav(Uri.parse(prefYDiskURL));
                                }

                                String fileName = ActivityPhotoSmallStatic.rowPhotoSmall.get(rowNum).path;

                                // Every "//" becomes "/", e.g. "/a//b.jpg" becomes "/a/b.jpg".
                                fileName = fileName.replace("//", "/");

                                // папка файла (с "/" в конце) и имя файла (с "/" в начале)
                                String folderName = "";
                                String shortName = "";
                                // Example: "/Photos/cat.jpg" gives folder "/Photos/" and short
                                // name "/cat.jpg". With no slash, or a path of one character, both
                                // stay empty.
                                if (fileName.length() > 1) {
                                    int slash = fileName.lastIndexOf("/");
                                    if (slash >= 0) {
                                        folderName = fileName.substring(0, slash) + "/";
                                        shortName = fileName.substring(slash, fileName.length());
                                    }
                                }

                                // toURI percent-encodes the path, e.g. a space becomes %20, and
                                // the "file:" scheme is cut off.
                                String url = ServiceYndexDisk.getReplaceWebDav(
                                        new File(fileName).toURI().toString().replace("file:", "")
                                );

                                File pathDestinationFolder = new File(ServiceYndexDisk.getLocalPathOfYDisk().getAbsolutePath() + folderName.replace("%20", " "));
                                if (!pathDestinationFolder.exists()) pathDestinationFolder.mkdirs();

                                // A size of zero or less requests the full file instead of a
                                // preview.
                                if (previewSize > 0)
                                    url = url + "?preview&size=" + previewSize;

                                HttpGet httpget = new HttpGet(url);
                                // Execute the request
                                HttpResponse localResponse = ServiceYndexDisk.mHttpClient.execute(ServiceYndexDisk.mTargetHost, httpget, ServiceYndexDisk.mHttpContext);
                                int statusCode = localResponse.getStatusLine().getStatusCode();
                                // Any other status writes nothing, and the loop goes on to the
                                // next row.
                                if (statusCode == 200) {
                                    File fileDestinationTemp = new File(pathDestinationFolder, ServiceYndexDisk.getReplaceWebDavToFileSD(shortName));

                                    try {
                                        // Any earlier copy is removed first, so the new download
                                        // replaces it.
                                        if (fileDestinationTemp.exists()) fileDestinationTemp.delete();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    BufferedInputStream bis = new BufferedInputStream(localResponse.getEntity().getContent());
                                    FileOutputStream fout = new FileOutputStream(fileDestinationTemp);

                                    boolean cancelled = false;
                                    try {
                                        int bufferSize = 1024 * 5;
                                        byte[] buffer = new byte[bufferSize];

                                        long oneThreadSize = 1024 * 100;
                                        long newSizefile = 0;
                                        while (true) {
                                            int length = bis.read(buffer);
                                            if (length == -1)
                                                break;
                                            fout.write(buffer, 0, length);
                                            // This counts the full buffer size, not the bytes
                                            // read, so the exit flag is checked once every 20
                                            // reads (20 × 5120 = 102400).
                                            newSizefile += bufferSize;

                                            if (newSizefile < oneThreadSize) {
                                                continue;
                                            }

                                            // флаг выхода проверяется после каждой порции данных
                                            if (exitTurnLoadSmallPhotoAsyncTask) {
                                                cancelled = true;
                                                break;
                                            }
                                            newSizefile = 0;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (cancelled) {
                                        // при отмене недогруженный файл удаляется
                                        try {
                                            fout.close();
                                            bis.close();
                                            if (fileDestinationTemp.exists())
                                                fileDestinationTemp.delete();
                                        } catch (Exception e) {
                                        }
                                        // Cancelling ends the whole task, not just this file.
                                        return null;
                                    }

                                    try {
                                        bis.close();
                                    } catch (Exception e) {
                                    }
                                    try {
                                        fout.close();
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                                // A failure on one row is logged, and the loop moves to the next
                                // row.
                                e.printStackTrace();
                            } catch (OutOfMemoryError eE) {
                                return null;
                            }
                        } else {
                            return null;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    } catch (OutOfMemoryError eE) {
                        eE.printStackTrace();
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<String[]> result) {
            try {
                // Releases the Context once the task is done, then shows the current nowPosition,
                // which may not be the last row downloaded.
                ctx = null;
                setNewBigPhoto(nowPosition);
                startGC();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
