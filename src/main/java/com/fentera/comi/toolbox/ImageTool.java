/*
 * Writes a Bitmap to a path as a JPEG at quality 80, creating the parent directories first through
 * FileTool. Returns false for a null bitmap, an empty path, failed directory creation, or when
 * compression or the stream fails.
 */
package com.fentera.comi.toolbox;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTool {
   
    /**
     * 保存图片到文件
     */
    public static boolean saveBitmapToJpg(Bitmap bitmap, String imagePath) {
        if (bitmap == null || TextTool.isEmpty(imagePath)) {
            return false;
        }
        
        if (!FileTool.ensureDir(FileTool.parentPath(imagePath))) {
            return false;
        }

        boolean res = true;
        File file = new File(imagePath);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            res = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            res = false;
            e.printStackTrace();
        } finally {
            // This second close covers the exception path; closing a FileOutputStream that is
            // already closed has no effect.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return res;
    }
}
