package com.cysavik.wallpaper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity with a slide-in colour menu on the right; the chosen colour key is kept in the static
 * DB_COLOR field.
 */
public class ActivityPhotoSmall extends Activity {
    /**
     * Colour key chosen in the menu. Empty is the state the reset entry returns to, and the reset
     * entry is only listed while this is non-empty.
     */
    public static String DB_COLOR = "";
    public static List<String> turnRow;
    public static boolean isChengeMode = false;
    DisplayMetrics dm;
    int iSelectedCounter = 0;
    int iSizeMenu = 100;
    int iSizeTextMenu = 100;
    int iLayoutTitleID = -1;
    private LinearLayout layoutNewMenuShadowColor;
    private int lvMenuColorID = 0;
    private RelativeLayout layoutMain;
    private ScrollView scrollMenuColor;
    /**
     * Length in characters of the longest menu label. It is reset before each menu build and
     * raised by newItemMenuDialogColor, then used to size the menu width.
     */
    private static int I_COUNT_LENGTH_MENU_COLOR = 0;
    public static int DB_PAGE = 0;
    private static boolean isOpenViewPages = false;
    public static int nowPosition = 0;
    /**
     * Toggles the colour menu: closes it if it is visible, otherwise builds it if needed and
     * slides it in over a dimming overlay.
     */
    private void newDialogColorLayout() {
        try {
            if (scrollMenuColor != null && scrollMenuColor.getVisibility() == View.VISIBLE) {
                if (scrollMenuColor != null && scrollMenuColor.getVisibility() == View.VISIBLE) {
                    closeMenuColor();
                }
            } else {
                if (scrollMenuColor == null) {
                    // Must be zeroed before building the content, because each new label only
                    // raises this value; a stale maximum would widen the menu.
                    I_COUNT_LENGTH_MENU_COLOR = 0;
                    scrollMenuColor = newDialogColorLayoutContent();
                    int temp_int = dm.widthPixels / 2;
                    int w = temp_int;
                    // Width grows with the longest label. For example, a 10-character label with
                    // iSizeTextMenu 100 gives (10 + 5) * 66 = 990 px, since 100 * 2 / 3 truncates
                    // to 66. If no label was counted, the menu falls back to half the screen
                    // width.
                    if (I_COUNT_LENGTH_MENU_COLOR > 0) w = (I_COUNT_LENGTH_MENU_COLOR + 5) * (iSizeTextMenu * 2 / 3);
                    lvMenuColorID = getNextID();
                    scrollMenuColor.setId(lvMenuColorID);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // -1 is RelativeLayout.TRUE, so the menu is pinned to the right edge.
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                    // A negative id means no title view has been set, so the menu is only placed
                    // below the title when one exists.
                    if (iLayoutTitleID >= 0)
                        layoutParams.addRule(RelativeLayout.BELOW, iLayoutTitleID);
                    scrollMenuColor.setLayoutParams(layoutParams);
                }
                try {
                    // The overlay is created anew after every close, because the close paths set
                    // this field to null.
                    if (layoutNewMenuShadowColor == null) {
                        layoutNewMenuShadowColor = new LinearLayout(ActivityPhotoSmall.this);
                        // Semi-transparent black (alpha 90 of 255) dims the content behind the
                        // menu. Tapping it closes the menu without applying a colour.
                        layoutNewMenuShadowColor.setBackgroundColor(Color.argb(90, 0, 0, 0));
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        if (iLayoutTitleID >= 0)
                            params.addRule(RelativeLayout.BELOW, iLayoutTitleID);
                        layoutNewMenuShadowColor.setLayoutParams(params);
                        layoutNewMenuShadowColor.setOnClickListener(new android.view.View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    closeMenuColor();
                                } catch (Throwable e) {
                                }
                            }
                        });
                    }
                    // Removing the overlay before adding it keeps it from being attached twice.
                    // addView throws if the view already has a parent.
                    try {
                        if (layoutNewMenuShadowColor != null)
                            layoutMain.removeView(layoutNewMenuShadowColor);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // The overlay is added before the menu, so the menu, as the later child, is
                    // drawn on top of it.
                    layoutMain.addView(layoutNewMenuShadowColor);
                } catch (Throwable e) {
                }
                // The menu is kept invisible while it is re-attached, so it does not flash before
                // the open animation starts.
                scrollMenuColor.setVisibility(View.INVISIBLE);
                try {
                    layoutMain.removeView(scrollMenuColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                layoutMain.addView(scrollMenuColor);
                try {
                    Animation a = AnimationUtils.loadAnimation(ActivityPhotoSmall.this, R.anim.photosmall_menu_right_open);
                    scrollMenuColor.setVisibility(View.VISIBLE);
                    scrollMenuColor.startAnimation(a);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Makes the menu visible even if loading or starting the animation failed.
                scrollMenuColor.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the scrollable list of colour entries. Each entry's click stores its key in DB_COLOR
     * and closes the menu with a reload. It returns null if building fails. The caller then fails
     * on setId, and its outer catch swallows the error.
     */
    private ScrollView newDialogColorLayoutContent() {
        try {
            LinearLayout drawerMain = new LinearLayout(ActivityPhotoSmall.this);
            drawerMain.setId(getNextID());
            drawerMain.setOrientation(LinearLayout.VERTICAL);
            drawerMain.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams paramsMain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Width is 90% of the screen width; for example, 1080 - 108 = 972 px.
            paramsMain.width = dm.widthPixels - dm.widthPixels / 10;
            drawerMain.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            drawerMain.setLayoutParams(paramsMain);
            ScrollView scrollContent = new ScrollView(ActivityPhotoSmall.this);
            LinearLayout.LayoutParams paramsScroll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsScroll.width = dm.widthPixels - dm.widthPixels / 10;
            scrollContent.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            scrollContent.setLayoutParams(paramsScroll);
            scrollContent.addView(drawerMain);
            // A reset entry only makes sense when a colour is already chosen.
            if (DB_COLOR.length() > 0) {
                RelativeLayout drawerItem = newItemLayoutMenuDialogColor();
                TextView drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorReset));
                drawerItem.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                DB_COLOR = "";
                                closeMenuColorClick();
                            }
                        });
                try {
                    drawerItem.removeView(drawerItemText);
                } catch (Exception e) {
                }
                drawerItem.addView(drawerItemText);
                try {
                    drawerMain.removeView(drawerItem);
                } catch (Exception e) {
                }
                drawerMain.addView(drawerItem);
            }
            RelativeLayout drawerItem = newItemLayoutMenuDialogColor();
            TextView drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorWB));
            // The entry matching the current DB_COLOR is drawn in light blue to mark the active
            // choice. The keys compared here must match the keys assigned in the click handlers.
            if (DB_COLOR.equals("gray"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "gray";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorColor));
            if (DB_COLOR.equals("color"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "color";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorRed));
            if (DB_COLOR.equals("red"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "red";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorOrange));
            if (DB_COLOR.equals("orange"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "orange";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorYellow));
            if (DB_COLOR.equals("yellow"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "yellow";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorGreen));
            if (DB_COLOR.equals("green"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "green";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorCyan));
            if (DB_COLOR.equals("cyan"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "cyan";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorBlue));
            if (DB_COLOR.equals("blue"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "blue";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorViolet));
            if (DB_COLOR.equals("violet"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "violet";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorWhite));
            if (DB_COLOR.equals("white"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "white";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            drawerItem = newItemLayoutMenuDialogColor();
            drawerItemText = newItemMenuDialogColor(getString(R.string.dialogColorBlack));
            if (DB_COLOR.equals("black"))
                drawerItemText.setTextColor(Color.rgb(100, 196, 243));
            drawerItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DB_COLOR = "black";
                            closeMenuColorClick();
                        }
                    });
            try {
                drawerItem.removeView(drawerItemText);
            } catch (Exception e) {
            }
            drawerItem.addView(drawerItemText);
            try {
                drawerMain.removeView(drawerItem);
            } catch (Exception e) {
            }
            drawerMain.addView(drawerItem);
            return scrollContent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Creates a label for a menu entry. As a side effect it records the longest label length, so
     * it must be called for every entry before the menu width is computed.
     */
    private TextView newItemMenuDialogColor(String sText) {
        if (I_COUNT_LENGTH_MENU_COLOR < sText.length())
            I_COUNT_LENGTH_MENU_COLOR = sText.length();
        TextView menuText = new TextView(ActivityPhotoSmall.this);
        menuText.setText(sText);
        menuText.setSingleLine(true);
        menuText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        menuText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Text size is in raw pixels, derived from the item height. For example, iSizeMenu 100
        // gives 50 - 12 = 38 px, with a left margin of 100 / 5 = 20 px.
        menuText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (iSizeMenu / 2 - iSizeMenu / 8));
        menuText.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams menuTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        menuTextParams.setMargins(iSizeMenu / 5, 0, 0, 0);
        menuText.setMinimumHeight(iSizeMenu);
        menuText.setLayoutParams(menuTextParams);
        return menuText;
    }
    /**
     * Creates an entry background with a 1 px light line at the top and a 2 px dark line at the
     * bottom, giving each row a bevelled separator.
     */
    private RelativeLayout newItemLayoutMenuDialogColor() {
        RelativeLayout menuLayout = new RelativeLayout(ActivityPhotoSmall.this);
        menuLayout.setBackgroundColor(Color.rgb(50, 50, 50));
        menuLayout.setMinimumHeight(iSizeMenu);
        LinearLayout lineMenuItem = new LinearLayout(ActivityPhotoSmall.this);
        lineMenuItem.setMinimumHeight(1);
        // The minimum width is the full screen width, so the separator lines always span the row.
        lineMenuItem.setMinimumWidth(dm.widthPixels);
        lineMenuItem.setBackgroundColor(Color.rgb(99, 99, 99));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        params.height = 1;
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        lineMenuItem.setLayoutParams(params);
        menuLayout.addView(lineMenuItem);
        LinearLayout lineUnder = new LinearLayout(ActivityPhotoSmall.this);
        lineUnder.setMinimumHeight(1);
        lineUnder.setMinimumWidth(dm.widthPixels);
        lineUnder.setBackgroundColor(Color.rgb(22, 22, 22));
        RelativeLayout.LayoutParams paramsUnder = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
        paramsUnder.height = 2;
        paramsUnder.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        lineUnder.setLayoutParams(paramsUnder);
        menuLayout.addView(lineUnder);
        return menuLayout;
    }
    /**
     * Closes the menu without applying a colour. The view is hidden and detached right after the
     * close animation starts. Nulling scrollMenuColor is left to closeEndMenuColor when the
     * animation ends.
     */
    private void closeMenuColor() {
        try {
            if (scrollMenuColor != null) {
                try {
                    Animation a = AnimationUtils.loadAnimation(ActivityPhotoSmall.this, R.anim.photosmall_menu_right_close);
                    a.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }
                        public void onAnimationRepeat(Animation animation) {
                        }
                        public void onAnimationEnd(Animation animation) {
                            closeEndMenuColor();
                        }
                    });
                    scrollMenuColor.startAnimation(a);
                } catch (Exception e) {
                }
                scrollMenuColor.setVisibility(View.INVISIBLE);
                layoutMain.removeView(scrollMenuColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (layoutNewMenuShadowColor != null)
                layoutMain.removeView(layoutNewMenuShadowColor);
            // Nulled so the next open creates a fresh overlay.
            layoutNewMenuShadowColor = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as closeMenuColor, but it also reloads content for the new DB_COLOR. The reload runs
     * only from the animation end callback, after the menu state has been cleared.
     */
    private void closeMenuColorClick() {
        try {
            if (scrollMenuColor != null) {
                try {
                    Animation a = AnimationUtils.loadAnimation(ActivityPhotoSmall.this, R.anim.photosmall_menu_right_close);
                    a.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }
                        public void onAnimationRepeat(Animation animation) {
                        }
                        public void onAnimationEnd(Animation animation) {
                            closeEndMenuColor();
                            setNewColorDownload();
                        }
                    });
                    scrollMenuColor.startAnimation(a);
                } catch (Exception e) {
                }
                scrollMenuColor.setVisibility(View.INVISIBLE);
                layoutMain.removeView(scrollMenuColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (layoutNewMenuShadowColor != null)
                layoutMain.removeView(layoutNewMenuShadowColor);
            layoutNewMenuShadowColor = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Final cleanup after the close animation. Nulling scrollMenuColor forces the next open to
     * rebuild the list, so the highlight reflects the current DB_COLOR.
     */
    private void closeEndMenuColor() {
        try {
            if (scrollMenuColor != null) {
                layoutMain.removeView(scrollMenuColor);
            }
        } catch (Exception e) {
        }
        try {
            if (scrollMenuColor != null)
                scrollMenuColor.removeAllViews();
        } catch (Exception e) {
        }
        try {
            // The remaining steps each run in their own try block, so a failure in one does not
            // stop the rest.
            scrollMenuColor = null;
        } catch (Exception e) {
        }
        try {
            if (layoutNewMenuShadowColor != null)
                layoutMain.removeView(layoutNewMenuShadowColor);
            layoutNewMenuShadowColor = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Restarts loading for the newly chosen colour: back to page 0 with an empty turnRow. Any
     * exception from setLayout is ignored.
     */
    private void setNewColorDownload() {
        DB_PAGE = 0;
        turnRow = new ArrayList<String>();
        isChengeMode = false;
        try {
            setLayout();
        } catch (Exception ignored) {
        }
    }
    private void openDialogMenu() {
        try {
            // The single | evaluates both operands. Neither has side effects, so the result is the
            // same as with ||. If items are selected or view pages are open, the dialog for
            // nowPosition is shown; otherwise the general menu is shown.
            if ((iSelectedCounter > 0) | isOpenViewPages) {
                showDialogSmallPhoto(nowPosition);
            } else {
                DialogMenu myDialogMenu = new DialogMenu(ActivityPhotoSmall.this);
                myDialogMenu.show();
            }
        } catch (Throwable e) {
        }
    }
}
