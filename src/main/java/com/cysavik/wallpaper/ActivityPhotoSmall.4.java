package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActivityPhotoSmall extends Activity {

    public static int nowPosition = 0;

    private static boolean isOpenViewPages = false;
    private ViewPager viewPagerPhoto;
    private RelativeLayout layoutMain;
    public AdapterForPhotoSmall adapterForPhotoSmall;
    private GridView gvPhotoSmall;
    private RelativeLayout layoutRaz,layoutRazColor;
    public TouchImageView bigImage;
    private TextView txtInfoBigPhoto;

    private LinearLayout  layoutMenuTitle;
    private RelativeLayout layoutTitle;
    private ImageView imgBack;
    private TextView txtTitle;

    int iSizeMenu=100;int iSizeTextMenu=100;

    int iSize50 = 1;

    int iSelectedCounter;
    int iWidthMenu;
    double countPixelInMm;
    double mmWidth = 0.0;
    double mmHieght = 0.0;
    int iWidthRaz = 3;
    int iLayoutTitleID = -1;
    int iBackImageID = -1;

    public static String DB_NAME = "";
    public static String DB_TITLE = "";
    public static int I_COUNT_LENGTH_MENU_PRESET=0;

    public  static boolean isChengeMode = false;
    public static int gvFirstVisibleChengeMode = 0;
    private static int prefSizeCountImgOfScreen=0;

    private SharedPreferences preferences;

    private static boolean isNewBigPhoto=false;

    int iSize = 160;
    int iWidthGV = 100;
    int iWidthBigImg = 100,iHeightBigImg = 100,iSpaceGV = 10;
    DisplayMetrics dm;

    final int COLOR_FON_TITLE = Color.rgb(36, 173, 221);
    final int COLOR_TEXT = Color.rgb(80, 80, 80);
    final int COLOR_TEXT2 = Color.rgb(245, 245, 245);
    private void createUIPhotoSmall()
    {
        float fDPIFix;

        // correct the physical size when the reported xdpi differs strongly from densityDpi
        int iDifferent = (int)(dm.densityDpi*100/dm.xdpi) - 100;
        if(iDifferent<0) iDifferent=0-iDifferent;
        // When densityDpi and xdpi differ by more than 25%, xdpi is rescaled so the effective dpi
        // equals densityDpi. For example, densityDpi 480 and xdpi 320 give 150 - 100 = 50, so
        // fDPIFix = 1.5 and 320 * 1.5 = 480.
        if(iDifferent>25) fDPIFix = dm.densityDpi/dm.xdpi;
        else fDPIFix = 1.0f;
        // Converts pixels to millimetres as inches * 25.4. For example, 1080 px at an effective
        // 480 dpi gives 2.25 in, which is 57.15 mm.
        mmWidth = (dm.widthPixels*100/(dm.xdpi*fDPIFix)*254.0f / 1000.0f);
        mmHieght = (dm.heightPixels*100/(dm.ydpi*fDPIFix)*254.0f / 1000.0f);

        countPixelInMm = dm.widthPixels / mmWidth;
        int int_countMMx = 15;
        // Cells are taken as 15 mm wide, or 20 mm on screens wider than 100 mm. A 57.15 mm screen
        // fits 3 columns.
        if(mmWidth > 100) int_countMMx = 20;
        int countOfScreen = (int) (mmWidth/int_countMMx);
        prefSizeCountImgOfScreen = preferences.getInt ("prefSizeCountImgOfScreen", 4);
        // The stored column count wins. The default is 4, or 6 on screens wider than 100 mm, and
        // applies only when the key is absent.
        if(mmWidth > 100)  prefSizeCountImgOfScreen = preferences.getInt ("prefSizeCountImgOfScreen", 6);

        // A stored value of zero or below means the column count is derived from the physical
        // width.
        if(prefSizeCountImgOfScreen <= 0) prefSizeCountImgOfScreen = countOfScreen;


        // The title height comes from the shorter screen side: 1/9 of it, or 1/12 above 110 mm.
        // For example, 1080 px gives 120 px.
        int iTopHeitr = dm.widthPixels;
        if(dm.heightPixels < dm.widthPixels) iTopHeitr=dm.heightPixels;
        iTopMenuHiegth = iTopHeitr/9;
        if(mmWidth > 110) iTopMenuHiegth = iTopHeitr/12;


        iSize = getISize();

        // Integer division, so iSize below 100 gives 0, and with it zero padding on
        // txtInfoBigPhoto.
        iSize50 = iSize/100;
        iWidthMenu = (dm.widthPixels /2);


        // Menu rows are 9 mm tall, or 8 mm on screens 110 mm tall or less. At about 18.9 px/mm, 8
        // mm is 151 px, giving text of 75 - 18 = 57 px.
        if(mmHieght > 110) iSizeMenu = (int)((countPixelInMm)*9);
        else iSizeMenu = (int)((countPixelInMm)*8);
        iSizeTextMenu = (iSizeMenu/2) - (iSizeMenu/8);
        if(I_COUNT_LENGTH_MENU_PRESET>0){

            // The menu width is (preset length + 5) character widths, each 2/3 of the text size.
            // For example, 10 characters at 57 px give 15 * 38 = 570 px.
            iWidthMenu = (I_COUNT_LENGTH_MENU_PRESET+5)*(iSizeTextMenu*2/3);
        }

        // Must run after iTopMenuHiegth is set and before the grid rules below, which anchor to
        // layoutTitle's ID and iLayoutTitleID.
        setLayoutTitle();


        // Outside change mode the shared row list is dropped and rebuilt. In change mode it is
        // kept, so the grid shows the same rows again.
        if(ActivityPhotoSmallStatic.rowPhotoSmall!=null && isChengeMode == false){
            if(ActivityPhotoSmallStatic.rowPhotoSmall.size()>0){
                ActivityPhotoSmallStatic.rowPhotoSmall.clear();
            }
            ActivityPhotoSmallStatic.rowPhotoSmall = null;
            adapterForPhotoSmall = null;
        }

        if(ActivityPhotoSmallStatic.rowPhotoSmall==null){
            ActivityPhotoSmallStatic.rowPhotoSmall = new ArrayList<RowPhotoSmall>();


            // A new list never starts empty: it always holds one row tagged "nextPage".
            ActivityPhotoSmallStatic.rowPhotoSmall.add(new RowPhotoSmall("nextPage", "", "","", null,null,null));
        }

        adapterForPhotoSmall = new AdapterForPhotoSmall(this,ActivityPhotoSmallStatic.rowPhotoSmall);
        try{
        if(gvPhotoSmall != null) {
            try {
                if (gvPhotoSmall.getChildCount() > 0) {


                    for(int  i = 0; i < gvPhotoSmall.getChildCount();i++){
                        // Each child is emptied in its own try, so a child that is not a
                        // LinearLayout does not stop the rest from being cleared.
                        try {
                            View vv = gvPhotoSmall.getChildAt(i);
                            vv.destroyDrawingCache();
                            LinearLayout ll = (LinearLayout)gvPhotoSmall.getChildAt(i);
                            ll.removeAllViews();
                        }catch (Throwable th){}
                    }
                }
            } catch (Throwable e) {

            }
        }
        gvPhotoSmall = null;
        }catch (Throwable th){

        }
        gvPhotoSmall = new GridView(this);
        gvPhotoSmall.setId(getNextID());
        gvPhotoSmall.setVerticalSpacing(iSpaceGV);
        gvPhotoSmall.setHorizontalSpacing(iSpaceGV);
        gvPhotoSmall.setFastScrollEnabled(true);
        // The strong reference in adapterForPhotoSmall keeps the adapter reachable, so get()
        // returns it here.
        gvPhotoSmall.setAdapter(new WeakReference<ListAdapter>(adapterForPhotoSmall).get());
        gvPhotoSmall.setGravity(Gravity.CENTER);
        gvPhotoSmall.setNumColumns(prefSizeCountImgOfScreen);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iWidthGV, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, layoutTitle.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        layoutParams.setMargins(0, 0, 0, 0);
        gvPhotoSmall.setLayoutParams(layoutParams);
        gvPhotoSmall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try{
                    gvPhotoSmallOnItemClick(position);
                }catch(Throwable th){}
            }
        });
        gvPhotoSmall.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it.
                gvPhotoSmallOnItemLongClick(position);
                return true;
            }
        });
        gvPhotoSmall.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try{
                    gvPhotoSmallOnScroolStateChenge();
                }catch(Exception ex){}
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try{
                    gvPhotoSmallOnScrool(firstVisibleItem,visibleItemCount);
                }catch(Exception ex){}
            }
        });
        // Restores the scroll position only when rebuilding in change mode. Position 0 needs no
        // call.
        if(isChengeMode && gvFirstVisibleChengeMode > 0)
            gvPhotoSmall.setSelection(gvFirstVisibleChengeMode);

        try{
            iWidthBigImg = iWidthGV;
            iHeightBigImg = (dm.heightPixels/3);
            txtInfoBigPhoto = new TextView(this);
            txtInfoBigPhoto.setId(getNextID());
            txtInfoBigPhoto.setSingleLine();
            txtInfoBigPhoto.setHorizontallyScrolling(true);
            txtInfoBigPhoto.setHorizontalFadingEdgeEnabled(true);
            txtInfoBigPhoto.setEllipsize(TextUtils.TruncateAt.MARQUEE);


            // -1 repeats the marquee indefinitely. The marquee only scrolls while the view has
            // focus, hence the focus calls below.
            txtInfoBigPhoto.setMarqueeRepeatLimit(-1);
            txtInfoBigPhoto.setFocusable(true);
            txtInfoBigPhoto.setFocusableInTouchMode(true);
            txtInfoBigPhoto.requestFocus();
            // 28% of the title height, for example 120 px gives 33 px.
            txtInfoBigPhoto.setTextSize(TypedValue.COMPLEX_UNIT_PX,iTopMenuHiegth*28/100);
            txtInfoBigPhoto.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-BoldCondensed.ttf"));
            txtInfoBigPhoto.setTextColor(COLOR_TEXT);
            txtInfoBigPhoto.setPadding(iSize50,iSize50,iSize50,iSize50);
            txtInfoBigPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{setProperties(nowPosition);}catch (Throwable th){}
                }
            });

           bigImage = new TouchImageView(this);
            bigImage.setId(getNextID());
            bigImage.setMaxZoom(1.0f);
            if(dm.widthPixels <= dm.heightPixels){
                // portrait: big image on top, info text below it, grid below the text
                RelativeLayout.LayoutParams lpBigImage = new RelativeLayout.LayoutParams(iWidthGV, iHeightBigImg);

                lpBigImage.addRule(RelativeLayout.BELOW, layoutTitle.getId());
                lpBigImage.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if(iSpaceGV>0)lpBigImage.setMargins(0, iSpaceGV, 0, iSpaceGV);
                else lpBigImage.setMargins(0, iWidthGV/30, 0, iWidthGV/30);
                bigImage.setLayoutParams(lpBigImage);

                txtInfoBigPhoto.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams lpInfo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                lpInfo.addRule(RelativeLayout.BELOW, bigImage.getId());
                lpInfo.addRule(RelativeLayout.CENTER_HORIZONTAL);
                txtInfoBigPhoto.setLayoutParams(lpInfo);
                // This replaces the earlier BELOW-title rule, because a rule verb holds one
                // anchor. In portrait the grid therefore sits under the info text.
                layoutParams.addRule(RelativeLayout.BELOW, txtInfoBigPhoto.getId());
                gvPhotoSmall.setLayoutParams(layoutParams);

            }
            else{
                // landscape: grid on the left, draggable divider, big image on the right

                iWidthBigImg = dm.widthPixels - iWidthGV - iSpaceGV*2;
                iHeightBigImg = dm.heightPixels - iTopMenuHiegth;
                // The divider is 1/25 of the shorter side, with a minimum of 10 px. For example,
                // 1080 px gives 43 px.
                iWidthRaz = (int)(dm.widthPixels /25);
                if(dm.heightPixels < dm.widthPixels) iWidthRaz = (int)(dm.heightPixels /25);
                if(iWidthRaz<10) iWidthRaz= 10;


                layoutRaz = new RelativeLayout(this);
                layoutRaz.setId(getNextID());
                RelativeLayout.LayoutParams layoutRL = new RelativeLayout.LayoutParams(iWidthRaz,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutRL.addRule(RelativeLayout.RIGHT_OF, gvPhotoSmall.getId());
                layoutRL.addRule(RelativeLayout.BELOW, iLayoutTitleID);
                layoutRL.setMargins(iWidthRaz/10, iSpaceGV*2, iWidthRaz/4, iSpaceGV*2);
                layoutRaz.setLayoutParams(layoutRL);
                layoutRaz.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        try {
                            int x = (int) event.getRawX();
                            if(event.getAction()==MotionEvent.ACTION_UP){
                                layoutRazColor.setBackgroundColor(Color.rgb(50, 50, 50));
                                // Releasing in the rightmost fifth snaps the divider to the right
                                // edge minus 2/3 of its width. On a 1920 px screen with a 43 px
                                // divider, x >= 1536 snaps to 1920 - 28 = 1892.
                                if(dm.widthPixels - (dm.widthPixels/5) <= x)
                                    setNewRazWidth(dm.widthPixels - ((iWidthRaz / 3 * 2)));
                            }else if(event.getAction()==MotionEvent.ACTION_DOWN){
                                layoutRazColor.setBackgroundColor(Color.BLUE);
                                setNewRazWidth(x);
                            }
                            else if(event.getAction()==MotionEvent.ACTION_MOVE) setNewRazWidth(x);

                        }catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) { }
                        // Returning true keeps this view receiving the MOVE and UP events of the
                        // drag.
                        return true;

                    }
                });
                layoutRazColor = new RelativeLayout(this);
                layoutRazColor.setBackgroundColor(Color.rgb(50, 50, 50));
                RelativeLayout.LayoutParams lpRazColor = new RelativeLayout.LayoutParams(iWidthRaz/2, RelativeLayout.LayoutParams.MATCH_PARENT);
                lpRazColor.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutRazColor.setMinimumWidth(iWidthRaz/3);
                layoutRazColor.setLayoutParams(lpRazColor);
                try{layoutRaz.addView(layoutRazColor);}catch(Exception ex){}


                try{layoutMain.addView(layoutRaz);}catch(Exception ex){}


                txtInfoBigPhoto.setBackgroundColor(Color.argb(150, 220, 220, 220));
                txtInfoBigPhoto.setGravity(Gravity.CENTER);
                // The right pane takes the screen width minus the grid, its spacing, the divider
                // and the divider's right margin. The big image below uses the same width.
                RelativeLayout.LayoutParams lpInfo = new RelativeLayout.LayoutParams(dm.widthPixels - iWidthGV - iSpaceGV*2 - iWidthRaz - iWidthRaz/4,RelativeLayout.LayoutParams.WRAP_CONTENT);
                lpInfo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lpInfo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lpInfo.addRule(RelativeLayout.RIGHT_OF, layoutRaz.getId());

                txtInfoBigPhoto.setLayoutParams(lpInfo);

                RelativeLayout.LayoutParams lpBigImage = new RelativeLayout.LayoutParams(dm.widthPixels - iWidthGV - iSpaceGV*2 - iWidthRaz - iWidthRaz/4, RelativeLayout.LayoutParams.MATCH_PARENT);
                lpBigImage.addRule(RelativeLayout.BELOW, iLayoutTitleID);
                lpBigImage.addRule(RelativeLayout.RIGHT_OF, layoutRaz.getId());
                lpBigImage.addRule(RelativeLayout.CENTER_VERTICAL);
                lpBigImage.setMargins(0, iSpaceGV, 0, iSpaceGV);
                bigImage.setLayoutParams(lpBigImage);

                RelativeLayout.LayoutParams lpGrid = new RelativeLayout.LayoutParams(iWidthGV, RelativeLayout.LayoutParams.MATCH_PARENT);
                lpGrid.addRule(RelativeLayout.BELOW, iLayoutTitleID);
                lpGrid.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                gvPhotoSmall.setLayoutParams(lpGrid);


            }


            bigImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try{
                        openPhotoBig(nowPosition);
                    }catch(Throwable th){}
                }
            });
            bigImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDialogSmallPhoto(nowPosition);
                    return false;

                }
            });
            // The final zoom limit is 3x.
            bigImage.setMaxZoom(3.0f);
            try{layoutMain.addView(bigImage);}catch(Exception ex){}

            try{layoutMain.addView(txtInfoBigPhoto);}catch(Exception ex){}

        }catch(Throwable th){}
        try{layoutMain.addView(gvPhotoSmall);}catch(Exception ex){}

        // A tap on the background closes all three menus.
        layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    closeMenu();
                    closeMenuColor();
                    closeMenuSort();
                }catch(Throwable th){}
            }
        });


        // A fresh build shows the first photo and loads the grid. Change mode redraws the photo at
        // the kept nowPosition.
        if(isChengeMode == false){
            nowPosition = 0;
            isNewBigPhoto = false;
            loadSmallPhoto();

        }
        else{

            setNewBigPhoto(nowPosition);
        }

        // Reopens the full-size pager if it was open before the rebuild and no pager exists yet.
        if(isOpenViewPages && viewPagerPhoto == null) openPhotoBig(nowPosition);
    }


    /**
     * Placeholder only: createUIPhotoSmall assigns the real height before setLayoutTitle reads it.
     */
    int iTopMenuHiegth = 10;

    private void setLayoutTitle(){
        try {
            try {
                // Removes any previous title bar, so repeated builds do not stack title bars in
                // layoutMain.
                if (layoutTitle != null) {
                    layoutMain.removeView(layoutTitle);
                    layoutTitle.removeAllViews();
                    layoutTitle = null;
                }
            } catch (Exception e2) {
            }
            layoutMenuTitle = new LinearLayout(this);
            layoutMenuTitle.setId(getNextID());
            layoutMenuTitle.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams lpADMenuTitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iTopMenuHiegth);
            lpADMenuTitle.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lpADMenuTitle.addRule(RelativeLayout.CENTER_VERTICAL);

            layoutMenuTitle.setLayoutParams(lpADMenuTitle);


            setImageTopMain();

            layoutTitle = new RelativeLayout(this);
            // The ID is kept in a field because the landscape divider, grid and image rules anchor
            // to it.
            iLayoutTitleID = getNextID();
            layoutTitle.setId(iLayoutTitleID);
            layoutTitle.setMinimumHeight(iTopMenuHiegth);

            layoutTitle.setBackgroundColor(COLOR_FON_TITLE);


            RelativeLayout.LayoutParams lpO = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    iTopMenuHiegth );
            // -1 is RelativeLayout.TRUE for verbs that take no anchor.
            lpO.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            layoutTitle.setLayoutParams(lpO);


            layoutTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With items selected, a title tap opens the dialog menu; otherwise it opens
                    // the list menu.
                    if(iSelectedCounter > 0)openDialogMenu();
                    else{
                        createLVMenu();

                    }
                }
            });

            imgBack = new ImageView(this);
            iBackImageID = getNextID();
            imgBack.setId(iBackImageID);
            imgBack.setImageResource(R.drawable.zoom_left);

            RelativeLayout.LayoutParams lpImageBack = new RelativeLayout.LayoutParams(iTopMenuHiegth/2, iTopMenuHiegth/2);
            lpImageBack.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            lpImageBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            lpImageBack.setMargins(0, 0, 0, 0);

            imgBack.setPadding(iTopMenuHiegth/12, iTopMenuHiegth/12, 0, iTopMenuHiegth/12);
            imgBack.setLayoutParams(lpImageBack);


            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The back arrow routes through onKeyUp with a null event, so that handler
                    // must tolerate a null KeyEvent.
                    try{onKeyUp(KeyEvent.KEYCODE_BACK, null);}catch(Throwable th){}
                }
            });

            txtTitle = new TextView(this);
            txtTitle.setId(getNextID());
            txtTitle.setSingleLine(true);
            txtTitle.setText(DB_NAME);
            // A non-empty DB_TITLE replaces DB_NAME as the shown title.
            if(DB_TITLE != null && DB_TITLE.length()>0)  txtTitle.setText(DB_TITLE);
            txtTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // The text is 3/8 of the title height, for example 120 px gives 60 - 15 = 45 px.
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (iTopMenuHiegth /2) - (iTopMenuHiegth /8));
            txtTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-BoldCondensed.ttf"));
            txtTitle.setTextColor(COLOR_TEXT2);

            RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);


            lpTitle.setMargins(iTopMenuHiegth /7, 0, 0, 0);
            lpTitle.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            lpTitle.addRule(RelativeLayout.RIGHT_OF, imgBack.getId());
            // LEFT_OF needs layoutMenuTitle's ID, so that view must exist before this rule is
            // added.
            lpTitle.addRule(RelativeLayout.LEFT_OF, layoutMenuTitle.getId());
            txtTitle.setLayoutParams(lpTitle);

            try {
                // Cleared first so a child can never be added twice.
                layoutTitle.removeAllViews();
            } catch (Exception e) {
            }

            try {
                layoutTitle.addView(layoutMenuTitle);
            } catch (Exception e1) {
            }
            try {
                layoutTitle.addView(imgBack);
            } catch (Exception e1) {
            }

            try {
                layoutTitle.addView(txtTitle);
            } catch (Exception e1) {
            }

            try {
                layoutMain.addView(layoutTitle);
            } catch (Exception e1) {
            }
        }catch (Throwable th){}
    }
}
