package com.cysavik.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.media.ExifInterface;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.widget.EditText;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Rows live in the shared static list ActivityPhotoSmallStatic.rowPhotoSmall, and every pmItemId
 * or position here is an index into that list. When iSelectedCounter is above 0, rename, slideshow
 * and thumbnail update switch to the selected rows.
 */
public class ActivityPhotoSmall extends Activity {
    public static boolean isYDisk = false;
    public static boolean isOutOffMemory = false;
    public static String DB_DOMEN = "";
    public static int SDK_INT = 14;
    DisplayMetrics dm;

    int iSelectedCounter = 0;
    private AdapterForMultiPhoto adapterForPhoto;
    public AdapterForPhotoSmall adapterForPhotoSmall;

    public static Uri getUri(Context context, File file) {
        try {
            if (SDK_INT < 24) {
                return Uri.fromFile(file);
            } else {
                return FileProvider.getUriForFile(context,
                        "com.cysavik.fileprovider", file);
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return null;
    }
    /**
     * The save task runs only when the row's big file exists. A bad index or any other exception
     * is swallowed.
     */
    private void setSave(int pmItemId) {
        try {
            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto() != null && ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto().exists()) {
                new saveAcyncTask(this, pmItemId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{false});
            }
        } catch (Exception ignore) {
        }
    }
    private void newDialogOtherSize(int indexPhoto) {
        new DialogMenuOtherSize(this, indexPhoto).show();
    }
    /**
     * The steps run in order: delete the old big file, create an empty one at the same path, flag
     * the row as loaded with the new href, then start the download into that file. A failed delete
     * or create is only logged, and the download is still started.
     */
    private void setNewImageOtherSize(int pmItemId, String pOtherSize) {
        try {
            // Delete file
            try {
                ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto().delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError ignore) {
            }
            // Create an empty file in its place
            try {
                ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto().createNewFile();
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError ignore) {
            }
            ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).setIsLoad(true);
            ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).setHrefBigPhoto(pOtherSize);
            // Update adapterForPhoto
            if (adapterForPhoto != null) {
                adapterForPhoto.notifyDataSetChanged();
            }
            // Query data
            new loadPhotoOtherSizeAsuncTask(this, pOtherSize, ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ignore) {
        }
    }

