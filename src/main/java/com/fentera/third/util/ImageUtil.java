/*
 * Decodes an image file into a Bitmap in two passes. The first reads only the bounds to pick a
 * sample size from the target width, and the second decodes the pixels. The result can then be
 * scaled to an exact size, and it is null when the file is missing, decoding fails or memory runs
 * out.
 */
package com.fentera.third.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fentera.comi.toolbox.FileTool;

public class ImageUtil {

    public static Bitmap createThumb(String vPath,int bitMapW,int bitMapH,boolean isNeedZoom) {
        Bitmap ret = null;
        // 先加载图片大小
        if(FileTool.isFileExist(vPath)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(vPath, opts);
            // Integer division: a 2000-pixel-wide file with bitMapW 480 gives 4, and a file
            // narrower than the target gives 0, which the next check raises to 1.
            if(opts.outWidth > 0)
                opts.inSampleSize = opts.outWidth / bitMapW;
            if(opts.inSampleSize <= 0)
                opts.inSampleSize = 1;
            opts.inJustDecodeBounds = false;
            
            try {
                ret = BitmapFactory.decodeFile(vPath, opts);
                if(ret != null && isNeedZoom) {
                    ret = Bitmap.createScaledBitmap(ret, bitMapW, bitMapH, true);
                }
            } catch (OutOfMemoryError e) {
                ret = null;
                e.printStackTrace();
            }
        }
        return ret;
    }
}
