package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.util.ArrayList;

/**
 * Activity showing files as a grid of square thumbnails. The static fields describe which source
 * and folder is listed and which rows are loading. The adapter reads them on every getView.
 */
public class ActivityPhotoSmall extends Activity {

    // path of the external SD card
    private static String SD_PATH_EXTERNAL = null;

    public static String DB_NAME = "";
    public static String DB_PATH = "";
    public static boolean isYDisk = false;
    /**
     * While true, the "nextPage" cell shows a progress bar instead of its "..." text.
     */
    static boolean isLoadAllPhotoSmallAsuncTask = false;

    /**
     * The grid position that gets the selection frame in getView.
     */
    public static int nowPosition;
    /**
     * A row whose path equals this URL, or nowLoadUrl2, shows a progress bar.
     */
    static String nowLoadUrl;
    static String nowLoadUrl2;
    static boolean isLocaleSDCard = false;

    private TextView txtTitle;
    // adapter of the thumbnail grid
    public AdapterForPhotoSmall adapterForPhotoSmall;

    // base thumbnail size in px
    int iSize = 160;
    /**
     * Margin unit for cell images and titles, in px.
     */
    int iSize50 = 1;

    // base text color
    final int COLOR_TEXT = Color.rgb(80, 80, 80);

    /**
     * Adapter of the thumbnail grid
     *
     */
    public class AdapterForPhotoSmall extends BaseAdapter {
        private Context context;
        private ArrayList<RowPhotoSmall> tmpRow;
        Handler hUpdateAdapter;
        Runnable rUpdateAdapter;

        /**
         * Holds the child views of one cell. Each field stays null until a branch first needs it,
         * so every branch checks for null before using it.
         */
        class ViewHolder {
            TextView txtTitle;
            ImageView img;
            TextView txtTitle2;
            ImageView imgChek;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            RelativeLayout row;
            View view;

            // A recycled row is cleared of all children. Each branch below re-adds only the views
            // it needs from the holder. The holder's views survive recycling and are created only
            // once per row object.
            if (convertView != null) {
                view = convertView;
                row = (RelativeLayout) view;
                row.removeAllViews();
            } else {
                row = new RelativeLayout(this.context);
                view = row;
                row.setMinimumWidth(iSize);
                row.setMinimumHeight(iSize);
                row.setGravity(Gravity.CENTER);

                ViewHolder viewHolder = new ViewHolder();
                view.setTag(viewHolder);

            }

            ViewHolder holder = (ViewHolder) view.getTag();

