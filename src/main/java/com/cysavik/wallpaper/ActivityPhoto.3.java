package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This screen pages through full-size photos. It can show a draggable overlay with the image
 * dimensions and file size, and it queues positions whose big photo still has to be loaded.
 */
public class ActivityPhoto extends Activity {


    public static String DB_DOMEN = "";

    /**
     * -1 matches no pager position, so no download is in progress.
     */
    public static int nowDownloadBigPhotoPosition = -1;
    // очередь позиций на загрузку
    public static List<Integer> turnRow;
    private DisplayMetrics dm ;
    //PopupWindow
    WindowManager.LayoutParams playoutPopup;
    RelativeLayout layoutPopup;
    TextView txtPopup;
    TextView txtPopupTop;
    int iSizePopupTop ;
    ViewPager viewPagerPhoto;
    TextView txtInfoBigPhoto;
    private SharedPreferences preferences; //настройки программы
    private TextView txtProperties;
    private boolean isNotProperties = false;
    /**
     * These hold the raw coordinates of the last down event, and they are 0 after an up event.
     */
    int popapStartX;
    int popapStartY;



    /* создание popup*/
    private void createPopup() {
        try {
            int cvet = 4;
            // Integer division keeps only whole inches of screen width. For example, 1080 px at
            // 420 dpi gives 2, which is 50.8 mm. With cvet 4 the cell size is 1080 / (50.8 / 4) =
            // 85 px.
            int qwerty = dm.widthPixels / dm.densityDpi;
            double asdfgh = (double) qwerty;
            double mmdl = asdfgh * 25.4;
            // Screens wider than 100 mm are cut into 6 parts instead of 4, so the cell is a
            // smaller share of a wide screen.
            if (mmdl > 100) {
                cvet = 6;
            }
            asdfgh = (double) dm.widthPixels;
            asdfgh = asdfgh / (mmdl / cvet);
            iSizePopupTop = (int) asdfgh;


            layoutPopup = new RelativeLayout(this);
            layoutPopup.setId(getNextID());
            playoutPopup = new WindowManager.LayoutParams();
            // The popup is 4 cells wide and 2 cells tall, one row for the dimensions and one for
            // the file size.
            playoutPopup.width = iSizePopupTop * 4;
            playoutPopup.height = iSizePopupTop + iSizePopupTop; 
            playoutPopup.format = PixelFormat.TRANSPARENT;
            // The popup window is not focusable, so keys stay with the activity. It is not touch
            // modal, so touches outside it reach the windows behind.
            playoutPopup.flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            // With top-left gravity, x and y are offsets from the top-left corner of the screen.
            playoutPopup.gravity = Gravity.TOP | Gravity.LEFT;

            int px = 10;
            int py = 100;
            try {
                // The stored values are percentages written when a drag ends. A stored 0 counts as
                // unset, and the defaults of 10 and 100 px are kept. For example, 50 on a 1080 px
                // wide screen gives x = 540.
                if (preferences.getInt("prefPopupX", 0) > 0) {
                    px = (preferences.getInt("prefPopupX", 0) * dm.widthPixels) / 100;
                }
                if (preferences.getInt("prefPopupY", 0) > 0) {
                    py = (preferences.getInt("prefPopupY", 0) * dm.heightPixels) / 100;
                }
            } catch (Exception | Error ignored) {
            }
            playoutPopup.x = px;
            playoutPopup.y = py;

            layoutPopup.setBackgroundColor(Color.argb(200, 50, 50, 50));

            final Context fContext = this;
            layoutPopup.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        try {
                            onToutchLockPopup(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        try {
                            // An up event at exactly the raw point of the down event counts as a
                            // tap, not a drag. A tap opens the other-size dialog only when the
                            // current photo has other sizes.
                            if ((popapStartX == (int) event.getRawX())
                                    && (popapStartY == (int) event.getRawY())) {
                                int iPos = viewPagerPhoto.getCurrentItem();
                                if (ActivityPhotoSmallStatic.rowPhotoSmall.get(iPos).getOtherSize().size() > 0) {
                                    newDialogOtherSize(fContext);
                                }
                            } else {
                                onToutchLockPopupEnd(event);
                            }
                        } catch (Exception ignored) {
                        } catch (Error ignored) {}
                        // The start point is reset so that the next up event is compared against a
                        // fresh down event.
                        popapStartX = 0;
                        popapStartY = 0;
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        try {
                            popapStartX = (int) event.getRawX();
                            popapStartY = (int) event.getRawY();
                        } catch (Exception | Error ignored) {}
                    }

                    return false;
                }
            });

