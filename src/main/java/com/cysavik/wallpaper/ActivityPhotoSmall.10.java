package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The sort menu and the photo menu share scrollMenuSort and layoutNewMenuShadowSort, so only one
 * of them can be open at a time. Opening either one again while it is visible closes it instead.
 */
public class ActivityPhotoSmall extends Activity {
    /**
     * These public static fields outlive the Activity instance and are shared by every instance.
     */
    public static List<String> turnRow;
    public static boolean isChengeMode = false;
    public static boolean isYDisk;
    public static int DISPLAY_WIDTH;
    public static int DB_PAGE = 0;
    /**
     * Reset to 0 before each menu is built. A value above 0 switches the width to the count-based
     * formula.
     */
    private static int I_COUNT_LENGTH_MENU_COLOR = 0; // параметр для установки ширины меню
    DisplayMetrics dm; // показатель экрана
    /**
     * Base size for the count-based menu width; the formula is worked out where the width is
     * computed.
     */
    int iSizeMenu = 100; // базовый размер для расчета ширины меню
    private LinearLayout layoutNewMenuShadowSort; // фон тени под меню
    private ScrollView scrollMenuSort; // меню сортировки
    /**
     * -1 means there is no title, and the sort menu and its shadow are not anchored below it.
     */
    int iLayoutTitleID = -1; // id шапки меню
    private int lvMenuSortID; // id списка выбора
    private SharedPreferences preferences; // настройки
    private RelativeLayout layoutMain;