    private void slideShowStart(int position) {
        try {
            try {
                if (ActivityPhotoSmallStatic.rowPhotoSmallSlideShow != null)
                    ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.clear();
            } catch (Exception ignore) {
            }
            // clear() runs first, so anything still holding the old list sees it empty. A new list
            // is then built from copies of the rows.
            ActivityPhotoSmallStatic.rowPhotoSmallSlideShow = null;
            ActivityPhotoSmallStatic.rowPhotoSmallSlideShow = new ArrayList<>();
            if (ActivityPhotoSmallStatic.rowPhotoSmall !=null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
                // In YDisk mode every row is included, whatever the selection or position. A row
                // whose big file is missing points at "slideshow_" plus its file name in the
                // small-file cache dir. A row with a null fileBigPhoto throws on getName and is
                // skipped.
                if (isYDisk) { // Photo from YDisk
                    for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                        try {
                            File lFile;
                            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto != null && ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto.exists()) {
                                lFile = ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto;
                            } else {
                                lFile = new File(getCacheDirLocaleSmallFile(), "slideshow_" + ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto.getName());
                            }
                            ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.add(new RowPhotoSmall(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).name, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).path, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).href, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).hrefBigPhoto, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).otherSize, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileSmall, lFile));
                        } catch (Throwable ignore) {
                        }
                    }
                } else {
                    // Only position -1 with at least one selected row restricts the show to
                    // selected rows. Any other position shows every row.
                    if (position == -1 && iSelectedCounter > 0) { // Slideshow marked foto
                        for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                            try {
                                if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isChoise) {
                                    ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.add(new RowPhotoSmall(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).name, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).path, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).href, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).hrefBigPhoto, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).otherSize, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileSmall, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto));
                                }
                            } catch (Throwable ignore) {
                            }
                        }
                    } else // Slideshow all foto
                        for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                            try {
                                ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.add(new RowPhotoSmall(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).name, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).path, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).href, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).hrefBigPhoto, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).otherSize, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileSmall, ActivityPhotoSmallStatic.rowPhotoSmall.get(i).fileBigPhoto));
                            } catch (Throwable ignore) {
                            }
                        }
                }
            }
            // стартуем слайдшоу
            if (ActivityPhotoSmallStatic.rowPhotoSmallSlideShow != null && ActivityPhotoSmallStatic.rowPhotoSmallSlideShow.size() > 0) {
                Intent intent = new Intent(this, ActivitySlideShow.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The show always starts at index 0 of the new list. The position argument only
                // picks which rows are included.
                intent.putExtra("db_position_start", 0);
                intent.putExtra("db_domen", DB_DOMEN);
                startActivity(intent);
            }
        } catch (Throwable ignore) {
        }
    }
    private void setProperties(int pmItemId) {
        try {
            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto() != null && ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto().exists()) {
                DialogInterface.OnClickListener lOnClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int ii) {
                        dialogInterface.dismiss();
                        startGC();
                    }
                };
                Bitmap oBitmap;
                File file;
                int lWidth,lHeight;
                String lModel = "", lMake = "", lISO = "", lDateTime="", lWB="";
                file = ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto();
                String lRazmerFile = getFileSize(file);
                // The date shown on the line "Text3" comes from the file's last-modified time,
                // formatted in the device locale, not from EXIF. The EXIF date is added separately
                // below.
                Date d = new Date(file.lastModified());

                // get resolution (we don't have "width" and "height")
                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // With inJustDecodeBounds only the header is read, so outWidth and outHeight
                    // are filled without allocating pixels. A full decode is tried only if opening
                    // the stream throws.
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new FileInputStream(file), null,
                            opt);
                    lWidth = opt.outWidth;
                    lHeight = opt.outHeight;
                } catch (Exception ex) {
                    oBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    lWidth = oBitmap.getWidth();
                    lHeight = oBitmap.getHeight();
                }
                // Get metadata (Model, Make, ISO)
                try {
                    // All tags are read in one try block, in order. Once one read fails (for
                    // example, an absent tag yields null before trim), every later field keeps ""
                    // and is left out of the text.
                    ExifInterface exif;
                    try {
                        exif = new ExifInterface(file.getAbsolutePath());
                        lModel = exif.getAttribute(ExifInterface.TAG_MODEL).trim();
                        lMake = exif.getAttribute(ExifInterface.TAG_MAKE).trim();
                        lDateTime = exif.getAttribute(ExifInterface.TAG_DATETIME).trim();
                        lWB = exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE).trim();
                        // In EXIF, white balance 0 means auto, so "0" becomes "avto" and any other
                        // non-empty value becomes "manual".
                        if (lWB.length() > 0) {
                            if (lWB.equals("0")) {
                                lWB = "avto";
                            } else {
                                lWB = "manual";
                            }
                        }
                        lISO = exif.getAttribute("ISO").trim();
                    } catch (Throwable ignore1) {
                    }
                } catch (Throwable ignored) {
                }

                String lS = "\n" + getString(R.string.dialogFilePropertiesText1) + " " + lRazmerFile;
                lS += "\n" + getString(R.string.dialogFilePropertiesText2) + " " + String.valueOf(lWidth) + "X" + String.valueOf(lHeight);
                lS += "\n" + getString(R.string.dialogFilePropertiesText3) + " " + new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.getDefault()).format(d);
                try {
                    if (lDateTime.length() > 0) {
                        lS = lS + "\nDate: " + lDateTime;
                    }
                } catch (Throwable ignored) {
                }
                try {
                    if (lModel.length() > 0) {
                        lS = lS + "\nModel: " + lModel;
                    }
                } catch (Throwable ignored) {
                }
                try {
                    if (lMake.length() > 0) {
                        lS = lS + "\nMake: " + lMake;
                    }
                } catch (Throwable ignored) {
                }
                try {
                    if (lISO.length() > 0) {
                        lS = lS + "\nISO: " + lISO;
                    }
                } catch (Throwable ignored) {
                }
                try {
                    if (lWB.length() > 0)  {
                        lS = lS + "\nWhite balance: " + lWB;
                    }
                } catch (Throwable ignored) {
                }
                lS = lS + "\n" + getString(R.string.dialogFilePropertiesText4) + " " + file.getPath();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(lS)
                        .setPositiveButton(android.R.string.ok, lOnClickListener).show();
            }
        } catch (Throwable ignore) {
        }
    }
    /**
     * If pmItemId is negative but not -999 and nothing is selected, nothing is updated. In the
     * single-index case the small file is not checked.
     */
    private void updateMini(int pmItemId) {
        // pmItemId: -999 (all photo), other negative (choise photo), 0+ (pmItemId photo)
        try {
            if (ActivityPhotoSmallStatic.rowPhotoSmall != null && ActivityPhotoSmallStatic.rowPhotoSmall.size() > 0) {
                ArrayList<Integer> lUpdatedIndexArraylist = new ArrayList<>();
                if (pmItemId == -999) { // Update all mini
                    for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                        try {
                            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getFileSmall() != null) {
                                lUpdatedIndexArraylist.add(i);
                            }
                        } catch (Throwable ignore) {
                        }
                    }
                } else {
                    if (pmItemId < 0 && iSelectedCounter > 0) { // Update marked mini
                        for (int i = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                            try {
                                if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isChoise && ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getFileSmall() != null) {
                                    lUpdatedIndexArraylist.add(i);
                                }
                            } catch (Throwable ignore) {
                            }
                        }
                    } else { // Update pmItemId mini
                        if (pmItemId >= 0 && pmItemId < ActivityPhotoSmallStatic.rowPhotoSmall.size()) {
                            lUpdatedIndexArraylist.add(pmItemId);
                        }
                    }
                }
                // The task is started only when at least one index was collected.
                if (lUpdatedIndexArraylist.size() > 0) {
                    updateSmallImageGo(lUpdatedIndexArraylist);
                }
            }
        } catch (Throwable ignore) {
        }
    }
    private void updateSmallImageGo(ArrayList<Integer> pList) {
        try {
            if (pList != null && pList.size() > 0) {
                new updateSmallImageGoAcyncTask(this, pList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{false});
            }
        } catch (Throwable ignore) {
        }
    }
    /**
     * While any row is selected, pmItemId is ignored and the group rename dialog opens instead.
     */
    private void setRename(int pmItemId) {
        try {
            if (iSelectedCounter > 0) {
                setRenameDialogGroupe("");
            } else {
                if (pmItemId >= 0) {
                    String pFileName = ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto().getName();
                    String oFileNamewithoutDash;
                    String oFileExt;
                    // The name is split at its last dot. For example, "IMG_01.jpeg" becomes
                    // "IMG_01" and ".jpeg". A name with no dot gives an empty name and ".jpg".
                    int ind = pFileName.lastIndexOf(".");
                    if (ind >= 0) {
                        oFileNamewithoutDash = pFileName.substring(0, ind);
                        oFileExt = pFileName.substring(ind, pFileName.length());
                    } else {
                        oFileNamewithoutDash = "";
                        oFileExt = ".jpg";
                    }
                    try {
                        // A directory keeps its whole name with no extension, even if the name
                        // contains a dot, such as "my.album".
                        if (ActivityPhotoSmallStatic.rowPhotoSmall.get(pmItemId).getFileBigPhoto().isDirectory()) {
                            oFileNamewithoutDash = pFileName;
                            oFileExt = "";
                        }
                    } catch (Throwable ignore) {
                    }
                    setRenameDialog(pmItemId, oFileNamewithoutDash, oFileExt);
                }
            }
        } catch (Exception | Error ignore) {
        }
    }
    private void setRenameDialog(final int pPositionInListView, String pFileName,
                                 final String pFileExt) {
        try {
            final AlertDialog.Builder lDialog;
            lDialog = new AlertDialog.Builder(this);
            final EditText lTxt = new EditText(this);
            // dm must be set before this dialog is opened. The field is sized to the full screen
            // width in pixels.
            lTxt.setMinimumWidth(dm.widthPixels);
            lTxt.setText(pFileName);
            lDialog.setView(lTxt);
            lDialog.setPositiveButton(getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface pDialog, int id) {
                            try {
                                String lnewfilesmall = lTxt.getText().toString().trim();
                                // Input is trimmed, and blank input renames nothing.
                                if (!lnewfilesmall.equals("")) {
                                    setRenameDialogAction(pPositionInListView, lnewfilesmall, pFileExt, 0);
                                    pDialog.dismiss();
                                }
                            } catch (Throwable ignore) {
                            }
                        }
                    });
            lDialog.setNegativeButton(getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface pDialog, int id) {
                            try {
                                pDialog.cancel();
                            } catch (Throwable ignore) {
                            }
                        }
                    });
            lDialog.show();
        } catch (Exception | Error ignore) {
        }
    }
    /**
     * The target name depends on pIteration. At 0 it is the exact name, at 1 to 100 it is "_n",
     * and above 100 it is "_" plus the current millis. For example, "beach" with ".jpg" tries
     * beach.jpg, then beach_1.jpg, beach_2.jpg and so on. Each clash recurses once, so the
     * recursion can reach about 100 frames.
     */
    private void setRenameDialogAction(int pPositionInListView,
                                       String pFileNameExt, String pFileExt, int pIteration) {
        try {
            if (pFileNameExt.length() > 0 && pPositionInListView >= 0 && ActivityPhotoSmallStatic.rowPhotoSmall.size() > pPositionInListView) {
                File lOldFile = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(pPositionInListView).getFileBigPhoto().getParent() + "/" + pFileNameExt + pFileExt);
                if (pIteration > 0) {
                    if (pIteration > 100) {
                        lOldFile = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(pPositionInListView).getFileBigPhoto().getParent() + "/" + pFileNameExt + "_" + System.currentTimeMillis() + pFileExt);
                    } else {
                        lOldFile = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(pPositionInListView).getFileBigPhoto().getParent() + "/" + pFileNameExt + "_" + pIteration + pFileExt);
                    }
                }
                if (!lOldFile.exists()) {
                    // The row is pointed at the new path right after renameTo, and both adapters
                    // are refreshed so the grid and the list show the new name.
                    ActivityPhotoSmallStatic.rowPhotoSmall.get(pPositionInListView).getFileBigPhoto().renameTo(lOldFile);
                    ActivityPhotoSmallStatic.rowPhotoSmall.get(pPositionInListView).setFileBigPhoto(lOldFile);
                    if (adapterForPhotoSmall != null) {
                        adapterForPhotoSmall.notifyDataSetChanged();
                    }
                    if (adapterForPhoto != null) {
                        adapterForPhoto.notifyDataSetChanged();
                    }
                    // This asks the media scanner to index the new path. The completion listener
                    // is intentionally empty.
                    MediaScannerConnection.scanFile(this, new String[]{lOldFile.toString()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                } else {
                    // Name taken: retry with the next numeric suffix
                    setRenameDialogAction(pPositionInListView, pFileNameExt, pFileExt, pIteration + 1);
                }
            } else {
                // An empty name or an index outside rowPhotoSmall reopens the single-file dialog
                // with the text as typed, without the extension.
                setRenameDialog(pPositionInListView, pFileNameExt, pFileExt);
            }
        } catch (Throwable ignore) {
        }
    }
    private void setRenameDialogGroupe(String pFileName) {
        try {
            final AlertDialog.Builder lDialog;
            lDialog = new AlertDialog.Builder(this);
            final EditText lTxt = new EditText(this);
            lTxt.setMinimumWidth(dm.widthPixels);
            lTxt.setText(pFileName);
            lDialog.setView(lTxt);
            lDialog.setPositiveButton(getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                String lnewfilesmall = lTxt.getText().toString().trim();
                                if (!lnewfilesmall.equals("")) {
                                    setRenameDialogGroupeAction(lnewfilesmall);
                                    dialog.dismiss();
                                }
                            } catch (Throwable ignore) {
                            }
                        }
                    });
            lDialog.setNegativeButton(getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.cancel();
                            } catch (Throwable ignore) {
                            }
                        }
                    });
            lDialog.show();
        } catch (Exception | Error ignore) {
        }
    }
    /**
     * Selected rows get one shared counter, so they are numbered in list order from 1. For
     * example, "trip" over three selected JPEGs gives trip_1.jpg, trip_2.jpg and trip_3.jpg. Each
     * file keeps its own extension, and ".jpg" is used when its name has no dot.
     */
    private void setRenameDialogGroupeAction(String pFileName) {
        try {
            if (!pFileName.equals("")) {
                if (iSelectedCounter > 0) {
                    File lOldFile;
                    String pFileExt;
                    for (int i = 0, j = 0; i < ActivityPhotoSmallStatic.rowPhotoSmall.size(); i++) {
                        try {
                            if (ActivityPhotoSmallStatic.rowPhotoSmall.get(i).isChoise) {
                                String lFileName = ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getFileBigPhoto().getName();
                                int ind = lFileName.lastIndexOf(".");
                                if (ind >= 0) {
                                    pFileExt = lFileName.substring(ind, lFileName.length());
                                } else {
                                    pFileExt = ".jpg";
                                }
                                j++;
                                lOldFile = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getFileBigPhoto().getParent() + "/" + pFileName + "_" + j + pFileExt);
                                if (!lOldFile.exists()) {
                                    ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getFileBigPhoto().renameTo(lOldFile);
                                    ActivityPhotoSmallStatic.rowPhotoSmall.get(i).setFileBigPhoto(lOldFile);
                                    MediaScannerConnection.scanFile(this, new String[]{lOldFile.toString()}, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                public void onScanCompleted(String path, Uri uri) {
                                                }
                                            });
                                } else {
                                    // On a name clash the shared counter is advanced up to 300
                                    // more times and keeps the advanced value for the following
                                    // files. Numbers stay unique within the batch but may have
                                    // gaps. If all 300 candidates exist, that file is not renamed.
                                    for (int ii = 0; ii < 300; ii++) {
                                        try {
                                            j++;
                                            lOldFile = new File(ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getFileBigPhoto().getParent() + "/" + pFileName + "_" + j + pFileExt);
                                            if (!lOldFile.exists()) {
                                                ActivityPhotoSmallStatic.rowPhotoSmall.get(i).getFileBigPhoto().renameTo(lOldFile);
                                                ActivityPhotoSmallStatic.rowPhotoSmall.get(i).setFileBigPhoto(lOldFile);
                                                try {
                                                    MediaScannerConnection.scanFile(this, new String[]{lOldFile.toString()}, null,
                                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                                public void onScanCompleted(String path, Uri uri) {
                                                                }
                                                            });
                                                } catch (Throwable ignore) {
                                                }
                                                break;
                                            }
                                        } catch (Throwable ignore) {
                                        }
                                    }
                                }
                            }
                        } catch (Throwable ignore) {
                        }
                    }
                    if (adapterForPhotoSmall != null) {
                        adapterForPhotoSmall.notifyDataSetChanged();
                    }
                    if (adapterForPhoto != null) {
                        adapterForPhoto.notifyDataSetChanged();
                    }
                }
            } else {
                setRenameDialogGroupe(pFileName);
            }
        } catch (Throwable ignore) {
        }

    }
    private void setRotate(ArrayList<Integer> pRotateArrayList) {
        try {
            if (pRotateArrayList != null && pRotateArrayList.size() > 0) {
                new DialogRotate(this, pRotateArrayList).show();
            }
        } catch (Exception ignore) {
        } catch (OutOfMemoryError ignore) {
            // The out-of-memory case is recorded in the shared static flag instead of being
            // rethrown.
            isOutOffMemory = true;
        }
    }
    private void setRotate(Context pContext, ArrayList<Integer> pRotateArrayList,
                           int pSpinnerIndex) {
        try {
            // pSpinnerIndex is passed to the task unchanged, and any failure to start it is
            // swallowed.
            new setRotateAcyncTask(pContext, pRotateArrayList, pSpinnerIndex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{false});
        } catch (Exception | Error ignore) {
        }
    }
}
