/*
 * Prepares one image for upload to Qiniu on a worker pass and then starts the upload. doRun reads
 * the image from a File or a content Uri, first decoding only its bounds. Small, GIF, narrow,
 * strongly elongated or very elongated images are kept as they are, while larger ones are decoded
 * with a power-of-two sample size and recompressed at quality 80 into mBytes. Width, height and
 * MIME type are kept in fields, and a finish or error event is posted. doEventMainThread copies
 * those values into the shared UploadImage and hands mBytes, or else the file, to a new
 * UploadManager, or reports failure to the listener.
 */
package com.fentera.comi.task.business;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fentera.comi.BaseConfig;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.TextTool;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UploadTask extends ComiTaskBase {
    private static final String TAG = "UploadTask";

    /** 七牛上传token */
    private final String mUploadToken;
    /**
     * May be null; then the Uri path never opens a stream, mBytes stays null and the task ends
     * with the error event.
     */
    private ContentResolver mContentResolver;

    /**
     * Copied once at construction and later compared by reference with mUploadImage.mKey, so if
     * the caller puts a new key object on the UploadImage, this task's result is ignored.
     */
    private Object          mKey    = null;
    private File            mFile   = null;
    private Uri             mUri    = null;
    /**
     * Bytes to upload when set. When it stays null, doEventMainThread falls back to mFile, and
     * without a file it reports failure.
     */
    private byte[]          mBytes  = null;
    /**
     * Width and height first hold the source bounds, then are replaced by the decoded bitmap size
     * when the image is recompressed.
     */
    private int             mWidth  = 0;
    private int             mHeight = 0;
    private String          mMIME   = null;

    private final UploadImage   mUploadImage;
    private IUploadTaskListener mListener;

    public UploadTask(
            UploadImage mUploadImage,
            ContentResolver contentResolver,
            String uploadToken,
            IUploadTaskListener listener) {
        super();
        mUploadToken = uploadToken;
        this.mUploadImage = mUploadImage;
        mKey        = mUploadImage.mKey;
        mFile       = mUploadImage.mFile;
        mUri        = mUploadImage.mUri;
        mContentResolver = contentResolver;
        mListener = listener;
    }

    @Override
    protected void doRun() {
        // isFile is false for a missing path or a directory, and in that case the Uri, if any, is
        // used instead.
        final boolean useFile = (mFile != null) && mFile.isFile();
        ComiLog.logDebug(TAG, "UploadTask start : key = " + mKey + " , useFile = " + useFile);

        // 文件依赖于文件路径是否存在
        if (useFile || (mUri != null)) {

            InputStream fin = null;
            long fileLength = -1;

            // 为Bitmap申请资源前先检查，以提高内存使用率
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds the decoder only fills outWidth, outHeight and outMimeType
            // and allocates no pixels, so even a huge image can be measured cheaply.
            bitmapOptions.inJustDecodeBounds = true;

            if(useFile) {
                BitmapFactory.decodeFile(mFile.getAbsolutePath(), bitmapOptions);
                // fileLength feeds only the 128 KiB size test below. It keeps its start value -1
                // when no stream could be opened, which also counts as small.
                fileLength = mFile.length();
            } else {
                try {
                    if(mContentResolver != null) {
                        fin = mContentResolver.openInputStream(mUri);
                    }
                    if(fin != null) {
                        // The full byte count serves as the size for the 128 kB test below, and a
                        // new stream is opened for the bounds read.
                        fileLength = 0;
                        byte[] countBuffer = new byte[8192];
                        int countRead;
                        while ((countRead = fin.read(countBuffer)) != -1) {
                            fileLength += countRead;
                        }
                        fin.close();
                        // The counting loop has consumed the first stream, so a second one is
                        // needed for the bounds decode.
                        fin = mContentResolver.openInputStream(mUri);
                        BitmapFactory.decodeStream(fin, null, bitmapOptions);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Nulling the options skips all further work and leads to the failure log and
                    // error event at the end of doRun.
                    bitmapOptions = null;
                } finally {
                    if(fin != null) {
                        try {
                            fin.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if(bitmapOptions != null) {

                mWidth = bitmapOptions.outWidth;
                mHeight = bitmapOptions.outHeight;
                mMIME = bitmapOptions.outMimeType;
                // scale is width over height. With the test below, an image is left untouched when
                // it is under 131072 bytes, wider than 3:1, taller than about 1:3, a GIF, or
                // narrower than 1080 pixels. For example, 4000x3000 at 2 MB gives 1.33 and goes on
                // to recompression.
                float scale = (float) mWidth / (float) mHeight;

                // 图片小于128kB或是宽度小于1080，不作处理
                if(fileLength < 128 * 1024 || scale > 3 || scale < 0.33F
                        || "image/gif".equals(mMIME) || bitmapOptions.outWidth < 1080) {

                    ComiLog.logDebug(TAG, "no need compress");

                    // A Uri source is read whole into mBytes because the upload takes either bytes
                    // or a File. A file source leaves mBytes null so that the file itself is
                    // uploaded.
                    if(!useFile) {
                        bitmapOptions = new BitmapFactory.Options();
                        bitmapOptions.inJustDecodeBounds = false;

                        ByteArrayOutputStream bytesStream = null;
                        try {
                            if(mContentResolver != null) {
                                fin = mContentResolver.openInputStream(mUri);
                            }
                            if (fin != null) {
                                byte[] buffer = new byte[2048];
                                int bytecount = 0;
                                bytesStream = new ByteArrayOutputStream();
                                while ((bytecount = fin.read(buffer)) != -1) {
                                    bytesStream.write(buffer, 0, bytecount);
                                }

                                bytesStream.flush();
                                mBytes = bytesStream.toByteArray();
                                // If reading throws, mBytes stays null and 498 is posted
                                // before the return below.
                                postEvent(EVENT_BASE_FINISH);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        } finally {
                            // 关闭资源
                            if (fin != null) {
                                try {
                                    fin.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if(bytesStream != null) {
                                try {
                                    bytesStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (mBytes == null) {
                            postEvent(EVENT_BASE__ERROR);
                        }
                    } else {
                        // 直接上传
                        postEvent(EVENT_BASE_FINISH);
                    }

                    // Returning here keeps a handled image from reaching the error post at the end
                    // of doRun.
                    return;
                }


                // 获取宽度接近1080的bitmap图片
                bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inJustDecodeBounds = false;
                // RGB_565 halves pixel memory for JPEG, which has no alpha channel. Every other
                // type keeps ARGB_8888 so transparency survives.
                bitmapOptions.inPreferredConfig =
                        "image/jpeg".equals(mMIME) ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
                int targetW = 1080;
                // Width divided by 1080, rounded half up. For example, 4000 gives 3 with remainder
                // 760, and since 760 is at least 540 the ratio is 4.
                int ratio = mWidth / targetW + ((mWidth % targetW < targetW/2) ? 0 : 1);
                // The sample starts at 2 and doubles until it reaches the ratio. So a recompressed
                // image is always at least halved: 4000 wide gives sample 4 (1000 px), and 1200
                // wide gives ratio 1 and sample 2 (600 px).
                int sample = 2;
                while(ratio > sample) {
                    sample *= 2;
                }
                bitmapOptions.inSampleSize = sample;

                Bitmap bitmap = null;
                if(!useFile) {
                    try {
                        if(mContentResolver != null) {
                            fin = mContentResolver.openInputStream(mUri);
                        }
                        bitmap = BitmapFactory.decodeStream(fin, null, bitmapOptions);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } finally {
                        // 关闭资源
                        if (fin != null) {
                            try {
                                fin.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    try {
                        bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath(), bitmapOptions);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }

                // 获取到Bitmap
                if(bitmap != null) {
                    // The sizes switch to the decoded bitmap so the UploadImage reports the
                    // dimensions of what is actually uploaded.
                    mWidth = bitmap.getWidth();
                    mHeight = bitmap.getHeight();
                    ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
                    boolean compressRet = false;
                    // Only PNG keeps its format, and Android ignores the quality value for
                    // lossless PNG. Every other type, WebP included, is written as JPEG, while
                    // mMIME still holds the source type.
                    if("image/png".equals(mMIME)) {
                        compressRet = bitmap.compress(Bitmap.CompressFormat.PNG, 80, bytesStream);
                    } else {
                        compressRet = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytesStream);
                    }

                    if(compressRet) {
                        mBytes = bytesStream.toByteArray();
                        // FINISH is posted once mBytes is set, so doEventMainThread uploads these
                        // bytes rather than the file.
                        postEvent(EVENT_BASE_FINISH);
                        try {
                            bytesStream.flush();
                            bytesStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
            }
        }

        ComiLog.logDebug(TAG, "UploadTask : failed");
        // Reached when there is no usable source, the bounds read failed, or the decode or
        // compression failed.
        postEvent(EVENT_BASE__ERROR);
    }

    /** The uploader; with the "comi.server" property set, the image host is that server too. */
    public static UploadManager newUploadManager() {
        return TextTool.isEmpty(System.getProperty(BaseConfig.SERVER_PROPERTY)) ? new UploadManager()
                : new UploadManager(new Configuration.Builder().useHttps(false).zone(new FixedZone(new String[]{
                        BaseConfig.serverUrl("http://up.qiniup.com/qiniu_up").substring("http://".length())})).build());
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        ComiLog.logDebug(TAG, "UploadTask finish : key = " + mKey);
        if(mUploadImage != null) {
            // A new manager is built on each event, even when the key check below then discards
            // the result.
            final UploadManager uploadManager = newUploadManager();
            // Identity comparison: a result only applies to the very key object this task copied
            // in its constructor.
            if(mUploadImage.mKey == mKey) {
                mUploadImage.mWidth = mWidth;
                mUploadImage.mHeight = mHeight;
                mUploadImage.mMIME = mMIME;
                if(event.mEventType == EVENT_BASE_FINISH) {
                    /* 开始图片上传 */
                    if (mBytes != null) {
                        // The key is passed as null, and completion goes to the UploadImage's
                        // handler, not to mListener.
                        uploadManager.put(mBytes, null,
                                mUploadToken, mUploadImage.mCompletionHandler, mUploadImage.mUploadOption);
                    } else if (mFile != null) {
                        uploadManager.put(mFile, null,
                                mUploadToken, mUploadImage.mCompletionHandler, mUploadImage.mUploadOption);
                    } else {
                        // isUploading is cleared only on failure. On a started upload it is left
                        // for the completion handler.
                        mUploadImage.isUploading = false;
                        if(mListener != null) {
                            mListener.onUploadFailed(mKey);
                        }
                    }
                } else {
                    mUploadImage.isUploading = false;
                    if(mListener != null) {
                        mListener.onUploadFailed(mKey);
                    }
                }
            }
        }
    }

    public interface IUploadTaskListener {
        void onUploadFailed(Object objKey);
    }

    /**
     * Only the Uri, the two flags, mUploadKey, the sizes and the MIME type are parceled. mKey,
     * mFile, the options and the handler come back null after a round trip.
     */
    public static class UploadImage implements Parcelable {
        public Object  mKey;

        /** 图片uri */
        public Uri mUri;
        /** 图片file */
        public File mFile;
        /** 是否取消上传 */
        public boolean mCancel = false;
        /** 是否在上传中 */
        public boolean isUploading = false;

        /** 上传的key */
        public String mUploadKey;
        /** 上传设置 */
        public UploadOptions mUploadOption = null;
        /** 上传回调 */
        public UpCompletionHandler mCompletionHandler = null;

        /** 处理过程中的信息 */
        public int mWidth;
        public int mHeight;
        public String mMIME;

        public UploadImage() {}

        /**
         * The reads must keep the exact order of writeToParcel: Uri, two flag bytes, string, two
         * ints, string.
         */
        protected UploadImage(Parcel in) {
            mUri = in.readParcelable(Uri.class.getClassLoader());
            mCancel = in.readByte() != 0;
            isUploading = in.readByte() != 0;
            mUploadKey = in.readString();
            mWidth = in.readInt();
            mHeight = in.readInt();
            mMIME = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mUri, flags);
            dest.writeByte((byte) (mCancel ? 1 : 0));
            dest.writeByte((byte) (isUploading ? 1 : 0));
            dest.writeString(mUploadKey);
            dest.writeInt(mWidth);
            dest.writeInt(mHeight);
            dest.writeString(mMIME);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<UploadImage> CREATOR = new Creator<UploadImage>() {
            @Override
            public UploadImage createFromParcel(Parcel in) {
                return new UploadImage(in);
            }

            @Override
            public UploadImage[] newArray(int size) {
                return new UploadImage[size];
            }
        };
    }

}