    private void newDialogSortLayout() { // Выбор сортировки
        try {
            if (scrollMenuSort == null || scrollMenuSort.getVisibility() != View.VISIBLE) { // если меню закрыто
                I_COUNT_LENGTH_MENU_COLOR = 0;
                scrollMenuSort = newDialogSortLayoutContent(); // Создание содержимого меню
                // расчет ширины меню
                int I_WIDTH = (int) (dm.widthPixels / 2);
                if (I_COUNT_LENGTH_MENU_COLOR > 0)
                    I_WIDTH = (I_COUNT_LENGTH_MENU_COLOR + 1) * ((iSizeMenu / 2 - iSizeMenu / 8) * 6 / 10);
                lvMenuSortID = getNextID();
                scrollMenuSort.setId(lvMenuSortID);
                // Установка параметров меню
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(I_WIDTH,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                scrollMenuSort.setMinimumWidth(I_WIDTH);
                // -1 is the value RelativeLayout.TRUE, so this aligns the menu to the parent's
                // right edge.
                lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                if (iLayoutTitleID >= 0)
                    lp1.addRule(RelativeLayout.BELOW, iLayoutTitleID);
                scrollMenuSort.setLayoutParams(lp1);
                // Создание тени
                try {
                    if (layoutNewMenuShadowSort == null) {
                        layoutNewMenuShadowSort = new LinearLayout(this);
                        // Alpha 90 of 255 gives black at about 35% opacity.
                        layoutNewMenuShadowSort.setBackgroundColor(Color.argb(90, 0, 0, 0));
                        RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        if (iLayoutTitleID >= 0)
                            lpp.addRule(RelativeLayout.BELOW, iLayoutTitleID);
                        layoutNewMenuShadowSort.setLayoutParams(lpp);

                        // свернуть меню при клике вне его
                        layoutNewMenuShadowSort.setOnClickListener(new View.OnClickListener() {
                            // A tap on the shadow closes the menu without changing the stored
                            // sort.
                            public void onClick(View v) {
                                try {
                                    closeMenuSort();
                                } catch (Throwable ignored) {
                                }
                            }
                        });
                    }
                    // Добавление тени на экран
                    try {
                        if (layoutNewMenuShadowSort != null) {
                            // removeView of a view that is not a child does nothing. Removing
                            // first stops addView from throwing because the view already has a
                            // parent, and it moves the view to the top.
                            layoutMain.removeView(layoutNewMenuShadowSort);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // The shadow is added before the menu at 97, so the menu is drawn above it.
                    // Swapping these adds would put the shadow over the menu.
                    layoutMain.addView(layoutNewMenuShadowSort);
                } catch (Throwable ignored) {
                }
                // анимация показа меню
                scrollMenuSort.setVisibility(View.INVISIBLE);
                try {
                    layoutMain.removeView(scrollMenuSort);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                layoutMain.addView(scrollMenuSort);
                try {
                    Animation mode = AnimationUtils.loadAnimation(ActivityPhotoSmall.this,
                            R.anim.photosmall_menu_right_open);
                    scrollMenuSort.setVisibility(View.VISIBLE);
                    scrollMenuSort.startAnimation(mode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This makes the menu visible even when loading or starting the animation threw.
                scrollMenuSort.setVisibility(View.VISIBLE);
            } else {
                if (scrollMenuSort != null)
                    closeMenuSort();
            }
        } catch (Throwable ignored) {
        }


    }

    /**
     * This builds two rows for prefPopulareSorting: A-Z stores 0 and Z-A stores 1. The row
     * matching the stored value is highlighted.
     */
    private ScrollView newDialogSortLayoutContent() { // Создание содержимого меню сортировки
        try {
            LinearLayout mainLayout = new LinearLayout(this);
            mainLayout.setId(getNextID());
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mainLayout.setLayoutParams(layoutParams);

            ScrollView localScrollView = new ScrollView(this);
            localScrollView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            localScrollView.addView(mainLayout);

            // With no stored value, 1 (Z-A) is treated as selected.
            int iSelected = preferences.getInt("prefPopulareSorting", 1); // текущая сортировка

            //View A-Z
            RelativeLayout mainLayoutMini = newItemLayoutMenuDialogColor();
            TextView textViewItemnew = newItemMenuDialogColor(getString(R.string.dialogSortAZ));
            if (iSelected == 0) {
                textViewItemnew.setTextColor(Color.rgb(100, 196, 243));
            }
            mainLayoutMini.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // commit writes synchronously, before the close animation whose end
                        // triggers the reload.
                        preferences.edit().putInt("prefPopulareSorting", 0).commit();
                    } catch (Exception ignored) {
                    }
                    closeMenuSortClick();
                }
            });
            // Both views are new, so these removals do nothing. They only keep addView from
            // throwing if the view were already attached.
            try {
                mainLayoutMini.removeView(textViewItemnew);
            } catch (Exception ignored) {
            }
            mainLayoutMini.addView(textViewItemnew);
            try {
                mainLayout.removeView(mainLayoutMini);
            } catch (Exception ignored) {
            }
            mainLayout.addView(mainLayoutMini);

            //View Z-A
            mainLayoutMini = newItemLayoutMenuDialogColor();
            textViewItemnew = newItemMenuDialogColor(getString(R.string.dialogSortZA));
            if (iSelected == 1) {
                textViewItemnew.setTextColor(Color.rgb(100, 196, 243));
            }
            mainLayoutMini.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        preferences.edit().putInt("prefPopulareSorting", 1).commit();
                    } catch (Exception ignored) {
                    }
                    closeMenuSortClick();
                }
            });
            try {
                mainLayoutMini.removeView(textViewItemnew);
            } catch (Exception ignored) {
            }
            mainLayoutMini.addView(textViewItemnew);
            try {
                mainLayout.removeView(mainLayoutMini);
            } catch (Exception ignored) {
            }
            mainLayout.addView(mainLayoutMini);

