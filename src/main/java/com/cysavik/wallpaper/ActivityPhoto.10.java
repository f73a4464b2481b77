package com.cysavik.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ActivityPhoto extends Activity {

    private DisplayMetrics dm;

    /**
     * -1 means no quality requested; onPostExecute compares it with the task's value to decide
     * whether the result is still current.
     */
    int quality_setNewTestQualitiCompressAcyncTask = -1;
    boolean is_setNewTestQualitiCompressAcyncTask = false;

    // Compresses a photo into a test cache file, sizes the preview for the screen
    // and shows the result with its file size.
    public class setNewTestQualitiCompressAcyncTask extends AsyncTask<Boolean, Integer, Boolean> {

        Context mContext;
        ImageView mImageView;
        File mFile;
        File mFileResult;
        String mRAS;
        int mInputValue;
        TextView mTextView;
        BitmapFactory.Options mOptions;

        public setNewTestQualitiCompressAcyncTask(Context context, File imgFile, ImageView imgView, String RAS, int inputValue, TextView textView) {
            mContext = context;
            mFile = imgFile;
            mImageView = imgView;
            mRAS = RAS;
            mInputValue = inputValue;
            mTextView = textView;
            mRAS = RAS;
            mInputValue = inputValue;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            is_setNewTestQualitiCompressAcyncTask = true;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            try {
                File dirTest = new File(Environment.getExternalStorageDirectory(), "/data/com.cysavik.wallpapers/cache/test");
                if (!dirTest.exists()) {
                    dirTest.mkdirs();
                }
                // Every run reuses this one file, so an old result is removed first.
                mFileResult = new File(dirTest, "quality.cache");
                if (mFileResult.exists()) {
                    mFileResult.delete();
                }
                mFileResult.createNewFile();

                int scaleW;

                // Landscape uses half the height, portrait 80% of the width, e.g. 1080 wide gives
                // 864.
                if (dm.widthPixels > dm.heightPixels) {
                    scaleW = dm.heightPixels / 2;
                } else {
                    scaleW = dm.widthPixels * 8 / 10;
                }

                mImageView.getLayoutParams().width = scaleW;
                mImageView.getLayoutParams().height = scaleW;

                mOptions = new BitmapFactory.Options();
                // Reads only the size into outWidth/outHeight, without allocating pixels.
                mOptions.inJustDecodeBounds = true;

                FileInputStream stream = new FileInputStream(mFile);
                try {
                    BitmapFactory.decodeStream(stream, null, mOptions);
                } catch (Exception e) {
                } catch (Error e) {
                }
                stream.close();

                // sample size for the preview shown in the dialog
                int inSSN = 1;
                // Doubles until either side falls below scaleW, e.g. 4000x3000 with scaleW 864
                // stops at 4 (1000x750).
                while (mOptions.outWidth / inSSN >= scaleW &&
                        mOptions.outHeight / inSSN >= scaleW) {
                    inSSN *= 2;
                }

                // sample size for the compressed test file
                int inSSB = 1;
                // Keeps both sides near twice the screen, e.g. 4000x3000 on a 1080x1920 screen
                // stays at 1, since 3000 < 3840.
                while (mOptions.outWidth / inSSB >= dm.widthPixels * 2 &&
                        mOptions.outHeight / inSSB >= dm.heightPixels * 2) {
                    inSSB *= 2;
                }

                mOptions.inJustDecodeBounds = false;
                mOptions.inSampleSize = inSSB;

                Bitmap btm = BitmapFactory.decodeFile(mFile.getAbsolutePath(), mOptions);

                if (mRAS.equalsIgnoreCase("JPEG")) {
                    try {
                        btm.compress(Bitmap.CompressFormat.JPEG, mInputValue, new FileOutputStream(mFileResult.getAbsolutePath()));
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                } else if (mRAS.equalsIgnoreCase("PNG")) {
                    try {
                        // PNG is lossless, so the quality value does not change its output.
                        btm.compress(Bitmap.CompressFormat.PNG, mInputValue, new FileOutputStream(mFileResult.getAbsolutePath()));
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                }
                btm.recycle();
                // Switches the options to the preview sample size, because onPostExecute decodes
                // the test file again with these same options.
                mOptions.inSampleSize = inSSN;
            } catch (Exception e) {
            } catch (Error e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            is_setNewTestQualitiCompressAcyncTask = false;
            try {
                // Shows the result only if the requested quality is still this task's; otherwise
                // reruns with the latest value, unless it is negative.
                if (mInputValue == quality_setNewTestQualitiCompressAcyncTask) {
                    mTextView.setText(getString(R.string.dialogMenuCompress) + ": " + String.valueOf(mInputValue) + "% (" + ActivityPhotoSmall.getFileSize(mFileResult) + ")");

                    Bitmap btm = BitmapFactory.decodeFile(mFileResult.getAbsolutePath(), mOptions);
                    mImageView.setImageBitmap(btm);
                } else if (quality_setNewTestQualitiCompressAcyncTask >= 0) {
                    // the requested quality changed meanwhile: start again with the new one
                    setNewTestQualitiCompress(mFile, mImageView, mRAS, quality_setNewTestQualitiCompressAcyncTask, mTextView);
                }

                // Removed only after its size and preview have been read.
                if (mFileResult.exists()) {
                    mFileResult.delete();
                }

                mFileResult = null;
                mOptions = null;
                mContext = null;
            } catch (Exception e) {
            } catch (Error e) {
            }

            ActivityPhotoSmall.startGCNow();
        }
    }
}
