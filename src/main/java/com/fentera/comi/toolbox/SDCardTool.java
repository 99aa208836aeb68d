/*
 * Finds and caches a writable secondary storage directory, and measures the total and free bytes
 * of directories through StatFs. getSlaverSDCard reads the output of the df command and filters
 * candidate mount points against the primary external storage from getPrimarySDCard and against
 * sizes from getTotalSizeOf. It then proves each remaining path writable by creating and deleting
 * a probe file. The result lives in two static fields shared by all callers, and resetSlaverSDCard
 * clears them so the next call scans again. Both size methods return 0 instead of throwing when a
 * path is empty, missing, not a directory, a symlink or unmeasurable.
 */
package com.fentera.comi.toolbox;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class SDCardTool {
    /**
     * Cached app directory on the secondary storage, ending in a separator, or empty when no scan
     * has run or none was found.
     */
    private static String slaverSDCard = "";
    /**
     * Set as soon as a scan begins, so a scan that found nothing is not repeated until
     * resetSlaverSDCard runs.
     */
    private static boolean isChecked = false;

    public static void resetSlaverSDCard() {
        slaverSDCard = "";
        isChecked = false;
    }

    /**
     * 获得扩展SD卡路径 /mnt/sdcard/extsd/Andoid/data/PACKAGE_NAME/
     *
     * @return SlaverSDCard Path
     */
    public static String getSlaverSDCard() {
        // While external media is being checked, sizes are unreliable, so the cached value is
        // returned as it is and no scan runs.
        if (isSDCardChecking()) {
            return slaverSDCard;
        } else if (!TextUtils.isEmpty(slaverSDCard)) {
            File sdCard = new File(slaverSDCard);
            if (getTotalSizeOf(slaverSDCard) != 0 && sdCard.exists()) {
                return slaverSDCard;
            }
            return "";
        } else if (isChecked) {
            return slaverSDCard;
        } else {
            isChecked = true;
        }

        String primary = getPrimarySDCard();    // 主存储
        // Used below to drop candidates whose size equals the primary's; such a candidate is
        // treated as another mount of the same storage.
        long primarySize = getTotalSizeOf(primary);    // 主存储容量

        BufferedReader bufferedReader = null;
        Process process = null;
        Runtime runtime = Runtime.getRuntime();
        try {
            process = runtime.exec("df");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // 依次读取各行
            while ((line = bufferedReader.readLine()) != null) {
                // Splitting on a single space turns runs of padding into empty tokens, which the
                // prefix test below discards. Only tokens under /mnt or /storage are considered.
                String[] temp = line.split(" ");
                for (String path : temp) {
                    path = path.trim();
                    if ((path.startsWith(File.separator + "mnt") || path.startsWith(File.separator + "storage"))) {
                        // Strips trailing colons, so a token such as "/storage/sdcard1:" becomes
                        // "/storage/sdcard1".
                        while (path.endsWith(":")) {
                            path = path.substring(0, path.length() - 1);
                        }

                        if (isPrimary(primary, path)) {
                            continue;
                        }

                        // 屏蔽访问Secure文件夹
                        if ("/mnt/secure/asec".equals(path)) {
                            continue;
                        }

                        // 扩展存储容量
                        long subSize = getTotalSizeOf(path);
                        if (subSize == 0 || subSize == primarySize) {
                            continue;
                        }

                        // Also drops negative sizes; getTotalSizeOf returns 0 for paths it cannot
                        // measure.
                        if (subSize <= 0) {
                            continue;
                        }

                        File check = new File(path);
                        if (FileTool.isSymlink(check)) {
                            continue;
                        }

                        if (!check.exists() || !check.canRead() || !check.canWrite()) {
                            continue;
                        }

                        // The probe goes under the app's own Android/data directory, which is also
                        // what the result points to.
                        String testPathRoot = FileTool.mergePath(path, "Android/data/" + AppInfo.getPackageName());

                        String testPath = FileTool.mergePath(testPathRoot, "comicool.tmp");
                        // A path is accepted only when the probe file can be created and then
                        // deleted. The loop does not stop at a match, so the last qualifying df
                        // entry wins.
                        if (FileTool.ensureFile(testPath) != null) {
                            if (FileTool.deleteFile(testPath)) {
                                slaverSDCard = testPathRoot;
                                if (!slaverSDCard.endsWith(File.separator)) {
                                    slaverSDCard += File.separator;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Destroying the process ends df even if reading stopped early because of an
            // exception.
            if (process != null) {
                process.destroy();
            }
        }
        return slaverSDCard;
    }

    private static boolean isPrimary(String primary, String path) {
        // Both sides get a trailing separator before the comparison, so "/storage/emulated/0" and
        // "/storage/emulated/0/" count as the same directory.
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }

        if (!primary.endsWith(File.separator)) {
            primary = primary + File.separator;
        }

        return primary.equals(path);
    }

    public static String getPrimarySDCard() {
        File dir = Environment.getExternalStorageDirectory();
        String path = "";
        if (dir != null) {
            path = dir.getPath();
        }
        if (!TextTool.isEmpty(path) && !path.endsWith("/")) {
            path += "/";

            // Returns empty while media is being checked or when the directory reports zero size,
            // so callers treat an unusable primary like a missing one.
            if (isSDCardChecking()) {
                return "";
            }
            long size = getTotalSizeOf(path);
            return size == 0 ? "" : path;
        }
        return "";
    }

    /**
     * Same as getSlaverSDCard
     */
    public static String getSlaveSDCard() {
        return getSlaverSDCard();
    }



    public static boolean isSDCardChecking() {
        try {
            return Environment.MEDIA_CHECKING.equalsIgnoreCase(Environment.getExternalStorageState());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取指定文件总大小
     *
     * @param pathname 目录
     */
    public static long getTotalSizeOf(String pathname) {
        if(TextUtils.isEmpty(pathname)) {
            return 0;
        }

        File path = new File(pathname);
        try {
            boolean isSymBolic = FileTool.isSymlink(path);
            if (path.exists() && path.isDirectory() && !isSymBolic) {
                StatFs stat = new StatFs(pathname);
                long blockSize;
                long totalSize;
                // The long getters exist from API 18; older releases use the int getters, whose
                // results are widened to long before the multiply. For example, 4096-byte blocks
                // times 1,000,000 blocks give 4,096,000,000 bytes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = stat.getBlockSizeLong();
                    totalSize = stat.getBlockCountLong();
                } else {
                    blockSize = stat.getBlockSize();
                    totalSize = stat.getBlockCount();
                }
                return blockSize * totalSize;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * @return size of available space in the given directory
     */
    public static long getAvailableSizeOf(String pathname) {
        if (TextTool.isEmpty(pathname)) {
            return 0;
        }

        File path = new File(pathname);
        boolean isSymlink = false;
        // If the symlink check throws, the path is treated as not a symlink and is still measured.
        try {
            isSymlink = FileTool.isSymlink(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (path.exists() && path.isDirectory() && !isSymlink) {
            StatFs stat;
            long blockSize;
            long availableBlocks;
            try {
                stat = new StatFs(pathname);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = stat.getBlockSizeLong();
                    availableBlocks = stat.getAvailableBlocksLong();
                } else {
                    blockSize = stat.getBlockSize();
                    availableBlocks = stat.getAvailableBlocks();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            // Counts only the blocks available to unprivileged apps; for example, 250,000 such
            // blocks of 4096 bytes give 1,024,000,000 bytes.
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }
}
