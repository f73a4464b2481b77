package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ActivityPhotoSmall extends Activity {


    DisplayMetrics dm;

    static boolean isLocaleSDCard = false;

    final int COLOR_FON = Color.rgb(246, 246, 246);

    private RelativeLayout layoutMain;
    private ImageView imgBack;
    private ListView lvMenu;

    public static boolean isYDisk = false;
    public static String DOMEN_TO_YDISK = "yandex_disk";

    private SharedPreferences preferences;

    public static int DB_PAGE = 0;
    private static int COUNT_FOLDER = 0;

    private static boolean IS_PERMISS_QUERY_SD_RESTART = false;
    private static boolean IS_PERMISS_QUERY_SD = false;

    static boolean exitTurnLoadSmallPhotoAsyncTask = false;
    private static boolean PRESET_LOCALE_FOLDER = false;

    private static boolean PRESET_LOCALE_FOLDER_DOMEN_TO_LOCALE = false;

    public static String DB_NAME = "";
    public static String DB_PATH = "";
    public static String DB_TITLE = "";
    public static String DB_DOMEN = "";
    private static boolean isSearchURL = false;

    private String txtTitleOldText;

    private boolean isTouthMenuListener;
    private boolean isTouthMenuMoveLeft;
    private int iTouthMenuMoveOldX;


    private void testPermissionSD() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive answer marks the query as asked and requests write access. The
                // negative answer marks it asked and moves on to testPermission.
                IS_PERMISS_QUERY_SD = true;
                IS_PERMISS_QUERY_SD_RESTART = true;

                testPermissionSDOK();
            }
        };
        DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    IS_PERMISS_QUERY_SD = true;
                    dialog.dismiss();
                    testPermission();

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dlgPermisTitle))
                .setMessage(getString(R.string.dlgPermisSD))
                .setPositiveButton(android.R.string.yes, dialogClickListener)
                .setNegativeButton(android.R.string.no, dialogClickListener2)
                .show();
    }

    private void testPermissionSDOK() {
        String[] PERMISSIONS_STORAGE = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        try {
            // Request code 1 is the value the permission result callback receives.
            ActivityCompat.requestPermissions(this,
                    PERMISSIONS_STORAGE,
                    1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void openSDCard() {
        try {
            // сбрасываем параметры поиска
            resetStaticParametrs();

            // настраиваем список лэйаутов
            setLayout();
        } catch (Throwable ignored) {
        }
    }

    /**
     * These fields are static, so this resets them for every instance. The result is exactly the
     * root local state that setLayout checks when deciding whether to hide imgBack.
     */
    private void resetStaticParametrs() {
        try {
            DB_PAGE = 0;
            PRESET_LOCALE_FOLDER = false;
            PRESET_LOCALE_FOLDER_DOMEN_TO_LOCALE = false;
            isYDisk = false;
            DB_NAME = getString(
                    R.string.presetSystemLocale);
            DB_PATH = "";
            DB_DOMEN = "";
            DB_TITLE = getString(
                    R.string.presetSystemLocale);

            isLocaleSDCard = false;
            txtTitleOldText = null;
        } catch (Throwable ignored) {
        }
    }

    private void setBackgroundColor() {
        try {
            if (layoutMain == null) return;
            List<String> list = new ArrayList<>();
            // Builds three random six-digit hex strings, one per gradient stop. For example
            // "3A09C1" becomes "#FF3A09C1", a fully opaque colour.
            for (int i = 0; i < 3; i++) {
                list.add("");

                for (int ii = 0; ii < 6; ii++) {
                    // Stops each string at six digits so that parseColor gets the #AARRGGBB form.
                    if (list.get(i).length() >= 6) break;

                    try {
                        // nextInt(15) returns 0..14, so digits 0-9 are appended as decimals and
                        // 10-14 as A-E.
                        int in = new Random().nextInt(15);
                        if (in <= 9) {
                            list.set(i, list.get(i) + (in));
                        } else if (in == 10) {
                            list.set(i, list.get(i) + "A");
                        } else if (in == 11) {
                            list.set(i, list.get(i) + "B");
                        } else if (in == 12) {
                            list.set(i, list.get(i) + "C");
                        } else if (in == 13) {
                            list.set(i, list.get(i) + "D");
                        } else if (in == 14) {
                            list.set(i, list.get(i) + "E");
                        } else if (in == 15) {
                            list.set(i, list.get(i) + "F");
                        } else {
                            list.set(i, list.get(i) + "F");
                        }
                    } catch (Throwable ignored) {
                        // If anything fails, that stop falls back to white so the three colours
                        // can still be parsed.
                        list.set(i, "FFFFFF");
                        break;
                    }
                }
            }

            final GradientDrawable gradient = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{
                            Color.parseColor("#FF" + (list.get(0))),
                            Color.parseColor("#FF" + (list.get(1))),
                            Color.parseColor("#FF" + (list.get(2)))
                    });

            layoutMain.setBackground(gradient);
        } catch (Throwable ignored) {
        }
    }

    private void setLayout() {
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(this);

        exitTurnLoadSmallPhotoAsyncTask = false;
        isSearchURL = false;
        COUNT_FOLDER = 0;

        try {
            // The Yandex Disk flag is kept only while DB_DOMEN still names that domain, compared
            // without regard to case.
            if (isYDisk && !DB_DOMEN.equalsIgnoreCase(DOMEN_TO_YDISK))
                isYDisk = false;
        }
        catch (Throwable ignored) {}

        try {
            if (layoutMain != null)
                layoutMain.removeAllViews();
            layoutMain = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        closeEndMenu();
        closeEndMenuColor();
        closeEndMenuSort();
        updateSelect();

        layoutMain = new RelativeLayout(this);
        layoutMain.setId(getNextID());
        layoutMain.setBackgroundColor(COLOR_FON);
        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        layoutMain.setLayoutParams(params);

        // закрываем основной лэйаут
        try {
            layoutMain.removeAllViews();
        } catch (Exception | OutOfMemoryError ignored) {
        }

        // создаем интерфейс
        try {
            createUIPhotoSmall();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            // Running out of memory while building the UI closes the activity instead of showing a
            // half-built screen.
            this.finish();
        }

        try {
            if (imgBack != null && !isYDisk) {
                // The back button is hidden only at the root: the local preset name with an empty
                // path and an empty domain. If imgBack is null here, the failing call is swallowed
                // by the catch.
                if (DB_NAME.equals(getString(
                        R.string.presetSystemLocale)) && DB_PATH.length() == 0 && DB_DOMEN.length() == 0)
                    imgBack.setVisibility(View.GONE);
                else
                    imgBack.setVisibility(View.VISIBLE);
            } else
                imgBack.setVisibility(View.VISIBLE);
        } catch (Throwable ignored) {
        }

        // меню-подсказка (создаем) боковое меню
        try {
            final RelativeLayout item = new RelativeLayout(this);
            item.setId(getNextID());
            // This is the edge strip that opens the side menu; it is 1/50 of the screen width, so
            // 1080 px gives 21 px. If dm is unset, the catch skips the strip entirely.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    dm.widthPixels / 50, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            item.setLayoutParams(lp);
            item.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // при нажатии вызываем нужный компонент
                        if (event.getAction() == MotionEvent.ACTION_DOWN
                                && isTouthMenuListener) {
                            isTouthMenuListener = false; // ставим блокировщик

                            createLVMenu();
                            return true;
                        }
                        // при отпускании
                        else if (event.getAction() == MotionEvent.ACTION_UP) {
                            isTouthMenuListener = true;
                            // On release, a last move to the left closes the menu; otherwise the
                            // menu snaps fully open at margin 0.
                            if (isTouthMenuMoveLeft)
                                closeMenuClick(-1);
                            else {
                                RelativeLayout.LayoutParams layoutParams
                                        = (RelativeLayout.LayoutParams) lvMenu.getLayoutParams();
                                layoutParams.setMargins(0, 0, 0, 0);
                                layoutMain.updateViewLayout(lvMenu, layoutParams);
                            }
                        }
                        // при движении
                        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            // Without a measured width the margin cannot be computed, so the move
                            // is ignored.
                            if (lvMenu == null || lvMenu.getWidth() <= 0) return false;

                            // If X has not changed since the last event, the previous direction is
                            // kept.
                            if (event.getRawX() > iTouthMenuMoveOldX)
                                isTouthMenuMoveLeft = false;
                            else if(event.getRawX() != iTouthMenuMoveOldX)
                                isTouthMenuMoveLeft = true;

                            iTouthMenuMoveOldX = (int)event.getRawX();

                            RelativeLayout.LayoutParams layoutParams =
                                    (RelativeLayout.LayoutParams) lvMenu.getLayoutParams();
                            // The menu slides with the finger. With a 600 px menu and the finger
                            // at 200, the left margin is -400 and 200 px are visible. Past the
                            // menu width it stays pinned fully open.
                            if (event.getRawX() <= lvMenu.getWidth())
                                layoutParams.setMargins((int)(event.getRawX() - lvMenu.getWidth()), 0, 0, 0);
                            else
                                layoutParams.setMargins(0, 0, 0, 0);
                            layoutMain.updateViewLayout(lvMenu, layoutParams);

                            return true;
                        }
                    }
                    catch (Throwable ignored) {}
                    return false;
                }
            });
            layoutMain.addView(item);
        } catch (Throwable ignored) {}

        // Set only after all children are added, so the new layout replaces the old one in a
        // single step.
        setContentView(layoutMain);
    }

}
