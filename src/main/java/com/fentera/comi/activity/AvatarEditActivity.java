/*
 * Lets the user pick an avatar from the gallery or take a camera shot, shows a scaled-down copy in
 * a crop view, and returns the cropped file to the caller. onCreate reads the source mode and
 * calls requestPermission with a Runnable that launches the picker (request 501) or the camera
 * (request 500). onActivityResult passes the chosen URI to handlePhotoChoiced, which records it
 * and decodes a sampled bitmap into the crop view. The mode, camera URI and chosen URI are saved
 * across recreation, so a restored instance decodes the same photo again instead of relaunching
 * the picker. Confirm crops on a worker thread and finishes with result code 100.
 */
package com.fentera.comi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.toolbox.ThirdPartTool;
import com.fentera.comi.widget.ComiCropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AvatarEditActivity extends CoreBaseActivity {
    /**
     * Values for mAvatarFrom; any other value makes onCreate finish at once.
     */
    public static final int AVATAR_FROM_GALLERY = 1;
    public static final int AVATAR_FROM_CAMERA = 2;

    @BindView(R.id.avatar_edit_crop_img)
    public ComiCropImageView mCropImageView;

    @BindView(R.id.avatar_edit_confirm)
    public TextView    mBtnConfirm;

    @BindView(R.id.avatar_edit_progress)
    public ProgressBar mProgress;

    @BindView(R.id.avatar_edit_cancel)
    public TextView    mBtnCancel;

    /**
     * Output URI returned by startCamera; request 500 decodes it and then clears it, and it is
     * saved in the bundle in case the activity is recreated while the camera is open.
     */
    private Uri mPhotoCamera    = null;
    private Bitmap mBitmap      = null;
    /**
     * Source mode; 0 until it is read from the intent or the saved bundle.
     */
    private int mAvatarFrom    = 0;
    /**
     * Last URI handed to handlePhotoChoiced, saved so a recreated instance decodes the same image.
     */
    private Uri mPhotoUri       = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        mSetStatusBarColor = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_avatar_edit);
        ButterKnife.bind(this);

        if (savedInstanceState != null) {
            // Written with putLong in onSaveInstanceState, so it is read back as a long and
            // narrowed to int.
            mAvatarFrom = (int)savedInstanceState.getLong("ikey_avatar_from");
            mPhotoCamera = savedInstanceState.getParcelable("ikey_photo_camera");
            // Restored state: decode the saved photo again and return early so the picker or
            // camera is not relaunched; decodeUri ignores a null URI.
            handlePhotoChoiced((Uri) savedInstanceState.getParcelable("ikey_photo_uri"));
            return;
        } else {
            mAvatarFrom = ComiIntent.getAvatarFrom(getIntent());
        }

        switch (mAvatarFrom) {
            case AVATAR_FROM_GALLERY:
                requestPermission(new int[]{ PERMISSION_READ_STORAGE, PERMISSION_WRITE_STORAGE}, getString(R.string.permission_write_storage),
                        new Runnable() {
                            @Override
                            public void run() {
                                ThirdPartTool.choicePhoto(AvatarEditActivity.this, 501);
                            }
                        });
                break;
            case AVATAR_FROM_CAMERA:
                requestPermission(new int[]{PERMISSION_CAMERA, PERMISSION_READ_STORAGE, PERMISSION_WRITE_STORAGE},
                        getString(R.string.permission_camera),
                        new Runnable() {
                            @Override
                            public void run() {
                                mPhotoCamera    = ThirdPartTool.startCamera(AvatarEditActivity.this, 500);
                            }
                        });
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("ikey_avatar_from", mAvatarFrom);
        outState.putParcelable("ikey_photo_camera", mPhotoCamera);
        outState.putParcelable("ikey_photo_uri", mPhotoUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 501:
                if (resultCode == RESULT_OK && data != null) {
                    handlePhotoChoiced(data.getData());
                } else {
                    // A cancelled or empty pick closes the editor without a result.
                    finish();
                }
                break;
            case 500:
                // The camera result is read from mPhotoCamera rather than from data, and the field
                // is cleared afterwards whether or not the shot succeeded.
                if (resultCode == RESULT_OK && mPhotoCamera != null) {
                    handlePhotoChoiced(mPhotoCamera);
                } else {
                    finish();
                }
                mPhotoCamera = null;
                break;
            default:
                finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick({R.id.avatar_edit_cancel, R.id.avatar_edit_confirm})
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.avatar_edit_cancel:
                finish();
                break;
            case R.id.avatar_edit_confirm:
                if (mCropImageView != null) {
                    // Both buttons are disabled and the progress bar shown, so neither button can
                    // be pressed again until the crop finishes.
                    mBtnConfirm.setEnabled(false);
                    mBtnCancel.setEnabled(false);
                    mBtnConfirm.setVisibility(View.GONE);
                    mProgress.setVisibility(View.VISIBLE);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Cropping runs off the UI thread; the result and button state are
                            // applied back on the UI thread.
                            final File file = mCropImageView.getCropImageFile();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The caller receives result code 100 with the cropped file.
                                    setResult(100, new ComiIntent.Builder().putAvatarFile(file).build());

                                    mBtnConfirm.setEnabled(true);
                                    mBtnCancel.setEnabled(true);
                                    mBtnConfirm.setVisibility(View.VISIBLE);
                                    mProgress.setVisibility(View.GONE);

                                    finish();
                                }
                            });
                        }
                    }).start();
                }
                break;
            default:
                break;
        }
    }

    private void handlePhotoChoiced(Uri uri) {
        mPhotoUri = uri;
        decodeUri(uri);
    }

    private void decodeUri(Uri uri) {
        if (uri == null) {
            return;
        }

        InputStream input   = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass decodes only the bounds and MIME type and allocates no pixels.
        options.inJustDecodeBounds = true;

        try {
            input = getContentResolver().openInputStream(uri);
            if (input != null) {
                BitmapFactory.decodeStream(input, null, options);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Nulling options marks the failure so decoding stops below.
            options = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (options == null) {
            return;
        }

        options.inJustDecodeBounds = false;
        // JPEG has no alpha channel, so it uses the 2-byte-per-pixel RGB_565; other formats keep
        // ARGB_8888.
        options.inPreferredConfig = "image/jpeg".equals(options.outMimeType) ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;

        // Sample size is derived from the width only, against a 1080px target
        final int REQUIRED_WIDTH    = 1080;

        // Width divided by 1080, rounded to the nearest integer: 4000px gives 3 plus 1, because
        // the remainder 760 is at least 540, so 4; 1000px gives 0 plus 1, so 1.
        int halfRequiredWidthSize   = options.outWidth / REQUIRED_WIDTH + ((options.outWidth % REQUIRED_WIDTH < (REQUIRED_WIDTH / 2)) ? 0 : 1);

        // Smallest power of two at or above that ratio, but never below 2: ratio 4 gives 4, ratio
        // 6 gives 8, ratio 1 gives 2, so a 4000px-wide photo decodes about 1000px wide.
        int scaleSize = 2;
        while (halfRequiredWidthSize > scaleSize) {
            scaleSize <<= 1;
        }

        options.inSampleSize = scaleSize;

        try {
            // The first stream was consumed and closed, so the URI is opened again for the real
            // decode.
            input = getContentResolver().openInputStream(uri);
            mBitmap = BitmapFactory.decodeStream(input, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mBitmap != null) {
            mCropImageView.setImageBitmap(mBitmap);
        }
    }
}
