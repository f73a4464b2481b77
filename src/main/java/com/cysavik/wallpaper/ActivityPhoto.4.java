package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.lang.ref.WeakReference;

/**
 * Full-size photo viewer: a pager of photos with a thumbnail gallery and a bottom action bar, all
 * sized from screen metrics at runtime.
 */
public class ActivityPhoto extends Activity {
    ViewPager viewPagerPhoto;
    public AdapterForMultiPhoto adapterForPhoto;

    ListView galleryLV;
    /**
     * These defaults are equal, so until they are set the gallery is built as the vertical list.
     */
    public static int DISPLAY_HEIGHT = 1000;
    public static int DISPLAY_WIDTH = 1000;
    ImageView imgFavorite;
    private boolean isOpenProperties = false;
    int xPropertiesRunOpen = 0;
    public static int DB_POSITION;
    // source of current data items
    public static String DB_DOMEN = "";

    private DisplayMetrics dm;
    public RelativeLayout layoutMain;
    private RelativeLayout layoutBottomPanel;
    private RelativeLayout layoutGalleryPanel;
    boolean isWidthBig = false;
    TextView txtInfoBigPhoto;
    private LinearLayout layoutAds;
    private Gallery gallery;
    private boolean isShowBottomPanel = false;
    public AdapterForGallary adapterForGallary;