            RelativeLayout layoutPopupTop = new RelativeLayout(this);
            layoutPopupTop.setId(getNextID());
            RelativeLayout.LayoutParams llpRV = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, iSizePopupTop);
            layoutPopupTop.setLayoutParams(llpRV);

            LinearLayout lineBordTopCvet1 = new LinearLayout(this);
            lineBordTopCvet1.setMinimumHeight(1);
            lineBordTopCvet1.setMinimumWidth(dm.widthPixels);
            lineBordTopCvet1.setBackgroundColor(Color.argb(200, 99, 99, 99));

            RelativeLayout.LayoutParams ll1RV = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
            ll1RV.height = 1;
            ll1RV.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            lineBordTopCvet1.setLayoutParams(ll1RV);
            layoutPopupTop.addView(lineBordTopCvet1);

            LinearLayout lineBordBottomCvet1 = new LinearLayout(this);
            lineBordBottomCvet1.setMinimumHeight(1);
            lineBordBottomCvet1.setMinimumWidth(dm.widthPixels);
            lineBordBottomCvet1.setBackgroundColor(Color.rgb(22, 22, 22));
            RelativeLayout.LayoutParams ll2RV = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
            ll2RV.height = 1;
            ll2RV.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            lineBordBottomCvet1.setLayoutParams(ll2RV);
            layoutPopupTop.addView(lineBordBottomCvet1);

            txtPopupTop = new TextView(this);
            txtPopupTop.setId(getNextID());
            RelativeLayout.LayoutParams llpTPP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            llpTPP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            txtPopupTop.setLayoutParams(llpTPP);
            txtPopupTop.setText("");
            layoutPopupTop.addView(txtPopupTop);

            layoutPopup.addView(layoutPopupTop);

            //------------------------------------------------------
            RelativeLayout layoutPopupTopEnd = new RelativeLayout(this);
            layoutPopupTopEnd.setId(getNextID());
            RelativeLayout.LayoutParams llpRVTopEnd = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, iSizePopupTop);
            llpRVTopEnd.addRule(RelativeLayout.BELOW, layoutPopupTop.getId());// под верхним блоком
            layoutPopupTopEnd.setLayoutParams(llpRVTopEnd);

            LinearLayout lineBordTop2Cvet1 = new LinearLayout(this);
            lineBordTop2Cvet1.setMinimumHeight(1);
            lineBordTop2Cvet1.setMinimumWidth(dm.widthPixels);
            lineBordTop2Cvet1.setBackgroundColor(Color.argb(200, 99, 99, 99));

            RelativeLayout.LayoutParams ll1RV2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
            ll1RV2.height = 1;
            ll1RV2.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            lineBordTop2Cvet1.setLayoutParams(ll1RV2);
            layoutPopupTopEnd.addView(lineBordTop2Cvet1);

            LinearLayout lineBordBottom2Cvet1 = new LinearLayout(this);
            lineBordBottom2Cvet1.setMinimumHeight(1);
            lineBordBottom2Cvet1.setMinimumWidth(dm.widthPixels);
            lineBordBottom2Cvet1.setBackgroundColor(Color.rgb(22, 22, 22));
            RelativeLayout.LayoutParams ll2RV2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
            ll2RV2.height = 1;
            ll2RV2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            lineBordBottom2Cvet1.setLayoutParams(ll2RV2);
            layoutPopupTopEnd.addView(lineBordBottom2Cvet1);

            txtPopup = new TextView(this);
            txtPopup.setId(getNextID());
            RelativeLayout.LayoutParams llpTPP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            llpTPP2.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            txtPopup.setLayoutParams(llpTPP2);
            txtPopup.setText("");

            layoutPopupTopEnd.addView(txtPopup);
            layoutPopup.addView(layoutPopupTopEnd);
            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            wm.addView(layoutPopup, playoutPopup);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
    /*перемещение popup*/
    private void onToutchLockPopup(MotionEvent event) {
        try {

            int xPopup = (int) event.getRawX();
            int yPopup = (int) event.getRawY();
            // While dragging, the popup is centred horizontally on the finger, and its top edge
            // follows the finger.
            playoutPopup.x = xPopup - (playoutPopup.width / 2);
            playoutPopup.y = yPopup;
            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            wm.updateViewLayout(layoutPopup, playoutPopup);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }


    }
    /*перемещение popup завершено*/
    private void onToutchLockPopupEnd(MotionEvent event) {
        try {

            try {
                WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
                // Removing and then re-adding the view applies the current layout params again.
                // The removal must come first, because adding a view that is still attached fails.
                // When the popup is not attached, the removal fails, is caught, and the add simply
                // shows it again. This is why the method is also used to bring the popup back.
                wm.removeView(layoutPopup);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

            try {
                WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
                wm.addView(layoutPopup, playoutPopup);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

            // A null event only re-attaches the popup and leaves the saved position unchanged.
            if (event != null) try {

                // The position is stored as a percentage of the screen size, so it survives a
                // change of orientation or resolution. For example, a rawX of 540 on a 1080 px
                // wide screen is stored as 50.
                int px = (((int) event.getRawX()) * 100) / dm.widthPixels;
                int py = (((int) event.getRawY()) * 100) / dm.heightPixels;

                // Each value goes through its own editor, and each commit writes synchronously.
                preferences.edit().putInt("prefPopupX", px).commit();
                preferences.edit().putInt("prefPopupY", py).commit();

            } catch (Exception ignored) {
            } catch (Error ignored) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
    /*удаление popup*/
    private void onToutchLockPopupRemove() {
        try {

            if (layoutPopup != null) {
                WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
                wm.removeView(layoutPopup);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
    /*возобновление popup*/
    private void onToutchLockPopupResume() {
        try {
            if (layoutPopup != null) {
                onToutchLockPopupEnd(null);
            } else if ((preferences.getInt("prefViseblePopup", 0)) == 1) {
                createPopup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
    /*установка данных в popup*/
    private void setTextPopup(int iPosition) {
        try {
            if ((preferences.getInt("prefViseblePopup", 0)) == 1) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the dimensions are decoded, so no bitmap memory is allocated for a
                // full-size photo.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeStream(new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(iPosition).fileBigPhoto.getAbsolutePath()), null, options);
                String szFileSize = ActivityPhotoSmall.getFileSize(ActivityPhotoSmallStatic.rowPhotoSmall.get(iPosition).getFileBigPhoto());
                if (txtPopupTop != null)
                    txtPopupTop.setText(String.valueOf(options.outWidth) + " X " + String.valueOf(options.outHeight));
                if (txtPopup != null) txtPopup.setText(szFileSize);
                // The popup is re-attached with its current params after its text changes.
                onToutchLockPopupEnd(null); 
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if ((txtProperties != null) | (txtInfoBigPhoto != null)) {
                setTextProperties();
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    private void setTextProperties() {
        try {
            isNotProperties = false;
            File pF = ActivityPhotoSmallStatic.rowPhotoSmall.get(viewPagerPhoto.getCurrentItem()).getFileBigPhoto();
            String szFileSize = ActivityPhotoSmall.getFileSize(pF); // размер файла
            if ((pF == null) || (!pF.exists())) isNotProperties = true;
            // For a missing file, lastModified returns 0, so the date shown is the epoch. A null
            // file throws here, and the outer catch sets isNotProperties.
            Date lastModDate = new Date(pF.lastModified());  // дата файла

            int width = 0; // ширина и высота изображения 
            int height = 0;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(new FileInputStream(pF), null, options);
                width = options.outWidth;
                height = options.outHeight;
            } catch (Exception ee) {
                isNotProperties = true;
            }

            // exif stays null when the file cannot be read, and then the whole EXIF block is
            // skipped.
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(pF.getAbsolutePath());
            } catch (Throwable ignored) {}
            // теперь покажем данные, полученные после подготовки
            String szInfo = pF.getName() + "   " + ActivityPhotoSmall.getFileSize(pF.length()) + "   " +
                    String.valueOf(width) + " X " + String.valueOf(height) + "   " +
                    (viewPagerPhoto.getCurrentItem() + 1) + "/" + ActivityPhotoSmallStatic.rowPhotoSmall.size();
            String szProperties = "\n" + getString(R.string.dialogFilePropertiesText1) + " " + szFileSize; // размер файла
            szProperties += "\n" + getString(R.string.dialogFilePropertiesText2) + " " + String.valueOf(width) + "X" + String.valueOf(height); // реальный размер фото
            szProperties += "\n" + getString(R.string.dialogFilePropertiesText3) + " " + (new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.getDefault())).format(lastModDate); // дата файла

            if (exif != null) {
                try {
                    String sEXF;
                    // The "EXIF:" header is written once, just before the first non-empty
                    // attribute. getAttribute returns null for an absent tag, so trim throws and
                    // that tag is skipped by its own catch.
                    boolean isRowEXIF = false; // флаг, если данные добавлялись - первая запись выведет строку исходя из значения флага
                    try {
                        sEXF = exif.getAttribute(ExifInterface.TAG_DATETIME).trim();
                        if (sEXF.length() > 0) {
                            if (!isRowEXIF) {
                                szProperties += "\nEXIF:";
                                isRowEXIF = true;
                            }
                            szProperties += "\nDate: " + sEXF;
                        }
                    } catch (Exception | Error ignored) {}
                    try {
                        sEXF = exif.getAttribute(ExifInterface.TAG_MODEL).trim();
                        if (sEXF.length() > 0) {
                            if (!isRowEXIF) {
                                szProperties += "\nEXIF:";
                                isRowEXIF = true;
                            }
                            szProperties += "\nModel: " + sEXF;
                        }
                    } catch (Exception | Error ignored) {}
                    try {
                        sEXF = exif.getAttribute(ExifInterface.TAG_MAKE).trim();
                        if (sEXF.length() > 0) {
                            if (!isRowEXIF) {
                                szProperties += "\nEXIF:";
                                isRowEXIF = true;
                            }
                            szProperties += "\nMake: " + sEXF;
                        }
                    } catch (Exception | Error ignored) {}
                    try {
                        sEXF = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS).trim();
                        if (sEXF.length() > 0) {
                            if (!isRowEXIF) {
                                szProperties += "\nEXIF:";
                                isRowEXIF = true;
                            }
                            szProperties += "\nISO: " + sEXF;
                        }
                    } catch (Exception | Error ignored) {}
                    try {
                        sEXF = exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE).trim();
                        if (sEXF.length() > 0) {
                            if (!isRowEXIF) {
                                szProperties += "\nEXIF:";
                                isRowEXIF = true;
                            }
                            // A white balance of "0" is shown as automatic, and any other value as
                            // manual.
                            if (sEXF.equals("0")) szProperties += "\nWhite balance: avto";
                            else szProperties += "\nWhite balance: manual";
                        }
                    } catch (Exception | Error ignored) {}
                    try {
                        sEXF = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE).trim();
                        if (sEXF.length() > 0) {
                            if (!isRowEXIF) {
                                szProperties += "\nEXIF:";
                                isRowEXIF = true;
                            }
                            szProperties += "\nGPS ALTITUDE: " + sEXF;
                        }
                    } catch (Exception | Error ignored) {}
                    try {
                        exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF).trim().length();
                    } catch (Exception | Error ignored) {}
                    try {
                        exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP).trim().length();
                    } catch (Exception | Error ignored) {}
                    try {
                        exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP).trim().length();
                    } catch (Exception | Error ignored) {}
                    try {
                        sEXF = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE).trim();
                        if (sEXF.length() > 0) {
                            if (!isRowEXIF) {
                                szProperties += "\nEXIF:";
                                isRowEXIF = true;
                            }
                            szProperties += "\nGPS LATITUDE: " + sEXF;
                        }
                    } catch (Exception | Error ignored) {}
                    try {
                        exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF).trim().length();
                    } catch (Exception | Error ignored) {}
                    try {
                        sEXF = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE).trim();
                        if (sEXF.length() > 0) {
                            if (!isRowEXIF) {
                                szProperties += "\nEXIF:";
                                isRowEXIF = true;
                            }
                            szProperties += "\nGPS LONGITUDE: " + sEXF;
                        }
                    } catch (Exception | Error ignored) {}
                    try {
                        exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF).trim().length();
                    } catch (Exception | Error ignored) {}
                    try {
                        exif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD).trim().length();
                    } catch (Exception | Error ignored) {}
                } catch (Exception | Error ignored) {}
            } // if (exif != null) {
            szProperties += "\n" + getString(R.string.dialogFilePropertiesText4) + " " + pF.getPath(); // путь к файлу
            if (txtProperties != null) {
                txtProperties.setText(szProperties);
            }
            if (txtInfoBigPhoto != null) {
                txtInfoBigPhoto.setText(szInfo);
            }

        } catch (Throwable e) {
            isNotProperties = true;
        }
    }

    /* добавление позиции в очередь загрузки, если её там ещё нет*/
    private void setNewTurnRow(int iPosition) {
        try {
            // The position that is downloading right now is never queued again.
            if (nowDownloadBigPhotoPosition == iPosition) {
                return;
            }
            // The queue is static, so it is shared by every instance of this activity.
            if (turnRow == null) {
                turnRow = new ArrayList<>();
            }
            if (turnRow.size() > 0) {
                // A position is appended only when the scan reaches the last index without a
                // match. For example, with the queue [3, 5] and 7 arriving, index 0 and index 1
                // both differ, and index 1 is the last, so 7 is appended. The size grows to 3,
                // index 2 then holds 7, and the loop ends, so the position is added exactly once.
                // A position already queued stops the loop before the last index, and nothing is
                // added.
                for (int iRow = 0; iRow < turnRow.size() && turnRow.get(iRow).intValue() != iPosition; iRow++) {
                    if (iRow >= turnRow.size() - 1) {
                        turnRow.add(Integer.valueOf(iPosition));
                        testNewTurnRow(this);
                    }
                }
            } else {
                turnRow.add(Integer.valueOf(iPosition));
                testNewTurnRow(this);
            }
        } catch (Exception ignored) {}
    }

    /* запуск загрузки по очереди*/
    private void testNewTurnRow(Context context) {
        try {
            if (turnRow != null && turnRow.size() > 0) {
                if (ActivityPhotoSmall.isYDisk) {
                    ActivityPhotoSmall.isConnectedWiFi(this);
                    // Both loaders start from index 0 of the queue. executeOnExecutor with the
                    // thread pool lets them run alongside other AsyncTasks instead of waiting on
                    // the serial executor.
                    new turnLoadPhotoBigYDiskAsynk(context, 0)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                } else {
                    new noTurnLoadPhotoSmallRowAsuncTask(context)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                }
            }
        } catch (Exception | Error ignored) {}
    }

    public static void turnLoadPhotoSmallRowPosition(Context context, int iPosition) {
        try {
            new turnLoadPhotoSmallRowPositionAsyncTask(context, iPosition)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
        } catch (Exception | Error ignored) {}
    }

    /* установка обоев*/
    private void setWallpaperQuery(int iPosition) {
        setWallpaperQuery(iPosition, false);
    }

    /* установка обоев*/
    private void setWallpaperQuery(int iPosition, boolean isNoOffset) {
        try {

            // For favorites and the locale preset, the background install from the big photo is
            // always used, and the size check is skipped.
            boolean isBackgroundBigPhoto = DB_DOMEN.equals(getString(R.string.presetSystemFavorite)) | DB_DOMEN.equals(getString(R.string.presetSystemLocale));
            // если это избранное или выбрана системная по локации,
            // то будет применяться фоновая установка в любом случае,
            // а в остальных случаях при размере файла меньше 700х700 будет применяться установка из маленьких фото
            if (!isBackgroundBigPhoto) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                FileInputStream fileInputStream = new FileInputStream(ActivityPhotoSmallStatic.rowPhotoSmall.get(iPosition).getFileBigPhoto().getAbsolutePath());
                try {
                    BitmapFactory.decodeStream(fileInputStream, null, options);
                } catch (Exception | Error ignored) {}
                fileInputStream.close();
                // Only an image with both sides under 700 px goes to the small-size path. A
                // 1200x500 photo still uses the big-photo path.
                if ((options.outWidth < 700) & (options.outHeight < 700)) {
                    setWallpaperQuerySmallSize(iPosition, false);
                    return;
                }
            }
        } catch (Exception ignored) {
        }
        setWallpaperAsynk(iPosition, isNoOffset);
    }

}
