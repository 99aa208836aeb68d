/*
 * Finds a second writable external storage volume and measures directory sizes with StatFs.
 * getSlaverSDCard runs the df command and takes tokens starting with /mnt or /storage. It skips
 * the primary volume and any volume whose total size equals the primary's, then accepts a path
 * where a probe file can be created and deleted under Android/data/<package>/. The result and the
 * isChecked flag are static, so the scan runs again only after resetSlaverSDCard. The size helpers
 * return 0 for empty, missing, non-directory or symlinked paths, and the other methods read 0 as
 * unusable.
 */
package com.vellalia.comico.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Description sd卡信息工具
 */
public class SDCardTool {
    /**
     * Either "" or a directory ending in the separator, of the form
     * <volume>/Android/data/<package>/.
     */
    private static String slaverSDCard = ""; //第二张SD卡的路径(已判断过可用性) -- 现在均以slaverSDCard表示
    /**
     * Set before the scan starts, so a scan that finds nothing or fails is not retried until
     * resetSlaverSDCard.
     */
    private static boolean isChecked = false; //记录是否已做过检测

    /**
     * 重置第二张SD卡的路径及检测标记
     */
    public static void resetSlaverSDCard() {
        slaverSDCard = "";
        isChecked = false;
    }

    /**
     * 获取第二张SD卡的路径。没有则返回空字符串。已有检测结果时直接使用，否则通过df命令检测一次。
     *
     * @return 第二张SD卡对应的路径
     */
    public static String getSlaverSDCard() {
        // While storage is in the checking state, the cached value is returned and isChecked stays
        // false, so a later call can still run the scan.
        if (isSDCardChecking()) {
            return slaverSDCard; //默认为空
        }
        if (!TextUtils.isEmpty(slaverSDCard)) { //1、已获得值的，直接拿出：【目录】
            File f = new File(slaverSDCard);
            // A cached path is validated on each call: "" comes back if the directory is gone or
            // reports size 0, but the cache is kept, so a later call may return the path again.
            return getTotalSizeOf(slaverSDCard) != 0 && f.exists() ? slaverSDCard : "";
        } else { //2、未获得值的，检测后
            if (isChecked) {
                return slaverSDCard; //默认为空
            }
            isChecked = true;
            String primarySDCard = getPrimarySDCard();
            long primaryTotalSize = getTotalSizeOf(primarySDCard);
            BufferedReader bufferedReader;
            // 获得运行时
            Runtime runtime = Runtime.getRuntime();
            String line; // 结果的每一行
            //找到sd卡的路径
            try {
                // 以df方式运行
                Process pro = runtime.exec("df");
                bufferedReader = new BufferedReader(new InputStreamReader(pro.getInputStream()));

                while ((line = bufferedReader.readLine()) != null) {
                    /* 对df方法的执行结果进行解析：
                     * total Blocks available Alloc%
                     * Size Blocks
                     * 例如：…/storage
                     * */
                    String[] liens = line.split(" ");
                    for (String ele : liens) {
                        String path = ele.trim();
                        if (path.startsWith(File.separator + "mnt") || path.startsWith(File.separator + "storage")) { //分析该sd路径
                            // Trailing colons are stripped, e.g. "/storage/sdcard1:" becomes
                            // "/storage/sdcard1".
                            while (path.endsWith(":")) {
                                path = path.substring(0, path.length() - 1);
                            }
                            if (isPrimary(primarySDCard, path)) {
                                continue;
                            }
                            if ("/mnt/secure/asec".equals(path)) { //过滤掉该安全目录
                                continue;
                            }
                            // A second volume whose total size happens to equal the primary's is
                            // skipped as well.
                            long totalSize = getTotalSizeOf(path);
                            //b.确保是可用的 (1)有大小 (2)可枚举的
                            if (totalSize != 0 && totalSize != primaryTotalSize) {
                                if (totalSize > 0) {
                                    File test = new File(path);
                                    if (!FileTool.isSymlink(test)
                                            && test.exists()//判断是否exist
                                            && test.canRead() //判断是否可读
                                            && test.canWrite()) { //判断是否可写
                                        // The probe file is made and deleted in
                                        // <path>/Android/data/<package name>; the directory is
                                        // accepted only when ensureFile returns non-null and
                                        // deleteFile returns true.
                                        String android = FileTool.mergePath(path, "Android/data/" + AppInfo.getPackageName());
                                        String file = FileTool.mergePath(android, "comicool.tmp");
                                        boolean createFile = FileTool.ensureFile(file) != null;
                                        if (createFile) {
                                            if (FileTool.deleteFile(file)) {
                                                // No break follows, so each later candidate that
                                                // passes the probe replaces this one, and the last
                                                // accepted path in the df output wins.
                                                slaverSDCard = android;
                                                if (!slaverSDCard.endsWith(File.separator)) {
                                                    slaverSDCard += File.separator;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                pro.destroy(); //清除运行时
            } catch (Exception e) {
                // An exception from exec or reading keeps whatever slaverSDCard held at that
                // point, and isChecked is already true.
                e.printStackTrace();
            }
        }
        return slaverSDCard;
    }

    /**
     * Both sides get a trailing separator first, so "/storage/emulated/0" matches
     * "/storage/emulated/0/".
     */
    private static boolean isPrimary(String primarySDCard, String path) {
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        if (!primarySDCard.endsWith(File.separator)) {
            primarySDCard += File.separator;
        }
        return primarySDCard.equals(path);
    }

    /**
     * 获得当前程序储存在第一个SD卡的根目录路径（以"/"结束）
     */
    public static String getPrimarySDCard() {
        String sdcardDirectoryPath = "";

        File sdcardDirectory = Environment.getExternalStorageDirectory(); //SD卡路径
        if (sdcardDirectory != null) {
            sdcardDirectoryPath = sdcardDirectory.getPath();
        }
        if (!TextTool.isEmpty(sdcardDirectoryPath) && !sdcardDirectoryPath.endsWith("/")) {
            sdcardDirectoryPath = sdcardDirectoryPath + "/"; //确保路径问题

            // The result is "" while storage is checking or when the directory reports size 0.
            if (isSDCardChecking() || getTotalSizeOf(sdcardDirectoryPath) == 0) { //异常的处理
                sdcardDirectoryPath = "";
            }
        } else {
            sdcardDirectoryPath = "";
        }
        return sdcardDirectoryPath;
    }

    /**
     * 获取SD卡的路径
     */
    public static String getSlaveSDCard() {
        return getSlaverSDCard();
    }

    /**
     * 取当前外存储器是否正处于获取态
     *
     * @return boolean 是否处于获取中
     */
    public static boolean isSDCardChecking() {
        String state;
        try {
            // Any state other than "checking", or an IllegalArgumentException here, counts as not
            // checking.
            state = Environment.getExternalStorageState();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        return "checking".equalsIgnoreCase(state);
    }

    /**
     * 取磁盘总大小
     *
     * @param localDir 本地路径
     * @return 获取磁盘总大小， 字节数
     */
    public static long getTotalSizeOf(String localDir) {
        if (TextUtils.isEmpty(localDir))
            return 0;

        File dir = new File(localDir);
        try {
            // An IOException from the symlink check goes to the catch below, and the size is 0.
            boolean isSymlink = FileTool.isSymlink(dir);
            if (dir.exists() && dir.isDirectory() && !isSymlink) { // 判断该路径是否存在，同时判断，该路径是否是文件夹
                StatFs sf = new StatFs(localDir);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Total bytes are block size times block count, e.g. 4096 × 1,000,000 =
                    // 4,096,000,000. The long getters need API 18; older versions use the int
                    // getters, widened to long before multiplying.
                    long blockSize = sf.getBlockSizeLong();
                    long blockCount = sf.getBlockCountLong();
                    return blockSize * blockCount;
                } else {
                    long blockSize = sf.getBlockSize();
                    long blockCount = sf.getBlockCount();
                    return blockSize * blockCount;
                }
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 取磁盘可用大小
     *
     * @param localDir 本地路径
     * @return 获取磁盘可用大小， 字节数
     */
    public static long getAvailableSizeOf(String localDir) {
        if (TextTool.isEmpty(localDir)) {
            return 0;
        }

        long availableSize = 0;
        File dir = new File(localDir);
        boolean isSymlink = false;
        try {
            // Unlike in getTotalSizeOf, a failed symlink check here leaves isSymlink false, so the
            // path is still measured.
            isSymlink = FileTool.isSymlink(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (dir.exists() && dir.isDirectory() && !isSymlink) { // 判断该路径是否存在，同时判断，该路径是否是文件夹
            try {
                StatFs sf = new StatFs(localDir);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    long blockSize = sf.getBlockSizeLong();
                    // Counts only blocks available to applications rather than all free blocks; a
                    // StatFs failure leaves 0.
                    long availableBlocks = sf.getAvailableBlocksLong();
                    availableSize = blockSize * availableBlocks;
                } else {
                    long blockSize = sf.getBlockSize();
                    long availableBlocks = sf.getAvailableBlocks();
                    availableSize = blockSize * availableBlocks;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return availableSize;
    }
}
