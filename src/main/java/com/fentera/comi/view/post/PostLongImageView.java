/*
 * Shows a post image inside a padded vertical layout and offers to save the full image on long
 * press. displayImage either keeps a GIF as one piece or has splitLongImage cut a still image into
 * vertical crops, then adds one ComiImageView per piece, scaled to the inner width. onLongClick
 * opens the save dialog only when every piece has loaded and a source URL is set, and only through
 * the listener's storage-permission callback. The save path downloads the uncropped source URL to
 * a time-stamped file and asks the media scanner to index it.
 */
package com.fentera.comi.view.post;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fentera.comi.Configs;
import com.fentera.comi.R;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.download.ComiFileDownloader;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.widget.AbstractComiImageView;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.comi.widget.dialog.VerticalChoiceDialog;
import com.fentera.skin.manager.loader.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class PostLongImageView extends LinearLayout implements View.OnLongClickListener {
    /**
     * Uncropped source URL, used by the save dialog; clear() nulls it, which stops onLongClick
     * from offering a save.
     */
    private String mSourceImgUrl;
    /**
     * Picks both the image URL form used for loading and the saved file's extension.
     */
    private boolean mIsGif;

    /**
     * One entry per child view, in top-to-bottom order; null until the first displayImage call.
     */
    private List<CropedImageItem> mImageItems;

    /**
     * One displayed piece: its load URL and pixel size, which is used only to derive the piece's
     * on-screen height from its width.
     */
    private static class CropedImageItem {
        private String mUrl;
        private int mWidth;
        private int mHeight;
        private ComiImageView mImgView;

        private CropedImageItem() {

        }
        private CropedImageItem(String url, int width, int height) {
            mUrl = url;
            mWidth = width;
            mHeight = height;
        }
    }

    /**
     * Receives a Runnable that opens the save dialog; the implementer decides whether and when to
     * run it, for example after storage access is granted.
     */
    public static interface LongImageViewListener {
        void onRequestStoragePermissioin(Runnable runnable);
    }

    private LongImageViewListener mListener;

    public PostLongImageView(Context context) {
        super(context);

        initView(context);
    }

    public PostLongImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public void setListener(LongImageViewListener listener) {
        mListener = listener;
    }

    /**
     * displayImage calls this first, so a reused view never keeps pieces from the previous image.
     */
    public void clear() {
        removeAllViews();
        if (mImageItems != null) {
            mImageItems.clear();
        }
        mSourceImgUrl = null;
    }

    public void displayImage(String url, int width, int height, int viewWidth, boolean isGif) {
        clear();

        mSourceImgUrl = url;
        mIsGif = isGif;

        // Resets any size left from the previous image so the layout wraps the new pieces.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            setLayoutParams(lp);
        }

        if (isGif) {
            mImageItems = new ArrayList<CropedImageItem>();
            CropedImageItem item = new CropedImageItem(url, width, height);
            mImageItems.add(item);
        } else {
            mImageItems = splitLongImage(url, width, height, viewWidth);
        }

        for (CropedImageItem item : mImageItems) {
            item.mImgView = new ComiImageView(getContext());
            item.mImgView.onNightModeChange(SkinManager.getInstance().isNightMode());

            LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            item.mImgView.setLayoutParams(imgLp);
            addView(item.mImgView);

            // Inner width is viewWidth minus the padding on both sides, and the height keeps the
            // piece's aspect ratio; with viewWidth 1080, a gap of 30 and a 1080x2000 piece this
            // gives 1020 by round(2000 * 1020 / 1080) = 1889.
            imgLp.width = viewWidth - ((getResources().getDimensionPixelSize(R.dimen.common_gap)) * 2);
            imgLp.height = Math.round(item.mHeight * ((float) imgLp.width / item.mWidth));
            item.mImgView.setLayoutParams(imgLp);

            item.mImgView.setBackgroundColor(SkinManager.getInstance()
                    .getColor(R.color.ns_common_color_white));
            if (isGif) {
                item.mImgView.loadImage(ImageUrlCalculator.makeSuitableWidthUploadImageUrl(item.mUrl,
                        0, false));
            } else {
                item.mImgView.loadImage(ImageUrlCalculator.makeSuitableWidthUploadImageUrl(item.mUrl,
                        1, true));
            }
        }

    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(SkinManager.getInstance().getColor(R.color.ns_common_color_white));
        setGravity(Gravity.CENTER);

        int padding = getResources().getDimensionPixelSize(R.dimen.common_gap);
        // Padding equals the gap subtracted twice in displayImage, so the wrapped layout's total
        // width comes back to viewWidth.
        setPadding(padding, padding, padding, padding);

        setOnLongClickListener(this);
    }

    private void showMoreDlg() {
        final VerticalChoiceDialog dialog = new VerticalChoiceDialog(getContext(), 1);

        dialog.setChoice1(getResources().getString(R.string.save_image),
                R.drawable.post_details_icon_imagesave, 0);
        dialog.setListener(new VerticalChoiceDialog.IVerticalChoiceDialogListener() {
            @Override
            public void onChoice1Click() {
                dialog.dismiss();
                // Saves the whole source image, not the cropped pieces shown on screen.
                String sourceUrl = ImageUrlCalculator.makeSuitableWidthUploadImageUrl(mSourceImgUrl,
                        0, false);

                String localPath = Configs.getPostImageSaveLocalPath();

                String localFilePath;
                if (mIsGif) {
                    // A millisecond timestamp in the name keeps repeated saves from sharing a file
                    // name.
                    localFilePath = FileTool.mergePath(localPath, getResources().getString(R.string.post_image_prename)
                            + String.valueOf(System.currentTimeMillis()) + ".gif");
                } else {
                    localFilePath = FileTool.mergePath(localPath, getResources().getString(R.string.post_image_prename)
                            + String.valueOf(System.currentTimeMillis()) + ".jpg");
                }
                // Only the folder is shown in the success toast.
                final String savePath = FileTool.parentPath(localFilePath);

                ComiFileDownloader.getInstance().download(sourceUrl, localFilePath,
                        new ComiFileDownloader.ComiFileDownloadListener() {
                    @Override
                    public void onFileDownSucess(String sourceUrl, String localFilePath) {
                        // Broadcasting the scan request lets the media store index the new file so
                        // it can appear in galleries.
                        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .parse(FileTool.convertPathToUri(localFilePath))));

                        ComiToast.showToast(getResources().getString(R.string.save_sucess_tip, savePath));
                    }

                    @Override
                    public void onFileDownFail(String sourceUrl, String localFilePath) {
                        ComiToast.showToast(R.string.save_error_tip);
                    }

                    @Override
                    public void onDownProgress(String sourceUrl, String localFilePath, long current) {
                    }
                });
            }

            @Override
            public void onChoice2Click() {

            }

            @Override
            public void onChoice3Click() {

            }
        });

        dialog.show();
    }

    @Override
    public boolean onLongClick(View v) {
        // Before any image has been displayed there is nothing to save, so the long press is not
        // consumed.
        if (mImageItems == null) {
            return false;
        }

        // Saving is only offered once every piece has finished loading
        boolean allLoaded = true;
        for (CropedImageItem item : mImageItems) {
            // A piece without a view is skipped rather than counted as not loaded.
            if (item.mImgView == null) {
                continue;
            }
            if (item.mImgView.getImageDisplayState() != AbstractComiImageView.IMAGE_DISPLAY_STATE_SUCCESS) {
                allLoaded = false;
                break;
            }
        }

        // The press is still consumed here, so it does not fall through to a parent's long-click
        // handling.
        if (!allLoaded || TextTool.isEmpty(mSourceImgUrl)) {
            return true;
        }

        // Without a listener the dialog is never shown.
        if (mListener != null) {
            mListener.onRequestStoragePermissioin(new Runnable() {
                @Override
                public void run() {
                    showMoreDlg();
                }
            });
        }

        return true;
    }

    // Splits a tall image into vertically cropped pieces of at most bh pixels each
    private List<CropedImageItem> splitLongImage(String url, int width, int height, int viewWidth) {
        List<CropedImageItem> imageItems = new ArrayList<CropedImageItem>();

        // iw is the width the pieces are requested at: the image width, or viewWidth when the
        // image is wider, with ratio scaling heights to match.
        int iw;
        float ratio = 1.0f;
        if (width > viewWidth) {
            iw = viewWidth;
            ratio = (float) iw / width;
        } else {
            iw = width;
        }

        int bh;
        // Wider sources get taller pieces: 2000, 1600 or 1200 pixels by width.
        if (width >= 720) {
            bh = 2000;
        } else if (width >= 540) {
            bh = 1600;
        } else {
            bh = 1200;
        }

        // Caps a piece's displayed height at 2000; for width 500 and viewWidth 1000, viewRatio is
        // 2, so bh 1200 gives 2400 and becomes round(2000 / 2) = 1000.
        float viewRatio = (float) viewWidth / width;
        if (bh * viewRatio > 2000.0f) {
            bh = Math.round(2000.0f / viewRatio);
        }

        // Offsets and heights are in scaled (iw) pixels; a 1080x5000 image at viewWidth 1080 has
        // bh 2000 and yields pieces at offsets 0 and 2000 of height 2000, then a last one at 4000
        // of height 1000.
        if (height * viewRatio > bh) {
            int newViewHeight = Math.round(height * ratio);
            int offset = 0;
            while (newViewHeight > bh) {
                CropedImageItem item = new CropedImageItem();
                item.mUrl = ImageUrlCalculator.makeCropBaseImageUrl(url, iw, bh, offset);
                item.mWidth = iw;
                item.mHeight = bh;
                imageItems.add(item);

                offset += bh;
                newViewHeight -= bh;
            }

            // Whatever is left after the full-height pieces becomes one shorter final piece.
            if (newViewHeight > 0) {
                CropedImageItem item = new CropedImageItem();
                item.mUrl = ImageUrlCalculator.makeCropBaseImageUrl(url, iw, newViewHeight, offset);
                item.mWidth = iw;
                item.mHeight = newViewHeight;
                imageItems.add(item);
            }
        } else {
            // Short image: one piece whose crop URL passes width 0 when no scaling is needed, or
            // iw when it is, with zero height and offset.
            CropedImageItem item = new CropedImageItem();
            if (ratio == 1.0f) {
                item.mUrl = ImageUrlCalculator.makeCropBaseImageUrl(url, 0, 0, 0);
            } else {
                item.mUrl = ImageUrlCalculator.makeCropBaseImageUrl(url, iw, 0, 0);
            }
            item.mWidth = iw;
            item.mHeight = Math.round(height * ratio);
            imageItems.add(item);
        }

        return imageItems;
    }

}