    /**
     * create the bottom panel with the action buttons and the info text above it
     */
    private void createBottomPanel() {
        try {
            isShowBottomPanel = true;
            final Context context = new WeakReference<>(ActivityPhoto.this).get();

            int size1 = 0;

            // screen width in inches (integer), then in mm
            int sizeWidthMM = (dm.widthPixels) / dm.densityDpi;
            // The integer division drops the fraction of an inch, so sizeWidthMM2 is always a
            // whole number of inches times 25.4 (0, 25.4, 50.8, 76.2, 101.6, 127, 152.4 ...). The
            // thresholds below therefore mean: more than 70 is at least 3 inches, more than 100 is
            // at least 4, and under 150 is at most 5. A width under one inch gives 0 here.
            double sizeWidthMM2 = (double) sizeWidthMM * 25.4;

            // pixels per mm
            double k = (double) (dm.widthPixels) / (sizeWidthMM2);

            int marginLR = 0;

            if (sizeWidthMM2 > 100) {
                size1 = (int) ((double) 13 * k);
            } else {
                // size of one icon on screen
                size1 = (int) ((double) 11 * k);
            }

            isWidthBig = false;
            if (sizeWidthMM2 > 70) {
                isWidthBig = true;
            }

            // Phone layout: five icons, each with a left and a right margin, so the spare width is
            // split ten ways. In the 1080 px example, 11 * 21.26 gives 233, and 233 * 5 exceeds
            // 1080. So size1 becomes 180 and marginLR becomes (1080 - 900) / 10 = 18.
            if (size1 * 5 > dm.widthPixels) {
                // too big for 5 items -> set by default
                size1 = dm.widthPixels / 6;
                marginLR = (dm.widthPixels - size1 * 5) / 10;
            } else {
                // spare space is split into left and right margins
                marginLR = (dm.widthPixels - size1 * 5) / 10;
            }

            // big tab
            if (isWidthBig) {
                // Tablet layout: eight icons and sixteen margins, computed after the phone values
                // and overriding marginLR. For example, 2560 px at 320 dpi is 203.2 mm, so k is
                // about 12.6 and size1 is 163. That gives marginLR = (2560 - 1304) / 16 = 78.
                if (size1 * 8 > dm.widthPixels) {
                    // too big for 8 items -> set by default
                    size1 = dm.widthPixels / 9;
                    marginLR = (dm.widthPixels - size1 * 8) / 16;
                } else {
                    // spare space is split into left and right margins
                    marginLR = (dm.widthPixels - size1 * 8) / 16;
                }
            }

            // The panel is one ninth taller than an icon, for example 163 * 10 / 9 = 181. It is
            // recomputed after the landscape shrink so it keeps the same ratio.
            int sizePanel = size1 * 10 / 9;

            // Landscape screens of at most 5 inches get icons at 70% size, and margins are
            // recomputed with the same five- and eight-icon split.
            if ((dm.widthPixels > dm.heightPixels) && (sizeWidthMM2) < 150) {
                // make smaller for small screens (landscape)
                size1 = size1 * 7 / 10;
                marginLR = (dm.widthPixels - size1 * 5) / 10;

                if (isWidthBig) {
                    marginLR = (dm.widthPixels - size1 * 8) / 16;
                }
                sizePanel = size1 * 10 / 9;
            }

            // "More"
            ImageView imageViewMore = new ImageView(new WeakReference<>(ActivityPhoto.this).get());
            imageViewMore.setId(getNextID());
            imageViewMore.setImageResource(R.drawable.butt_more);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    size1, size1);
            // -1 is the value of RelativeLayout.TRUE, which turns a verb rule on.
            p.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            p.width = size1;
            p.height = size1;
            p.setMargins(marginLR, 0, marginLR, 0);
            imageViewMore.setLayoutParams(p);
            imageViewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        new DialogMenu(context)
                                .show();
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }
                }
            });
            // "Set as wallpaper"
            ImageView imageViewIcon = new ImageView(new WeakReference<>(ActivityPhoto.this).get());
            imageViewIcon.setId(getNextID());
            imageViewIcon.setImageResource(R.drawable.butt_icon);
            RelativeLayout.LayoutParams rIcon = new RelativeLayout.LayoutParams(
                    size1, size1);
            rIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            rIcon.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            rIcon.width = size1;
            rIcon.height = size1;
            rIcon.setMargins(marginLR, 0, marginLR, 0);
            imageViewIcon.setLayoutParams(rIcon);
            imageViewIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setWallpaperQuery(viewPagerPhoto.getCurrentItem());
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }
                }
            });
            // "Save As"
            ImageView imageViewSave = new ImageView(new WeakReference<>(ActivityPhoto.this).get());
            imageViewSave.setId(getNextID());
            imageViewSave.setImageResource(R.drawable.butt_save);
            RelativeLayout.LayoutParams rSave = new RelativeLayout.LayoutParams(
                    size1, size1);
            rSave.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            rSave.addRule(RelativeLayout.RIGHT_OF, imageViewIcon.getId());
            rSave.width = size1;
            rSave.height = size1;
            imageViewSave.setLayoutParams(rSave);
            // Margins set after setLayoutParams still apply, because rSave is the same object the
            // view holds and the view is not attached yet. rSave is also reused for Delete further
            // down.
            rSave.setMargins(marginLR, 0, marginLR, 0);
            imageViewSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setSave(viewPagerPhoto.getCurrentItem());
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }
                }
            });
            // "Share"
            ImageView imageViewShare = new ImageView(new WeakReference<>(ActivityPhoto.this).get());
            imageViewShare.setId(getNextID());
            imageViewShare.setImageResource(R.drawable.butt_share);
            RelativeLayout.LayoutParams rIconShare = new RelativeLayout.LayoutParams(
                    size1, size1);
            rIconShare.addRule(RelativeLayout.RIGHT_OF, imageViewSave.getId());
            rIconShare.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            rIconShare.width = size1;
            rIconShare.height = size1;
            rIconShare.setMargins(marginLR, 0, marginLR, 0);
            imageViewShare.setLayoutParams(rIconShare);
            imageViewShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setShare(viewPagerPhoto.getCurrentItem());
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }
                }
            });
            // "Favorite"
            imgFavorite = new ImageView(new WeakReference<>(ActivityPhoto.this).get());
            imgFavorite.setId(getNextID());
            testFavorite(viewPagerPhoto.getCurrentItem());

            RelativeLayout.LayoutParams rIconFavorite = new RelativeLayout.LayoutParams(
                    size1, size1);
            rIconFavorite.addRule(RelativeLayout.RIGHT_OF, imageViewShare.getId());
            rIconFavorite.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            rIconFavorite.width = size1;
            rIconFavorite.height = size1;
            rIconFavorite.setMargins(marginLR, 0, marginLR, 0);
            imgFavorite.setLayoutParams(rIconFavorite);
            imgFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setFavorite(viewPagerPhoto.getCurrentItem());
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }
                }
            });
            // Slide show
            ImageView imageViewSlideshow = new ImageView(new WeakReference<>(ActivityPhoto.this).get());
            imageViewSlideshow.setId(getNextID());
            imageViewSlideshow.setImageResource(R.drawable.butt_play);
            RelativeLayout.LayoutParams rSlideshow = new RelativeLayout.LayoutParams(
                    size1, size1);
            rSlideshow.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            rSlideshow.addRule(RelativeLayout.RIGHT_OF, imgFavorite.getId());
            rSlideshow.width = size1;
            rSlideshow.height = size1;
            rSlideshow.setMargins(marginLR, 0, marginLR, 0);
            imageViewSlideshow.setLayoutParams(rSlideshow);
            imageViewSlideshow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setSlideShow(context, viewPagerPhoto.getCurrentItem());
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }
                }
            });
            // Removal
            ImageView imageViewDel = new ImageView(new WeakReference<>(ActivityPhoto.this).get());
            imageViewDel.setId(getNextID());
            imageViewDel.setImageResource(R.drawable.butt_delete);
            RelativeLayout.LayoutParams rDel = new RelativeLayout.LayoutParams(
                    size1, size1);
            rDel.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            rDel.addRule(RelativeLayout.RIGHT_OF, imageViewSlideshow.getId());
            rDel.width = size1;
            rDel.height = size1;
            rDel.setMargins(marginLR, 0, marginLR, 0);
            imageViewDel.setLayoutParams(rDel);
            imageViewDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setDelete(viewPagerPhoto.getCurrentItem());
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }
                }
            });
            // other sizes
            ImageView imageViewOtherSize = new ImageView(new WeakReference<>(ActivityPhoto.this).get());
            imageViewOtherSize.setId(getNextID());
            imageViewOtherSize.setImageResource(R.drawable.butt_other_size);
            RelativeLayout.LayoutParams rOtherSize = new RelativeLayout.LayoutParams(
                    size1, size1);
            rOtherSize.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            rOtherSize.addRule(RelativeLayout.RIGHT_OF, imageViewDel.getId());
            rOtherSize.width = size1;
            rOtherSize.height = size1;
            rOtherSize.setMargins(marginLR, 0, marginLR, 0);
            imageViewOtherSize.setLayoutParams(rOtherSize);
            imageViewOtherSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog opens only when this photo has at least one other size. A
                        // position outside the list throws and is swallowed.
                        if (ActivityPhotoSmallStatic.rowPhotoSmall.get(viewPagerPhoto.getCurrentItem()).getOtherSize()
                                .size() > 0) {
                            newDialogOtherSize(context);
                        }
                    } catch (Exception e) {
                    } catch (OutOfMemoryError error) {
                    }
                }
            });
            // Refresh
            ImageView imageViewRefresh = new ImageView(new WeakReference<>(ActivityPhoto.this).get());
            imageViewRefresh.setId(getNextID());
            imageViewRefresh.setImageResource(R.drawable.butt_reload);
            RelativeLayout.LayoutParams rRefresh = new RelativeLayout.LayoutParams(
                    size1, size1);
            rRefresh.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            // Refresh sits in the same slot as Other sizes, RIGHT_OF Delete. Only one of the two
            // is ever added, as chosen below.
            rRefresh.addRule(RelativeLayout.RIGHT_OF, imageViewDel.getId());
            rRefresh.width = size1;
            rRefresh.height = size1;
            rRefresh.setMargins(marginLR, 0, marginLR, 0);
            imageViewRefresh.setLayoutParams(rRefresh);
            imageViewRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setRefresh(viewPagerPhoto.getCurrentItem());
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }
                }
            });
            // Bottom panel
            layoutBottomPanel = new RelativeLayout(
                    new WeakReference<>(ActivityPhoto.this).get());
            layoutBottomPanel.setId(getNextID());
            layoutBottomPanel.setBackgroundColor(Color.argb(100, 230, 230, 230));
            RelativeLayout.LayoutParams lpPanel = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, sizePanel);
            lpPanel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            layoutBottomPanel.setLayoutParams(lpPanel);
            // Text view info for BIG photo
            try {

                // The text view is created once and reused, so its id stays stable. Each call
                // re-applies its style and params, then removes and re-adds it.
                if (txtInfoBigPhoto == null) {
                    txtInfoBigPhoto = new TextView(ActivityPhoto.this);
                    txtInfoBigPhoto.setId(getNextID());
                }
                txtInfoBigPhoto.setSingleLine();
                txtInfoBigPhoto.setHorizontallyScrolling(true);
                txtInfoBigPhoto.setHorizontalFadingEdgeEnabled(true);
                txtInfoBigPhoto.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // -1 makes the marquee repeat without limit.
                txtInfoBigPhoto.setMarqueeRepeatLimit(-1);
                txtInfoBigPhoto.setFocusable(true);
                txtInfoBigPhoto.setFocusableInTouchMode(true);
                // A marquee only scrolls while the view is selected or focused, which is why it is
                // made focusable and given focus.
                txtInfoBigPhoto.requestFocus();

                // Text height is 20% of an icon, for example 163 * 20 / 100 = 32 px.
                txtInfoBigPhoto.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (size1 * 20 / 100));
                Typeface tf = Typeface.createFromAsset(getAssets(), "Roboto-BoldCondensed.ttf");
                txtInfoBigPhoto.setTypeface(tf);
                txtInfoBigPhoto.setTextColor(Color.WHITE);

                txtInfoBigPhoto.setGravity(Gravity.CENTER);

                RelativeLayout.LayoutParams rContactInfo = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                rContactInfo.addRule(RelativeLayout.ABOVE, layoutBottomPanel.getId());
                rContactInfo.addRule(RelativeLayout.CENTER_HORIZONTAL);
                txtInfoBigPhoto.setLayoutParams(rContactInfo);

                if (isWidthBig) {
                    // tablet mode
                    txtInfoBigPhoto.setBackgroundColor(Color.argb(90, 30, 30, 30));

                    if (galleryLV != null) {
                        // This is added after setLayoutParams, but it is the same params object,
                        // and the view is only attached further down.
                        rContactInfo.addRule(RelativeLayout.RIGHT_OF, galleryLV.getId());
                    }

                } else {
                    // MOBILE MODE
                    txtInfoBigPhoto.setBackgroundColor(Color.argb(100, 230, 230, 230));
                }
                txtInfoBigPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            if (!isOpenProperties) {
                                // open properties

                                xPropertiesRunOpen = dm.widthPixels;

                                {
                                    setOpenPropertiesRun();
                                }

                            } else {
                                // close properties
                                setClosePropertiesRun();
                            }

                        } catch (Throwable e) {
                        }
                    }
                });

                // Delete all existing
                try {
                    layoutMain.removeView(txtInfoBigPhoto);
                } catch (Throwable e) {
                }
                // Add a context
                layoutMain.addView(txtInfoBigPhoto);

            } catch (Throwable e) {
            }

            layoutBottomPanel.removeAllViews();

            // smartphones
            if ((!isWidthBig) && (DB_DOMEN
                    .equals(getString(R.string.presetSystemLocale)))) {
                // "Delete" takes the place of "Save"
                imageViewDel.setId(imageViewSave.getId());
                // Delete takes Save's id and reuses Save's params. Share is placed RIGHT_OF that
                // id, so it follows Delete instead. This only works because Save is then not added
                // to the panel.
                imageViewDel.setLayoutParams(rSave);// the same rule
            }

            // The number of buttons added must match the counts used for sizing above. Phones get
            // five: More, wallpaper, Save or Delete, Share and Favorite. Tablets add Slideshow,
            // Delete and one of Refresh or Other sizes, for eight. More is pinned to the right
            // edge; the rest chain left to right through RIGHT_OF.
            layoutBottomPanel.addView(imageViewMore);
            layoutBottomPanel.addView(imageViewIcon);
            // smartphones
            if ((!isWidthBig) && (DB_DOMEN
                    .equals(getString(R.string.presetSystemLocale)))) {
                layoutBottomPanel.addView(imageViewDel);
            } else {
                layoutBottomPanel.addView(imageViewSave);
            }

            layoutBottomPanel.addView(imageViewShare);
            layoutBottomPanel.addView(imgFavorite);
            if (isWidthBig) {
                layoutBottomPanel.setBackgroundColor(Color.rgb(50, 50, 50));

                layoutBottomPanel.addView(imageViewSlideshow);
                // only tablet mode
                layoutBottomPanel.addView(imageViewDel);

                // The single | evaluates both equals calls, but the result is the same as with ||.
                if (DB_DOMEN.equals(getString(R.string.presetSystemLocale))
                        || DB_DOMEN.equals(getString(R.string.presetSystemFavorite)) | DB_DOMEN
                        .equals(getString(R.string.presetSystemPopulare))) {
                    layoutBottomPanel.addView(imageViewRefresh);
                } else {
                    layoutBottomPanel.addView(imageViewOtherSize);
                }
            }
            // Delete all existing
            try {
                // The bottom panel is a new object on every call, so this remove finds nothing.
                // The new panel is added last and drawn over earlier children.
                layoutMain.removeView(layoutBottomPanel);
            } catch (Throwable e) {
            }
            layoutMain.addView(layoutBottomPanel);
        } catch (OutOfMemoryError error) {

        } catch (Exception e) {
        }
    }

    /**
     * Initialize gallery
     */
    private void createGalleryPanel() {
        try {

            // Equal sides, including the untouched 1000 x 1000 defaults, take the vertical list.
            if (DISPLAY_WIDTH < DISPLAY_HEIGHT) {
                // portrait: horizontal gallery strip
                createGalleryPanelHorizontal();
            } else {
                // landscape: vertical list
                createGalleryPanelVertical();
            }

        } catch (Exception | Error error) {
        }
    }

    /**
     * gallery as a vertical list on the left side
     */
    private void createGalleryPanelVertical() {
        try {

            // Params are built only when the list is first created. Later calls keep the first
            // width and rules.
            if (galleryLV == null) {

                galleryLV = new ListView(ActivityPhoto.this);
                galleryLV.setId(getNextID());
                // Width is one eighth of DISPLAY_WIDTH, for example 240 px on a 1920 px display.
                // The adapter gets the same value as its item size.
                RelativeLayout.LayoutParams r1 = new RelativeLayout.LayoutParams(
                        DISPLAY_WIDTH / 8,// width
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // Dock on the left side of the screen
                r1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                // screen width in mm
                int sizeWidthMM = (dm.widthPixels) / dm.densityDpi;
                double sizeWidthMM2 = (double) sizeWidthMM * 25.4;
                // wide screens: below the ads
                if (sizeWidthMM2 > 100) {
                    r1.addRule(RelativeLayout.BELOW, layoutAds.getId());
                }
                // Free space at the bottom
                r1.addRule(RelativeLayout.ABOVE, layoutBottomPanel.getId());
                // A transparent cache hint keeps the list from painting a solid colour behind rows
                // while scrolling over the photo.
                galleryLV.setCacheColorHint(0);
                galleryLV.setLayoutParams(r1);
            }

            if (adapterForGallary == null) {
                adapterForGallary = new AdapterForGallary(
                        new WeakReference<>(ActivityPhoto.this).get(),
                        ActivityPhotoSmallStatic.rowPhotoSmall, DISPLAY_WIDTH / 8, false);
            }

            galleryLV.setAdapter(adapterForGallary);
            galleryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // DB_POSITION is static and shared by every instance of this activity.
                    DB_POSITION = position;// Static

                    try {
                        viewPagerPhoto.setCurrentItem(position);
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }

                    try {
                        openBottomPanel();
                    } catch (Exception e) {
                    }

                    testUpdatePhotoSmall();
                }
            });
            galleryLV.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        openBottomPanel();
                    } catch (Exception e) {
                    }

                    // Returning false leaves the event to the list, so scrolling and item clicks
                    // still work.
                    return false;
                }
            });
            galleryLV.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // nothing is done when the scroll stops
                    try {
                        if (scrollState == 0) {
                            if (adapterForPhoto != null) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            try {
                galleryLV.setSelection(viewPagerPhoto.getCurrentItem());
            } catch (Exception | Error error) {
            }
            // Delete all existing
            try {
                // Removing first lets this method run again. addView of a view that already has a
                // parent throws, and removeView of a view that is not a child does nothing.
                layoutMain.removeView(galleryLV);
            } catch (Exception e) {
            }
            // Add a context
            try {
                layoutMain.addView(galleryLV);
            } catch (Exception e) {
            }

            // and fit the photo viewpager to the right of the list
            RelativeLayout.LayoutParams rViewPagerPhoto = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rViewPagerPhoto.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            rViewPagerPhoto.addRule(RelativeLayout.ABOVE, layoutBottomPanel.getId());
            rViewPagerPhoto.addRule(RelativeLayout.RIGHT_OF, galleryLV.getId());
            viewPagerPhoto.setLayoutParams(rViewPagerPhoto);

        } catch (Exception | Error error) {

        }
    }

    /**
     * gallery must be horizontal
     */
    private void createGalleryPanelHorizontal() {
        // The horizontal gallery also marks the bottom panel as shown.
        isShowBottomPanel = true;

        int sizeWidthMM = (dm.widthPixels) / dm.densityDpi;
        double sizeWidthMM2 = (double) sizeWidthMM * 25.4;
        int k = 10;

        // number of items on screen
        if (sizeWidthMM2 > 100) {
            // tablet
            k = 12;
        } else {
            // smartphone
            k = 10;
        }

        // This equals k times the pixels per mm, which is the pixel length of k mm, not a count of
        // items. In the 1080 px example it is 1080 / (50.8 / 10) = 212 px. The value is both the
        // gallery height and the item size passed to the adapter.
        int sizeElementGalleryAll = (int) ((double) (dm.widthPixels) / ((double) sizeWidthMM2 / (double) k));

        try {
            // Unlike the vertical list, the adapter here is rebuilt on every call.
            adapterForGallary = new AdapterForGallary(
                    new WeakReference<>(ActivityPhoto.this).get(),
                    ActivityPhotoSmallStatic.rowPhotoSmall, sizeElementGalleryAll, true);

            // The gallery and its params are created only once. Later calls keep the first height
            // even if sizeElementGalleryAll changes.
            if (gallery == null) {
                // Gallery
                gallery = new Gallery(new WeakReference<>(this).get());
                gallery.setId(getNextID());
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, // width
                        sizeElementGalleryAll); // height
                rp.addRule(RelativeLayout.CENTER_IN_PARENT);
                gallery.setLayoutParams(rp);
            }

            gallery.setAdapter(adapterForGallary);
            // Selection is set before the listeners are attached, so it does not trigger the click
            // handler.
            gallery.setSelection(viewPagerPhoto.getCurrentItem());

            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DB_POSITION = position;// Static

                    try {
                        viewPagerPhoto.setCurrentItem(position);
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }

                    try {
                        // scroll the cursor to position
                        gallery.setSelection(position);
                    } catch (OutOfMemoryError error) {
                    } catch (Exception e) {
                    }

                    try {
                        openBottomPanel();
                    } catch (Exception e) {
                    }

                    testUpdatePhotoSmall();
                }
            });

            gallery.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        openBottomPanel();
                    } catch (Exception e) {
                    }
                    // Returning false leaves the event to the gallery, so flinging and item clicks
                    // still work.
                    return false;
                }
            });

            gallery.setSpacing(0);

        } catch (OutOfMemoryError error) {
        } catch (Exception e) {
        }

        layoutGalleryPanel = new RelativeLayout(new WeakReference<>(this).get());
        layoutGalleryPanel.setId(getNextID());
        RelativeLayout.LayoutParams rpLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,// width
                sizeElementGalleryAll); // height
        // layoutAds must already exist. A null here is thrown out of this method and ends in the
        // catch of createGalleryPanel.
        rpLayout.addRule(RelativeLayout.BELOW, layoutAds.getId());
        layoutGalleryPanel.setLayoutParams(rpLayout);

        try {
            // Delete all existing
            layoutGalleryPanel.removeView(gallery);
            // Add a context
            layoutGalleryPanel.addView(gallery);

            // Delete all existing
            layoutMain.removeView(layoutGalleryPanel);
            // Add a context
            layoutMain.addView(layoutGalleryPanel);

        } catch (OutOfMemoryError error) {
        } catch (Exception e) {
        }
    }

    /**
     * Split the file name into name and extension and ask for the new name
     */
    private void setRename(final int position) {
        try {
            String name = ActivityPhotoSmallStatic.rowPhotoSmall.get(position).getFileBigPhoto().getName();
            // Splits at the last dot, so "a.b.jpg" gives "a.b" and ".jpg", and the extension keeps
            // its dot. With no dot, the name is empty and ".jpg" is assumed. ".nomedia" gives an
            // empty name and ".nomedia".
            int i = name.lastIndexOf(".");
            String fileName = "";
            String exstension = ".jpg";
            if (i >= 0) {
                // have an extension
                fileName = name.substring(0, i);
                exstension = name.substring(i, name.length());
            }
            setRenameDialog(position, fileName, exstension);
        } catch (Exception | Error error) {
        }
    }

    /**
     * Dialog to put the new name
     */
    private void setRenameDialog(final int position, String name, final String filenameExstension) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPhoto.this);
            final EditText textFileName = new EditText(ActivityPhoto.this);
            // Makes the input field as wide as the screen inside the dialog.
            textFileName.setMinimumWidth(dm.widthPixels);
            textFileName.setText(name);
            builder.setView(textFileName);
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        String filename = "";
                        filename = textFileName.getText().toString().trim();
                        // Blank or whitespace-only input never reaches setRenameDialogAction. The
                        // extension is passed separately and cannot be edited.
                        if (!filename.equals("")) {
                            setRenameDialogAction(position, filename, filenameExstension, 0);
                            dialog.dismiss();
                        }
                    } catch (Exception | Error error) {
                    }
                }
            });

            builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.cancel();
                    } catch (Exception | Error error) {
                    }
                }
            });

            builder.show();

        } catch (Exception | Error error) {
        }
    }
}
