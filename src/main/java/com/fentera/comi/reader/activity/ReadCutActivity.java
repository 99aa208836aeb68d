/*
 * Crop screen for a bitmap handed in through the static prepareBitmap before the activity starts.
 * After a crop gesture, Crop captures the region into mCropedBmp and swaps in Save, plus Share
 * when AppInfo.SUPPORT_SHARE is set. A new gesture resets the screen to the Crop button. Save
 * writes a timestamped JPEG under the public Pictures folder inside the callback passed to
 * requestPermission. Share uses the saved file path when there is one, and the in-memory bitmap
 * otherwise. On destroy, the static source bitmap is detached from the view and recycled two
 * seconds later.
 */
package com.fentera.comi.reader.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.CropImageViewListener;
import com.fentera.comi.activity.CoreBaseActivity;
import com.fentera.comi.reader.R;
import com.fentera.comi.reader.stat.ReaderStat;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.ImageTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.widget.ComiSharePopupWindow;

public class ReadCutActivity extends CoreBaseActivity implements View.OnClickListener {

    /**
     * Static so that the caller can hand over the bitmap without putting it in the intent. It is
     * cleared in onDestroy, so each screen uses it only once.
     */
    private static Bitmap sBmp = null;
    private Bitmap mCropedBmp;
    /**
     * Path of the last successful save. It is reset on every crop so that Share never sends a file
     * from an earlier crop.
     */
    private String mSaveedPath;

    CropImageView mCropImageView;
    View mBtnCrop;
    View mBtnShare;
    View mBtnSave;
    View mBtnCancel;

    public static void prepareBitmap(Bitmap bmp) {
        sBmp = bmp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        mSetStatusBarColor = false;

        super.onCreate(savedInstanceState);

        // Zero resources turn off the opening transition; finish does the same for the closing
        // one.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_read_cut);

        mCropImageView = (CropImageView) findViewById(R.id.crop_image_view);

        mBtnCrop = findViewById(R.id.btn_cut_crop);
        mBtnShare = findViewById(R.id.btn_cut_share);
        mBtnSave = findViewById(R.id.btn_cut_save);
        mBtnCancel = findViewById(R.id.btn_cut_cancel);

        mBtnCrop.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        // A null or recycled bitmap is never set, so the crop view stays empty.
        if (sBmp != null && !sBmp.isRecycled()) {
            mCropImageView.setImageBitmap(sBmp);
        }

        // Keeps the image clear of the bottom button bar by using the bar's height as a margin.
        mCropImageView.setBitmapBottomMargin(getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height));

        mCropImageView.setListener(new CropImageViewListener() {
            @Override
            public void onCropMotionUp() {
                mBtnCrop.setVisibility(View.VISIBLE);
                mBtnSave.setVisibility(View.GONE);
                mBtnShare.setVisibility(View.GONE);

                // A new crop gesture makes the earlier capture stale, so it is dropped until Crop
                // is pressed again.
                mCropedBmp = null;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the bitmap before it is recycled, so the view does not draw a recycled bitmap.
        mCropImageView.setImageBitmap(null);
        if ( sBmp != null ) {
            // RecycleBmp keeps its own reference, which lets sBmp be set to null immediately
            // below.
            RecycleBmp r = new RecycleBmp();
            r.mBmp = sBmp;

            mCropImageView.postDelayed(r, 2000);
        }

        sBmp = null;
    }

    @Override
    public void finish() {
        mCropImageView.setImageBitmap(null);
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.btn_cut_crop ) {
            mCropedBmp = mCropImageView.getCroppedImage();
            mSaveedPath = null;

            // If the crop returns null, the buttons stay as they are and Save and Share remain
            // hidden.
            if ( mCropedBmp != null ) {
                mBtnCrop.setVisibility(View.GONE);
                mBtnSave.setVisibility(View.VISIBLE);
                if ( AppInfo.SUPPORT_SHARE ) {
                    mBtnShare.setVisibility(View.VISIBLE);
                }
            }

        } else if ( v.getId() == R.id.btn_cut_share ) {
            ReaderStat.reportReadBarAction("\u622a\u56fe\u5206\u4eab");

            ComiSharePopupWindow pop = new ComiSharePopupWindow(this);

            if ( !TextTool.isEmpty(mSaveedPath) ) {
                pop.setShareImage(mSaveedPath);
            } else {
                pop.setShareImage(mCropedBmp);
            }

            pop.show();

        } else if ( v.getId() == R.id.btn_cut_save ) {
            // The save work runs in the runnable passed to requestPermission, together with the
            // read and write storage permissions.
            requestPermission(new int[]{PERMISSION_READ_STORAGE, PERMISSION_WRITE_STORAGE}, getString(R.string.permission_write_storage),
                    new Runnable() {
                        @Override
                        public void run() {
                            ReaderStat.reportReadBarAction("\u622a\u56fe\u4fdd\u5b58");

                            if ( mCropedBmp != null ) {
                                // The file name is the folder-name string, then the current
                                // milliseconds, then ".jpg", for example prefix1234567890123.jpg
                                // inside getReadCutLocalPath().
                                String path = FileTool.mergePath(
                                        getReadCutLocalPath(), getString(R.string.read_cut_folder_name) +
                                                String.valueOf(System.currentTimeMillis()) + ".jpg");

                                if ( ImageTool.saveBitmapToJpg(mCropedBmp, path) ) {
                                    mSaveedPath = path;
                                    // The success toast shows the folder the file went into, not
                                    // the full file path.
                                    ComiToast.showToast(getString(R.string.save_sucess_tip, FileTool.parentPath(path)));

                                } else {
                                    ComiToast.showToast(R.string.save_error_tip);
                                }
                            }
                        }
                    });
        } else if ( v.getId() == R.id.btn_cut_cancel ) {
            finish();
        }
    }

    /**
     * Uses the public Pictures directory, or the disk cache directory if that path is empty, and
     * appends a "comicool" subfolder.
     */
    public static String getReadCutLocalPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        return FileTool.mergePath(TextTool.isEmpty(path) ? FileTool.getDiskCacheDir() : path, "comicool");
    }

    /**
     * Runnable that recycles the bitmap it holds when it runs, then drops its reference.
     */
    private static class RecycleBmp implements Runnable {

        public Bitmap mBmp;

        @Override
        public void run() {
            // Skips bitmaps that are already recycled, so running it a second time does nothing.
            if ( mBmp != null && !mBmp.isRecycled() ) {
                mBmp.recycle();
            }

            mBmp = null;
        }
    }

}
