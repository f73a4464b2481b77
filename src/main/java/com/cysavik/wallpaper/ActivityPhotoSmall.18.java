package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ActivityPhotoSmall extends Activity {

    private RelativeLayout layoutMain;

    DisplayMetrics dm;

    /**
     * An empty string means no color is chosen. Being static, the choice is shared by every
     * instance of this activity and outlives any single dialog.
     */
    public static String DB_COLOR = "";//gray, color, red, orange, yellow, green, cyan, blue, violet, white, black

    /**
     * This is an inner, not static, class because it reads the outer activity's dm for every size.
     * dm must be set before a DialogColor is constructed, or building the layout throws a
     * NullPointerException. The list is built once in the constructor, so the bold marker shows
     * DB_COLOR as it was at that moment.
     */
    public class DialogColor extends Dialog {
        Context context;

        private ScrollView scroll;

        private LinearLayout layout0;
        private LinearLayout layoutMain;

        /**
         * The same ids are used in DialogMenu. They only need to be unique within one dialog's
         * view tree.
         */
        private final int ID_SCROLL = 701;
        private final int ID_LAYOUT_SCROLL = 702;
        private final int ID_LAYOUT_0 = 703;

        private int TEXT_SIZE = 15;

        public DialogColor(Context context) {
            super(context);
            this.context = context;

            // requestWindowFeature has to be called before setContentView, so the window is set up
            // before the layout is built and attached.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(R.drawable.border_for_dialog);

            setLayoutMain();

            setContentView(layout0);
        }

        /**
         * Builds layout0, which holds a ScrollView, which holds layoutMain. Items go into
         * layoutMain so a long list scrolls inside the fixed-width dialog.
         */
        private void setLayoutMain() {
            //Полный обзор
            layout0 = new LinearLayout(context);
            layout0.setId(ID_LAYOUT_0);
            layout0.setOrientation(LinearLayout.VERTICAL);
            layout0.setGravity(Gravity.TOP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Dialog width is the screen width minus a tenth, using integer division. For example,
            // 1080 px gives 1080 - 108 = 972, and 1085 px gives 1085 - 108 = 977. The same value
            // is repeated for layoutMain and scroll below, so change all three together.
            lp.width = dm.widthPixels - dm.widthPixels / 10;
            layout0.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            layout0.setLayoutParams(lp);
            //главны лайаут контента
            layoutMain = new LinearLayout(context);
            layoutMain.setId(ID_LAYOUT_SCROLL);
            layoutMain.setOrientation(LinearLayout.VERTICAL);
            layoutMain.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams LP_SCROLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            LP_SCROLL.width = dm.widthPixels - dm.widthPixels / 10;
            layoutMain.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            layoutMain.setLayoutParams(LP_SCROLL);
            //ScrollView
            scroll = new ScrollView(context);
            scroll.setId(ID_SCROLL);
            LinearLayout.LayoutParams LP_SCROLL2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LP_SCROLL2.width = dm.widthPixels - dm.widthPixels / 10;
            scroll.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            scroll.setLayoutParams(LP_SCROLL2);
            scroll.addView(layoutMain);
            //установка позиций
            setDate();

            //добавляем контент
            if (scroll != null)
                layout0.addView(scroll);
        }

        private void setDate() {
            final TextView reset = newItemMenu(context.getString(R.string.dialogColorReset));
            reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // DB_COLOR is changed before setNewColorDownload runs, so anything reading it
                    // during that call sees the new choice. dismiss comes last. Every item below
                    // follows the same order.
                    DB_COLOR = "";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView WB = newItemMenu(context.getString(R.string.dialogColorWB));
            // Bold marks the currently chosen item. equals is called on DB_COLOR itself, so a null
            // value would throw here.
            if (DB_COLOR.equals("gray"))
                WB.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            WB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "gray";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView c = newItemMenu(context.getString(R.string.dialogColorColor));
            if (DB_COLOR.equals("color"))
                c.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "color";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView red = newItemMenu(context.getString(R.string.dialogColorRed));
            if (DB_COLOR.equals("red"))
                red.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            red.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "red";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView orange = newItemMenu(context.getString(R.string.dialogColorOrange));
            if (DB_COLOR.equals("orange"))
                orange.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            orange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "orange";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView yellow = newItemMenu(context.getString(R.string.dialogColorYellow));
            if (DB_COLOR.equals("yellow"))
                yellow.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            yellow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "yellow";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView green = newItemMenu(context.getString(R.string.dialogColorGreen));
            if (DB_COLOR.equals("green"))
                green.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "green";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView cyan = newItemMenu(context.getString(R.string.dialogColorCyan));
            if (DB_COLOR.equals("cyan"))
                cyan.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            cyan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "cyan";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView blue = newItemMenu(context.getString(R.string.dialogColorBlue));
            if (DB_COLOR.equals("blue"))
                blue.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            blue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "blue";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView violet = newItemMenu(context.getString(R.string.dialogColorViolet));
            if (DB_COLOR.equals("violet"))
                violet.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            violet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "violet";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView white = newItemMenu(context.getString(R.string.dialogColorWhite));
            if (DB_COLOR.equals("white"))
                white.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            white.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "white";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            TextView black = newItemMenu(context.getString(R.string.dialogColorBlack));
            if (DB_COLOR.equals("black"))
                black.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
            black.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_COLOR = "black";
                    setNewColorDownload();
                    DialogColor.this.dismiss();
                }
            });

            // Reset is offered only when a color is chosen. With DB_COLOR empty, the list starts
            // with the separator that follows.
            if(DB_COLOR.length()>0)
                layoutMain.addView(reset);
            layoutMain.addView(newSeparator());
            layoutMain.addView(WB);
            layoutMain.addView(newSeparator());
            layoutMain.addView(c);
            layoutMain.addView(newSeparator());
            layoutMain.addView(red);
            layoutMain.addView(newSeparator());
            layoutMain.addView(orange);
            layoutMain.addView(newSeparator());
            layoutMain.addView(yellow);
            layoutMain.addView(newSeparator());
            layoutMain.addView(green);
            layoutMain.addView(newSeparator());
            layoutMain.addView(cyan);
            layoutMain.addView(newSeparator());
            layoutMain.addView(blue);
            layoutMain.addView(newSeparator());
            layoutMain.addView(violet);
            layoutMain.addView(newSeparator());
            layoutMain.addView(white);
            layoutMain.addView(newSeparator());
            layoutMain.addView(black);
        }

        private TextView newItemMenu(String content) {
            TextView tmp = new TextView(context);
            tmp.setText(content);
            // setTextSize without a unit takes sp, so items are 18 sp.
            tmp.setTextSize(TEXT_SIZE + 3);
            tmp.setTextColor(Color.BLACK);
            tmp.setGravity(Gravity.CENTER);
            // The padding is in raw pixels and is not scaled for screen density.
            tmp.setPadding(5, 15, 5, 15);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The vertical margin is 1% of the longer screen side, so it stays the same after
            // rotation. For example, 1080x1920 gives 19 px in either orientation.
            int margin = dm.widthPixels / 100;
            if (dm.widthPixels < dm.heightPixels)
                margin = dm.heightPixels / 100;

            layoutParams.setMargins(0, margin, 0, margin);
            tmp.setLayoutParams(layoutParams);

            return tmp;
        }

        private LinearLayout newSeparator() {
            LinearLayout separatoir = new LinearLayout(context);
            separatoir.setBackgroundResource(R.drawable.border_for_spector);
            LinearLayout.LayoutParams lp_separtoir = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3);
            lp_separtoir.height = 3;
            separatoir.setLayoutParams(lp_separtoir);

            return separatoir;
        }
    }

    /**
     * Uses the same layout and sizing as DialogColor, with the same need for dm to be set before
     * construction.
     */
    public class DialogMenu extends Dialog {
        Context context;

        private ScrollView scroll;

        private LinearLayout layout0;
        private LinearLayout layoutMain;

        private final int ID_SCROLL = 701;
        private final int ID_LAYOUT_SCROLL = 702;
        private final int ID_LAYOUT_0 = 703;

        private int TEXT_SIZE = 15;

        public DialogMenu(Context context) {
            super(context);

            // updateSelect runs before this.context is assigned, so the context field is still
            // null during that call; anything that needs it must come after the assignment below.
            updateSelect();

            this.context = context;

            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(R.drawable.border_for_dialog);

            setLayoutMain();

            setContentView(layout0);
        }

        private void setLayoutMain() {
            //Полный обзор
            layout0 = new LinearLayout(context);
            layout0.setId(ID_LAYOUT_0);
            layout0.setOrientation(LinearLayout.VERTICAL);
            layout0.setGravity(Gravity.TOP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.width = dm.widthPixels - dm.widthPixels / 10;
            layout0.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            layout0.setLayoutParams(lp);
            //главны лайаут контента
            layoutMain = new LinearLayout(context);
            layoutMain.setId(ID_LAYOUT_SCROLL);
            layoutMain.setOrientation(LinearLayout.VERTICAL);
            layoutMain.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams LP_SCROLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            LP_SCROLL.width = dm.widthPixels - dm.widthPixels / 10;
            layoutMain.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            layoutMain.setLayoutParams(LP_SCROLL);
            //ScrollView
            scroll = new ScrollView(context);
            scroll.setId(ID_SCROLL);
            LinearLayout.LayoutParams LP_SCROLL2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LP_SCROLL2.width = dm.widthPixels - dm.widthPixels / 10;
            scroll.setMinimumWidth(dm.widthPixels - dm.widthPixels / 10);
            scroll.setLayoutParams(LP_SCROLL2);
            scroll.addView(layoutMain);
            //установка позиций
            setDate();

            //добавляем контент
            if (scroll != null)
                layout0.addView(scroll);
        }

    }
}