            return localScrollView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure this returns null. The caller then throws at setId, its outer catch swallows
        // it, and no menu appears.
        return null;
    }

    /**
     * Same as closeMenuSort, except that it also reloads the list with the new sort once the close
     * animation ends.
     */
    private void closeMenuSortClick() { // Скрытие меню и обновление данных
        try {
            if (scrollMenuSort != null) {
                try {
                    Animation mode = AnimationUtils.loadAnimation(ActivityPhotoSmall.this,
                            R.anim.photosmall_menu_right_close);
                    mode.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation arg0) {
                            closeEndMenuSort();
                            // The list is reloaded only from the end of the close animation. If
                            // loadAnimation throws, the new sort is stored but no reload is
                            // started here.
                            setNewSortPopulare();
                        }

                        public void onAnimationRepeat(Animation arg0) {
                        }

                        public void onAnimationStart(Animation arg0) {
                        }
                    });
                    scrollMenuSort.startAnimation(mode);
                } catch (Exception e0) {
                }
                // The menu is hidden and detached at once. closeEndMenuSort repeats the removal
                // and also clears the content.
                scrollMenuSort.setVisibility(View.INVISIBLE);
                layoutMain.removeView(scrollMenuSort);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The shadow is removed at once, not after the animation. It is also nulled, so the next
        // open builds a new one with that menu's layout rules.
        try {
            if (layoutNewMenuShadowSort != null) {
                layoutMain.removeView(layoutNewMenuShadowSort);
            }
            layoutNewMenuShadowSort = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void closeMenuSort() { // Закрытие меню
        try {
            if (scrollMenuSort != null) {
                try {
                    Animation mode = AnimationUtils.loadAnimation(ActivityPhotoSmall.this,
                            R.anim.photosmall_menu_right_close);
                    mode.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation arg0) {
                            closeEndMenuSort();
                        }

                        public void onAnimationRepeat(Animation arg0) {
                        }

                        public void onAnimationStart(Animation arg0) {
                        }
                    });
                    scrollMenuSort.startAnimation(mode);
                } catch (Exception e0) {
                }
                scrollMenuSort.setVisibility(View.INVISIBLE);
                layoutMain.removeView(scrollMenuSort);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (layoutNewMenuShadowSort != null) {
                layoutMain.removeView(layoutNewMenuShadowSort);
            }
            layoutNewMenuShadowSort = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Every step checks for null, so this can run when no menu is open. Nulling scrollMenuSort
     * makes the next open build fresh content, which picks up the current selection.
     */
    private void closeEndMenuSort() { // Закрытие меню после анимации
        try {
            if (scrollMenuSort != null)
                layoutMain.removeView(scrollMenuSort);
        } catch (Exception ignored) {
        }
        try {
            if (scrollMenuSort != null)
                scrollMenuSort.removeAllViews();
        } catch (Exception ignored) {
        }
        try {
            scrollMenuSort = null;
        } catch (Exception ignored) {
        }
        try {
            if (layoutNewMenuShadowSort != null) {
                layoutMain.removeView(layoutNewMenuShadowSort);
            }
            layoutNewMenuShadowSort = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void setNewSortPopulare() { // Установка новой сортировки
        // Paging restarts at 0 with an empty turnRow before setLayout rebuilds the view.
        DB_PAGE = 0;
        turnRow = new ArrayList<>();
        isChengeMode = false;
        try {
            setLayout();
        } catch (Exception ignored) {
        }
    }

    /**
     * This does nothing unless isYDisk is set.
     */
    private void newDialogSmallPhotoYDisk(final int position) { // Меню для Я.Диска
        if (isYDisk) {
            // This clears any open sort menu and its shadow first. The check at 312 then finds no
            // visible menu, and the shadow is rebuilt full-screen without the title rule.
            closeEndMenuSort();
            newDialogYDiskLayout(position);
            closeMenu();
            closeMenuColor();
        }
    }

    private void newDialogYDiskLayout(final int position) {
        try {
            if (scrollMenuSort == null || scrollMenuSort.getVisibility() != View.VISIBLE) { // если меню закрыто
                I_COUNT_LENGTH_MENU_COLOR = 0;
                scrollMenuSort = newDialogYDiskLayoutContent(position); // Создание меню
                // расчет ширины меню
                int I_WIDTH = (int) (dm.widthPixels / 2);
                if (I_COUNT_LENGTH_MENU_COLOR > 0)
                    I_WIDTH = (I_COUNT_LENGTH_MENU_COLOR + 1) * ((iSizeMenu / 2 - iSizeMenu / 8) * 6 / 10);
                // This compares the item count with two thirds of DISPLAY_WIDTH and then sets the
                // width to that two thirds, overriding the value above. With DISPLAY_WIDTH 1080
                // the width becomes (1080/3)*2 = 720. With DISPLAY_WIDTH 0 the test is 0 < 0, so
                // the computed width is kept.
                if (I_COUNT_LENGTH_MENU_COLOR < ((DISPLAY_WIDTH / 3) * 2))
                    I_WIDTH = (DISPLAY_WIDTH / 3) * 2;
                lvMenuSortID = getNextID();
                scrollMenuSort.setId(lvMenuSortID);
                // Параметры меню: по центру внизу экрана
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                        I_WIDTH,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                scrollMenuSort.setMinimumWidth(I_WIDTH);
                // Centered at the bottom with no title rule. The shadow at 336 covers the whole
                // parent, title included.
                lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                scrollMenuSort.setLayoutParams(lp1);
                // Создание тени
                try {
                    if (layoutNewMenuShadowSort == null) {
                        layoutNewMenuShadowSort = new LinearLayout(this);
                        layoutNewMenuShadowSort.setBackgroundColor(Color.argb(90, 0, 0, 0));
                        RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutNewMenuShadowSort.setLayoutParams(lpp);

                        // свернуть меню при нажатии вне его
                        layoutNewMenuShadowSort.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    closeMenuSort();
                                } catch (Throwable ignored) {
                                }
                            }
                        });
                    }
                    // отображение тени на экране
                    try {
                        if (layoutNewMenuShadowSort != null) {
                            layoutMain.removeView(layoutNewMenuShadowSort);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    layoutMain.addView(layoutNewMenuShadowSort);
                } catch (Throwable ignored) {
                }
                // анимация отображения меню
                scrollMenuSort.setVisibility(View.INVISIBLE);
                try {
                    layoutMain.removeView(scrollMenuSort);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                layoutMain.addView(scrollMenuSort);
                try {
                    Animation mode = AnimationUtils.loadAnimation(ActivityPhotoSmall.this,
                            R.anim.photosmall_menu_center_open);
                    scrollMenuSort.setVisibility(View.VISIBLE);
                    scrollMenuSort.startAnimation(mode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scrollMenuSort.setVisibility(View.VISIBLE);


            } else {
                if (scrollMenuSort != null)
                    closeMenuSort();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Eight rows in a fixed order. Each handler swallows its own exception and then always closes
     * the menu.
     */
    private ScrollView newDialogYDiskLayoutContent(final int position) { //Создание содержимого меню для Я.Диска
        try {
            LinearLayout mainLayout = new LinearLayout(this);
            mainLayout.setId(getNextID());
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mainLayout.setLayoutParams(layoutParams);

            ScrollView localScrollView = new ScrollView(this);
            localScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            localScrollView.addView(mainLayout);

            //Pick as Wallpapers
            RelativeLayout mainLayoutMini0 = newItemLayoutMenuDialogColor();
            TextView textViewItemnew0 = newItemMenuDialogColor(getString(R.string.dialogMenuWallpapers));
            mainLayoutMini0.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        startGCNow();
                        Intent localIntent = new Intent(getApplicationContext(),
                                ActivitySetWallpapers.class);
                        // setFlags replaces all existing flags; it does not add to them.
                        localIntent.setFlags(536870912);
                        // position is fixed when the menu is built. An out-of-range index throws,
                        // the exception is swallowed, and the menu still closes.
                        localIntent.putExtra("db_path", ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getAbsolutePath());
                        localIntent.putExtra("db_position", String.valueOf(position));
                        startActivity(localIntent);
                    }
                    catch (Exception e0) {}
                    closeMenuYDiskClick();
                }
            });
            try {
                mainLayoutMini0.removeView(textViewItemnew0);
            }
            catch (Exception e) {
            }
            mainLayoutMini0.addView(textViewItemnew0);
            try {
                mainLayout.removeView(mainLayoutMini0);
            }
            catch (Exception e) {}
            mainLayout.addView(mainLayoutMini0);

            //Set As
            RelativeLayout mainLayoutMini1 = newItemLayoutMenuDialogColor();
            TextView textViewItemnew1 = newItemMenuDialogColor(getString(R.string.dialogMenuSetAs));
            mainLayoutMini1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        startGCNow();
                        File localFile = null;
                        // файл кеша переименовывается в .jpg, чтобы определить тип
                        if (ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getName().endsWith(".cache")) {
                            localFile = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto();
                            File newFile = new File(localFile.getAbsolutePath() + ".jpg");
                            localFile.renameTo(newFile);
                            ActivityPhotoSmallStatic.rowPhotoSmall.get(position).fileBigPhoto = newFile;
                        }
                        Intent localIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        String str2 = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getAbsolutePath();
                        // The text after the last '.' is used, for example jpg from a.cache.jpg.
                        // With no '.' at all, lastIndexOf returns -1 and the whole path is used.
                        str2 = str2.substring(str2.lastIndexOf('.') + 1);
                        // MimeTypeMap returns null for an unknown extension, and the intent then
                        // carries a null type.
                        String str1 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(str2);
                        localIntent.setDataAndType(Uri.fromFile(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto()),
                                str1);
                        // The same type is also sent as a "mimeType" extra.
                        localIntent.putExtra("mimeType", str1);
                        localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(localIntent, getString(R.string.dialogMenuSetAs)));
                    }
                    catch (Exception e0) {}
                    closeMenuYDiskClick();
                }
            });
            try {
                mainLayoutMini1.removeView(textViewItemnew1);
            }
            catch (Exception e) {}
            mainLayoutMini1.addView(textViewItemnew1);
            try {
                mainLayout.removeView(mainLayoutMini1);
            }
            catch (Exception e) {}
            mainLayout.addView(mainLayoutMini1);

            //Copy
            RelativeLayout mainLayoutMini2 = newItemLayoutMenuDialogColor();
            TextView textViewItemnew2 = newItemMenuDialogColor(getString(R.string.dialogMenuCopy));
            mainLayoutMini2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // The copy selection is replaced by a one-item list, so any earlier
                        // selection is dropped.
                        ActivityPhotoSmallStatic.rowSelectCopyFile = new ArrayList<>();
                        ActivityPhotoSmallStatic.rowSelectCopyFile.add(ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto());
                    }
                    catch (Exception e0) {}
                    closeMenuYDiskClick();
                }
            });
            try {
                mainLayoutMini2.removeView(textViewItemnew2);
            }
            catch (Exception e) {}
            mainLayoutMini2.addView(textViewItemnew2);
            try {
                mainLayout.removeView(mainLayoutMini2);
            }
            catch (Exception e) {}
            mainLayout.addView(mainLayoutMini2);

            //Send
            RelativeLayout mainLayoutMini3 = newItemLayoutMenuDialogColor();
            TextView textViewItemnew3 = newItemMenuDialogColor(getString(R.string.dialogMenuSend));
            mainLayoutMini3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        setShare(position);
                    }
                    catch (Exception e0) {}
                    closeMenuYDiskClick();
                }
            });
            try {
                mainLayoutMini3.removeView(textViewItemnew3);
            }
            catch (Exception e) {}
            mainLayoutMini3.addView(textViewItemnew3);
            try {
                mainLayout.removeView(mainLayoutMini3);
            }
            catch (Exception e) {}
            mainLayout.addView(mainLayoutMini3);

            //Favorite
            RelativeLayout mainLayoutMini4 = newItemLayoutMenuDialogColor();
            TextView textViewItemnew4 = newItemMenuDialogColor(getString(R.string.dialogMenuFavorite));
            mainLayoutMini4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        setFavorite(position);
                    }
                    catch (Exception e0) {}
                    closeMenuYDiskClick();
                }
            });
            try {
                mainLayoutMini4.removeView(textViewItemnew4);
            }
            catch (Exception e) {}
            mainLayoutMini4.addView(textViewItemnew4);
            try {
                mainLayout.removeView(mainLayoutMini4);
            }
            catch (Exception e) {}
            mainLayout.addView(mainLayoutMini4);

            //Properties
            RelativeLayout mainLayoutMini5 = newItemLayoutMenuDialogColor();
            TextView textViewItemnew5 = newItemMenuDialogColor(getString(R.string.dialogMenuProperties));
            mainLayoutMini5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        setProperties(position);
                    }
                    catch (Exception e0) {}
                    closeMenuYDiskClick();
                }
            });
            try {
                mainLayoutMini5.removeView(textViewItemnew5);
            }
            catch (Exception e) {}
            mainLayoutMini5.addView(textViewItemnew5);
            try {
                mainLayout.removeView(mainLayoutMini5);
            }
            catch (Exception e) {}
            mainLayout.addView(mainLayoutMini5);

            //Slide Show Start
            RelativeLayout mainLayoutMini6 = newItemLayoutMenuDialogColor();
            TextView textViewItemnew6 = newItemMenuDialogColor(getString(R.string.slideShowStart));
            mainLayoutMini6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // The slide show starts at 0, not at the tapped position.
                        slideShowStart(0);
                    }
                    catch (Exception e0) {}
                    closeMenuYDiskClick();
                }
            });
            try {
                mainLayoutMini6.removeView(textViewItemnew6);
            }
            catch (Exception e) {}
            mainLayoutMini6.addView(textViewItemnew6);
            try {
                mainLayout.removeView(mainLayoutMini6);
            }
            catch (Exception e) {}
            mainLayout.addView(mainLayoutMini6);

            //Delete
            RelativeLayout mainLayoutMini7 = newItemLayoutMenuDialogColor();
            TextView textViewItemnew7 = newItemMenuDialogColor(getString(R.string.dialogMenuDelete));
            mainLayoutMini7.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        setDelete(position);
                    }
                    catch (Exception e0) {}
                    closeMenuYDiskClick();
                }
            });
            try {
                mainLayoutMini7.removeView(textViewItemnew7);
            }
            catch (Exception e) {}
            mainLayoutMini7.addView(textViewItemnew7);
            try {
                mainLayout.removeView(mainLayoutMini7);
            }
            catch (Exception e) {}
            mainLayout.addView(mainLayoutMini7);
            return localScrollView;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Closes the photo menu with no reload, the same way closeMenuSort does.
     */
    private void closeMenuYDiskClick() { // Закрыть меню
        try {
            if (scrollMenuSort != null) {
                try {
                    Animation mode = AnimationUtils.loadAnimation(ActivityPhotoSmall.this,
                            R.anim.photosmall_menu_right_close);
                    mode.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation arg0) {
                            closeEndMenuSort();
                        }

                        public void onAnimationRepeat(Animation arg0) {
                        }

                        public void onAnimationStart(Animation arg0) {
                        }
                    });
                    scrollMenuSort.startAnimation(mode);
                } catch (Exception e0) {
                }
                scrollMenuSort.setVisibility(View.INVISIBLE);
                layoutMain.removeView(scrollMenuSort);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (layoutNewMenuShadowSort != null) {
                layoutMain.removeView(layoutNewMenuShadowSort);
            }
            layoutNewMenuShadowSort = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * With no sort menu open, closeMenuSort only removes the shadow, if there is one.
     */
    private void newDialogColor() {
        newDialogColorLayout();            // Создание меню цвета
        closeMenu();
        closeMenuSort();                    // Закрытие меню сортировки
    }


}