            AbsListView.LayoutParams params;
            try {
                //cell size
                params = new AbsListView.LayoutParams(iSize, iSize);
                params.width = iSize;
                params.height = iSize;
                row.setLayoutParams(params);

                if (tmpRow.get(position).getName() != null) {
                    if (tmpRow.get(position).getName().equals("nextPage")) {
                        // While the bulk loader is running, the "nextPage" cell shows a progress
                        // bar. Otherwise it shows "...".
                        if (isLoadAllPhotoSmallAsuncTask) {
                            row.addView(getProgressBar());
                        } else {
                            if (holder.txtTitle2 == null) {
                                holder.txtTitle2 = new TextView(this.context);
                                holder.txtTitle2.setId(getNextID());
                                holder.txtTitle2.setSingleLine(true);
                                holder.txtTitle2.setGravity(Gravity.CENTER);
                                holder.txtTitle2.setTextColor(COLOR_TEXT);
                                RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(iSize, iSize);
                                imagePar.setMargins(1, 5, 1, 5);
                                imagePar.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                                holder.txtTitle2.setLayoutParams(imagePar);
                            }
                            holder.txtTitle2.setText("...");
                            // The "..." text is sized 3 units above holder.txtTitle. It therefore
                            // relies on txtTitle having been created by an earlier use of this
                            // holder.
                            holder.txtTitle2.setTextSize(holder.txtTitle.getTextSize() + 3);
                            row.addView(holder.txtTitle2);
                        }
                        return row;
                    }
                }

                // root of the local folder list
                if ((!isYDisk) && (DB_NAME.equals(getString(R.string.presetSystemLocale)))
                        && (DB_PATH.length() == 0)) {
                    row.removeAllViews();
                    if (holder.img == null) {
                        holder.img = new ImageView(this.context);
                        holder.img.setScaleType(ScaleType.CENTER_CROP);
                        // The icon takes 70% of the cell: with iSize 160 that is 112 px. The title
                        // sits below it.
                        RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(iSize * 7 / 10, iSize * 7 / 10);
                        imagePar.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                        imagePar.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                        holder.img.setLayoutParams(imagePar);
                    }
                    // Clears the image left over from the recycled cell before a new one is set or
                    // loaded.
                    holder.img.setImageResource(android.R.color.transparent);
                    row.addView(holder.img);
                    try {
                        // A row whose small and big File are the same object is drawn as a folder.
                        // This is a reference comparison, so two distinct File objects with the
                        // same path do not count. The external SD root gets its own icon.
                        if (tmpRow.get(position).getFileSmall() == tmpRow.get(position).getFileBigPhoto()) {
                            if (SD_PATH_EXTERNAL != null && tmpRow.get(position).getFileSmall().getAbsolutePath().equalsIgnoreCase(SD_PATH_EXTERNAL)) {
                                holder.img.setBackgroundResource(R.drawable.butt_folder_sd);
                            } else {
                                holder.img.setBackgroundResource(R.drawable.butt_folder);
                            }
                        } else if (getBitmapBMPFromMemCache(tmpRow.get(position).fileSmall
                                .getAbsolutePath()) != null) {
                            Bitmap bmpTMP = getBitmapBMPFromMemCache(tmpRow.get(position).fileSmall
                                    .getAbsolutePath());
                            holder.img.setImageBitmap(bmpTMP);
                        } else if (tmpRow.get(position).fileSmall != null
                                && tmpRow.get(position).fileSmall.exists() && tmpRow.get(position).fileSmall.isDirectory()) {
                            // This runs when a directory has no cached bitmap. The full
                            // fileBigPhoto is decoded off the UI thread and stored in the memory
                            // cache under the fileSmall path. The next getView for this row then
                            // takes the cache branch above. The row is looked up again from tmpRow
                            // when the thread runs, not when it is started.
                            Thread thread = new Thread() {
                                public void run() {
                                    try {
                                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                        Bitmap bmpTmp = null;
                                        bmpTmp = BitmapFactory.decodeFile(new String(tmpRow.get(position).getFileBigPhoto().getAbsolutePath()));
                                        addBitmapToMemoryCache(tmpRow.get(position).fileSmall
                                                .getAbsolutePath(), bmpTmp);
                                        try {
                                            // Removing the pending refresh before posting a new
                                            // one debounces it. A burst of finished decodes within
                                            // 500 ms leads to a single adapter refresh instead of
                                            // one per thread.
                                            hUpdateAdapter.removeCallbacks(rUpdateAdapter);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        hUpdateAdapter.postDelayed(rUpdateAdapter, 500);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    } catch (Error e2) {
                                        e2.printStackTrace();
                                    }
                                }

                            };
                            thread.start();
                        } else if (isImage(tmpRow.get(position).fileBigPhoto.getName().toLowerCase())) {

                            if (tmpRow.get(position).fileSmall != null
                                    && tmpRow.get(position).fileSmall.exists() && tmpRow.get(position).fileSmall.isFile()) {
                                Picasso.get().load(tmpRow.get(position).fileSmall).resize(iSize * 7 / 10, iSize * 7 / 10)
                                        .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                            } else {
                                Picasso.get().load(tmpRow.get(position).fileBigPhoto).resize(iSize * 7 / 10, iSize * 7 / 10)
                                        .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.img.setBackgroundResource(R.drawable.butt_folder);
                    }
                    if (holder.txtTitle == null) {
                        holder.txtTitle = new TextView(this.context);
                        holder.txtTitle.setLines(2);
                        holder.txtTitle.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        // Title font is iSize / 9 px, so 17 px for a 160 px cell. The Y disk and
                        // SD card branches use iSize / 10, which gives 16 px.
                        holder.txtTitle.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX, iSize / 9);
                        holder.txtTitle.setTextColor(COLOR_TEXT);
                        RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        imagePar.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                        imagePar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                        holder.txtTitle.setLayoutParams(imagePar);
                    }
                    // The checks below override the plain file name. The app cache dir,
                    // /mnt/sdcard, the external storage root and /storage all show the same SD
                    // label. A ".trash" folder shows the trash label.
                    if (tmpRow.get(position).getFileSmall() != null) {
                        holder.txtTitle.setText(tmpRow.get(position).getFileSmall().getName());
                        if (tmpRow.get(position).getFileSmall().getAbsolutePath().equals(getCacheDirPhotoFile().getAbsolutePath())) {
                            holder.txtTitle.setText("wallpapers cache");
                        } else if (tmpRow.get(position).getFileSmall().getAbsolutePath().equalsIgnoreCase(new File("/mnt/sdcard").getAbsolutePath())) {
                            holder.txtTitle.setText(getString(R.string.autoChangeFolderSD));
                        } else if (tmpRow.get(position).getFileSmall().getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                            holder.txtTitle.setText(getString(R.string.autoChangeFolderSD));
                        } else if (tmpRow.get(position).getFileSmall().getAbsolutePath().equalsIgnoreCase(new File("/storage").getAbsolutePath())) {
                            holder.txtTitle.setText(getString(R.string.autoChangeFolderSD));
                        } else if (tmpRow.get(position).getFileSmall().getName().equalsIgnoreCase(".trash")) {
                            holder.txtTitle.setText(getString(R.string.textTrash));
                        }
                    }

                    row.addView(holder.txtTitle);
                    return row;
                }
                else if (isYDisk) {
                    if (holder.img == null) {
                        holder.img = new ImageView(this.context);
                        holder.img.setScaleType(ScaleType.CENTER_CROP);
                        holder.img.setId(getNextID());
                        RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(
                                iSize * 7 / 10, iSize * 7 / 10);
                        // The top margin is two iSize50 units. Titles use one unit on each side.
                        imagePar.topMargin = iSize50 * 2;
                        imagePar.width = iSize * 7 / 10;
                        imagePar.height = iSize * 7 / 10;
                        imagePar.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                        imagePar.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                        holder.img.setLayoutParams(imagePar);
                    }
                    row.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                    holder.img.setImageResource(android.R.color.transparent);

                    row.addView(holder.img);
                    try {
                        if (holder.txtTitle == null) {
                            holder.txtTitle = new TextView(this.context);
                            holder.txtTitle.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX, iSize / 10);
                            holder.txtTitle.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            holder.txtTitle.setLines(2);
                            holder.txtTitle.setTextColor(COLOR_TEXT);

                            RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                            imagePar.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                            imagePar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                            imagePar.setMargins(iSize50, 1, iSize50, 1);
                            holder.txtTitle.setLayoutParams(imagePar);
                        }

                        if (tmpRow.get(position).getName().equals("..")) {
                            holder.txtTitle.setText("..");
                        }

                        row.addView(holder.txtTitle);

                        // An href of "folder" marks a folder entry. It gets the folder icon and
                        // its name as the title, with no size line.
                        if (tmpRow.get(position).href.equalsIgnoreCase("folder")) {
                            holder.img.setBackgroundResource(R.drawable.butt_folder);
                            holder.txtTitle.setText(tmpRow.get(position).name);
                        } else {
                            // A thumbnail file shorter than 100 bytes is treated as unusable and
                            // shows the placeholder image instead.
                            if (tmpRow.get(position).fileSmall != null && tmpRow.get(position).fileSmall.length() >= 100) {
                                if (tmpRow.get(position).fileSmall == null) {
                                    holder.img.setBackgroundResource(R.drawable.free_image);
                                } else if (getBitmapBMPFromMemCache(tmpRow.get(position).fileSmall.getAbsolutePath()) != null) {
                                    Bitmap bmpTMP = getBitmapBMPFromMemCache(tmpRow.get(position).fileSmall.getAbsolutePath());
                                    holder.img.setImageBitmap(bmpTMP);
                                } else {
                                    if (!tmpRow.get(position).isSelected()) {
                                        tmpRow.get(position).selected();
                                    }

                                    if (isImage(tmpRow.get(position).fileBigPhoto.getName().toLowerCase())) {

                                        if (tmpRow.get(position).fileSmall != null
                                                && tmpRow.get(position).fileSmall.exists() && tmpRow.get(position).fileSmall.isFile()) {
                                            Picasso.get().load(tmpRow.get(position).fileSmall).resize(iSize * 7 / 10, iSize * 7 / 10)
                                                    .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                                        } else {
                                            Picasso.get().load(tmpRow.get(position).fileBigPhoto).resize(iSize * 7 / 10, iSize * 7 / 10)
                                                    .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                                        }
                                    }
                                }
                            } else {
                                holder.img.setBackgroundResource(R.drawable.free_image);
                            }
                            if (tmpRow.get(position).getFileBigPhoto() != null && tmpRow.get(position).getFileBigPhoto().exists()) {
                                // Names longer than 17 characters keep the first 13 and the last
                                // 4, joined by a dot. For example, "abcdefghijklmnop.jpg" (20
                                // characters) becomes "abcdefghijklm..jpg". The file size goes on
                                // the second line.
                                if (tmpRow.get(position).getFileBigPhoto().getName().length() > 17) {
                                    holder.txtTitle.setText(tmpRow.get(position).getFileBigPhoto().getName().substring(0, 13) + "." + tmpRow.get(position).getFileBigPhoto().getName().substring(tmpRow.get(position).getFileBigPhoto().getName().length() - 4, tmpRow.get(position).getFileBigPhoto().getName().length()) + "\n" + getFileSize(tmpRow.get(position).getFileBigPhoto()));
                                } else {
                                    holder.txtTitle.setText(tmpRow.get(position).getFileBigPhoto().getName() + "\n" + getFileSize(tmpRow.get(position).getFileBigPhoto()));
                                }
                            } else {
                                // This applies when the big photo is not on disk. The title comes
                                // from the listed name and sizeByte, with the same 13 + "." + 4
                                // truncation.
                                if (tmpRow.get(position).name.length() > 17) {
                                    holder.txtTitle.setText(tmpRow.get(position).name.substring(0, 13)
                                            + "." + tmpRow.get(position).name.substring(tmpRow.get(position).name.length() - 4, tmpRow.get(position).name.length())
                                            + "\n" + getFileSize(tmpRow.get(position).sizeByte));
                                } else {
                                    holder.txtTitle.setText(tmpRow.get(position).name + "\n"
                                            + getFileSize(tmpRow.get(position).sizeByte));
                                }
                            }
                        }

                    } catch (Exception e) {
                        holder.img.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else if ((DB_NAME.equals(getString(R.string.presetSystemLocale))) && (DB_PATH.length() > 0)
                        && (!isLocaleSDCard)) {

                    if (holder.img == null) {
                        holder.img = new ImageView(this.context);
                        holder.img.setScaleType(ScaleType.CENTER_CROP);
                        holder.img.setId(getNextID());
                        RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(iSize, iSize);
                        imagePar.width = iSize;
                        imagePar.height = iSize;
                        holder.img.setLayoutParams(imagePar);
                    }

                    holder.img.setBackgroundColor(Color.TRANSPARENT);
                    row.addView(holder.img);
                    try {
                        if (isImage(tmpRow.get(position).fileBigPhoto.getName().toLowerCase())) {
                            if (tmpRow.get(position).fileSmall != null
                                    && tmpRow.get(position).fileSmall.exists() && tmpRow.get(position).fileSmall.isFile()) {
                                Picasso.get().load(tmpRow.get(position).fileSmall).resize(iSize * 7 / 10, iSize * 7 / 10)
                                        .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                            } else {
                                Picasso.get().load(tmpRow.get(position).fileBigPhoto).resize(iSize * 7 / 10, iSize * 7 / 10)
                                        .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                            }
                        }
                    } catch (Exception e) {
                        holder.img.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else if ((DB_NAME.equals(getString(R.string.presetSystemLocale))) && (DB_PATH.length() > 0)
                        && (isLocaleSDCard)) {

                    if (holder.img == null) {
                        holder.img = new ImageView(this.context);
                        holder.img.setScaleType(ScaleType.CENTER_CROP);
                        holder.img.setId(getNextID());
                        RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(
                                iSize * 7 / 10, iSize * 7 / 10);
                        imagePar.topMargin = iSize50 * 2;
                        imagePar.width = iSize * 7 / 10;
                        imagePar.height = iSize * 7 / 10;
                        imagePar.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                        imagePar.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                        holder.img.setLayoutParams(imagePar);
                    }
                    row.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                    holder.img.setBackgroundColor(Color.TRANSPARENT);

                    row.addView(holder.img);
                    try {
                        if (holder.txtTitle == null) {
                            holder.txtTitle = new TextView(this.context);
                            holder.txtTitle.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX, iSize / 10);
                            holder.txtTitle.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            holder.txtTitle.setLines(2);
                            holder.txtTitle.setTextColor(COLOR_TEXT);

                            RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                            imagePar.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                            imagePar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                            imagePar.setMargins(iSize50, 1, iSize50, 1);
                            holder.txtTitle.setLayoutParams(imagePar);
                        }

                        if (tmpRow.get(position).getName().equals("..")) {
                            holder.txtTitle.setText("..");
                        } else if (tmpRow.get(position).getFileBigPhoto() != null) {
                            holder.txtTitle.setText(tmpRow.get(position).getFileBigPhoto().getName());
                        } else {
                            holder.txtTitle.setText("");
                        }

                        row.addView(holder.txtTitle);
                        // A null fileSmall marks a folder entry. The ".." row gets the SD folder
                        // icon, and every other row gets the plain folder icon.
                        if (tmpRow.get(position).getFileSmall() == null) {
                            if (tmpRow.get(position).getName().equals("..")) {
                                holder.img.setBackgroundResource(R.drawable.butt_folder_sd);
                            } else {
                                holder.img.setBackgroundResource(R.drawable.butt_folder);
                            }
                            // Directories return here. They skip the name truncation, the check
                            // mark and the current-position frame below.
                            if (tmpRow.get(position).getFileBigPhoto().isDirectory()) {
                                return row;
                            }
                        }
                        else {
                            if (getBitmapBMPFromMemCache(tmpRow.get(position).fileSmall.getAbsolutePath()) != null) {
                                Bitmap bmpTMP = getBitmapBMPFromMemCache(tmpRow.get(position).fileSmall.getAbsolutePath());
                                holder.img.setImageBitmap(bmpTMP);
                            } else {
                                if (!tmpRow.get(position).isSelected()) {
                                    tmpRow.get(position).selected();
                                }
                                if (isImage(tmpRow.get(position).fileBigPhoto.getName().toLowerCase())) {
                                    if (tmpRow.get(position).fileSmall != null
                                            && tmpRow.get(position).fileSmall.exists() && tmpRow.get(position).fileSmall.isFile()) {
                                        Picasso.get().load(tmpRow.get(position).fileSmall).resize(iSize * 7 / 10, iSize * 7 / 10)
                                                .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                                    } else {
                                        Picasso.get().load(tmpRow.get(position).fileBigPhoto).resize(iSize * 7 / 10, iSize * 7 / 10)
                                                .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                                    }
                                }
                            }
                            if (tmpRow.get(position).getFileBigPhoto().getName().length() > 17) {
                                holder.txtTitle.setText(tmpRow.get(position).getFileBigPhoto().getName().substring(0, 13) + "." + tmpRow.get(position).getFileBigPhoto().getName().substring(tmpRow.get(position).getFileBigPhoto().getName().length() - 4, tmpRow.get(position).getFileBigPhoto().getName().length()) + "\n" + getFileSize(tmpRow.get(position).getFileBigPhoto()));
                            } else {
                                holder.txtTitle.setText(tmpRow.get(position).getFileBigPhoto().getName() + "\n" + getFileSize(tmpRow.get(position).getFileBigPhoto()));
                            }
                        }

                    } catch (Exception e) {
                        holder.img.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else if (tmpRow.get(position).getFileSmall() != null && tmpRow.get(position).getFileSmall().exists()) {
                    try {
                        if (holder.img == null) {
                            holder.img = new ImageView(this.context);
                            holder.img.setScaleType(ScaleType.CENTER_CROP);
                            holder.img.setId(getNextID());
                            RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(iSize, iSize);
                            imagePar.width = iSize;
                            imagePar.height = iSize;
                            holder.img.setLayoutParams(imagePar);
                        }

                        if (isImage(tmpRow.get(position).fileBigPhoto.getName().toLowerCase())) {
                            if (tmpRow.get(position).fileSmall != null
                                    && tmpRow.get(position).fileSmall.exists() && tmpRow.get(position).fileSmall.isFile()) {
                                Picasso.get().load(tmpRow.get(position).fileSmall).resize(iSize * 7 / 10, iSize * 7 / 10)
                                        .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                            } else {
                                Picasso.get().load(tmpRow.get(position).fileBigPhoto).resize(iSize * 7 / 10, iSize * 7 / 10)
                                        .centerCrop().placeholder(R.drawable.free_image).into(holder.img);
                            }
                        }

                    } catch (NullPointerException ex) {
                        if (DB_NAME.equals(getString(R.string.presetSystemFavorite))) {
                            try {
                                ActivityPhotoSmallStatic.rowPhotoSmall.remove(position);
                                if (adapterForPhotoSmall != null) {
                                    adapterForPhotoSmall.notifyDataSetChanged();
                                }
                            } catch (Exception e3) {
                            }
                        } else {
                            ImageView imgProgress = new ImageView(this.context);
                            imgProgress.setId(getNextID());
                            imgProgress.setBackgroundResource(R.drawable.butt_reload);

                            RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(iSize, iSize);
                            imagePar.width = iSize;
                            imagePar.height = iSize;
                            imgProgress.setLayoutParams(imagePar);

                            row.addView(imgProgress);
                            try {
                                // The isSmallLoad flag is set in
                                // ActivityPhotoSmallStatic.rowPhotoSmall, so setNewTurnRow is
                                // called at most once for the row while that flag stays true.
                                if (!tmpRow.get(position).isSmallLoad()) {
                                    setNewTurnRow(new String(tmpRow.get(position).getPath()));
                                    ActivityPhotoSmallStatic.rowPhotoSmall.get(position).setIsSmallLoad(true);
                                }
                            } catch (Exception e2) {

                            }
                        }
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e) {
                        startGC();
                    }
                } else if (tmpRow.get(position).getName().equals("more")) {
                    if (holder.txtTitle == null) {
                        holder.txtTitle = new TextView(this.context);
                        holder.txtTitle.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX, iSize / 10);
                        holder.txtTitle.setGravity(Gravity.CENTER);
                        holder.txtTitle.setLines(1);
                        holder.txtTitle.setTextColor(COLOR_TEXT);

                        RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        imagePar.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                        imagePar.setMargins(iSize50, 1, iSize50, 1);
                        holder.txtTitle.setLayoutParams(imagePar);
                    }
                    holder.txtTitle.setText(".....");
                    row.addView(holder.txtTitle);
                } else if (tmpRow.get(position).getPath().equals(nowLoadUrl)) {
                    row.addView(getProgressBar());
                } else if (tmpRow.get(position).getPath().equals(nowLoadUrl2)) {
                    row.addView(getProgressBar());
                }

                // Chosen rows get a tinted overlay and a check mark in the top-right corner. With
                // a 160 px cell the mark is 32 px (iSize / 5), inset by 11 px (iSize / 14).
                if (tmpRow.get(position).isChoise()) {
                    LinearLayout llSelect = getLayoutSelectFon();
                    row.addView(llSelect);
                    if (holder.imgChek == null) {
                        holder.imgChek = new ImageView(this.context);
                        holder.imgChek.setImageDrawable(this.context.getResources().getDrawable(R.drawable.img_chek));
                        RelativeLayout.LayoutParams imagePar = new RelativeLayout.LayoutParams(iSize / 5, iSize / 5);
                        imagePar.width = iSize / 5;
                        imagePar.height = iSize / 5;
                        imagePar.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                        imagePar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                        imagePar.setMargins(0, iSize / 14, iSize / 14, 0);
                        holder.imgChek.setLayoutParams(imagePar);
                    }
                    row.addView(holder.imgChek);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return row;
            }

            try {
                // Only the cell at nowPosition gets the selection frame, and only when its big
                // photo is a regular file. Failures here are ignored so the cell still renders.
                if ((position == nowPosition) && (tmpRow.get(position).fileBigPhoto.isFile())) {
                    row.addView(getLayoutSelect());
                }
            } catch (Throwable e) {
            }
            return row;
        }

    }
}
