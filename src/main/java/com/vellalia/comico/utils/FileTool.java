package com.vellalia.comico.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileTool {
    private final static String TAG = "FileTool";

    /**
     * Only its first character is used when mergePath checks whether the parent already ends with
     * a separator.
     */
    private static String PATH_SEPARATOR = File.separator;
    /**
     * Copied from ToolBox.APP_CONTEXT once, when this class is first initialised; a later change
     * to the ToolBox field is not seen here, so isInitSuccess reports on this copy.
     */
    private static Context APP_CONTEXT = ToolBox.APP_CONTEXT;

    /**
     * Private so the class is used only through its static methods; reaching it would just log an
     * error.
     */
    private FileTool() {
        ComiLog.logError(TAG, "FileTool can not be create");
    }

    /**
     * Guards the calls that need a Context: getDiskCacheDir and the content branch of
     * getFileFromUri return null when this is false.
     */
    private static boolean isInitSuccess() {
        return APP_CONTEXT != null;
    }

    public static String convertPathToUri(String filePath) {
        String uri = null;

        if (TextTool.isEmpty(filePath)) {
            return uri;
        }

        if (filePath.startsWith("file://")) {
            uri = filePath;
        } else {
            uri = Uri.fromFile(new File(filePath)).toString();
        }

        return uri;
    }

    public static String covertUriToPath(String uriPath) {
        if (uriPath.startsWith("file://")) {
            return uriPath.substring(7);
        }

        return uriPath;
    }

    /**
     * 函数描述：是否是file://开头的Uri
     *
     * @param uriPath
     * @return
     */
    public static boolean isFileUri(String uriPath) {
        if (!TextTool.isEmpty(uriPath) && uriPath.startsWith("file://")) {
            return true;
        }

        return false;
    }

    public static boolean isFileExist(String path) {
        boolean isFileExist = false;

        if (TextTool.isEmpty(path)) {
            return isFileExist;
        }

        File file = new File(covertUriToPath(path));

        if (file.exists() && file.isFile()) {
            isFileExist = true;
        }

        return isFileExist;
    }


    /**
     * 文件夹是否存在
     *
     * @param dir 文件路径名
     * @return boolean
     */
    public static boolean isDirectoryExist(String dir) {
        boolean isDirectoryExist = false;
        if (TextTool.isEmpty(dir)) {
            return isDirectoryExist;
        }
        File file = new File(covertUriToPath(dir));
        if (file.exists() && file.isDirectory()) {
            isDirectoryExist = true;
        }
        return isDirectoryExist;
    }

    public static long getFileSize(String path) {
        if (TextTool.isEmpty(path)) {
            return 0;
        }

        long fileSize = 0;

        File file = new File(path);

        if (file.isFile()) {
            fileSize = file.length();
        }

        return fileSize;
    }

    /**
     * 说明：获取APP外部缓存目录（每个应用程序都可以使用此目录来缓存文件）
     */
    public static String getDiskCacheDir() {
        String cachePath = null;
        // Prefers the app's external cache when external storage is mounted and the call returns a
        // directory, and falls back to the internal cache only if that one exists. An exception is
        // printed and skips the remaining steps, so the result may be null.
        if (isInitSuccess()) {
            try {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    File file = APP_CONTEXT.getExternalCacheDir();
                    if (file != null) {
                        cachePath = file.getPath();// /sdcard/Android/data/<application package>/cache
                    }
                }

                if (cachePath == null) {
                    File file = APP_CONTEXT.getCacheDir();
                    if (file != null && file.exists()) {
                        cachePath = file.getPath();// /data/data/<application package>/cache
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachePath;
    }

    /**
     * 函数描述：判断SDcard是否在检查中
     *
     * @return boolean 是否在检查中
     */
    public static boolean isSDCardChecking() {
        // True when the external storage state is checking, removed, unmounted or unmountable,
        // each compared through TextTool.isSameIgnoreCase; mounted, read-only and every other
        // state give false.
        String state = null;
        try {
            state = Environment.getExternalStorageState();
            if (TextTool.isSameIgnoreCase(Environment.MEDIA_CHECKING, state) ||
                    TextTool.isSameIgnoreCase(Environment.MEDIA_REMOVED, state) ||
                    TextTool.isSameIgnoreCase(Environment.MEDIA_UNMOUNTED, state) ||
                    TextTool.isSameIgnoreCase(Environment.MEDIA_UNMOUNTABLE, state)) {
                return true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 函数描述：获取外部卡路径
     *
     * @return String 外部卡路径
     */
    public static String getExternalDir() {
        // Returns "" rather than null, both while isSDCardChecking reports storage as unavailable
        // and when reading the directory throws, so callers can use an empty check.
        if (true == isSDCardChecking()) {
            return "";
        }

        String path = "";
        try {
            path = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return path;
    }


    /**
     * 合并两个文件路径
     *
     * @param parent
     * @param child
     * @return
     */
    public static String mergePath(String parent, String child) {
        // Joins with one separator between the parts: "/sdcard" + "abc" and "/sdcard/" + "/abc"
        // both give "/sdcard/abc". A parent of length 0 or 1 gets no separator added, so "/" +
        // "/abc" gives "/abc". A child that is just "/" is appended as is, and null on either side
        // gives "".
        if (parent == null || child == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder(parent);
        if (builder.length() > 1
                && builder.charAt(builder.length() - 1) != PATH_SEPARATOR.charAt(0)) {
            builder.append(PATH_SEPARATOR);
        }
        if (child.length() > 1 && child.startsWith(PATH_SEPARATOR)) {
            builder.append(child.substring(1));
        } else {
            builder.append(child);
        }

        return builder.toString();
    }

    /**
     * 取得上层目录
     *
     * @param path
     * @return
     */
    public static String parentPath(String path) {
        if (TextTool.isEmpty(path)) {
            return "";
        }

        // Cuts at the last separator: "/sdcard/a/b.txt" gives "/sdcard/a", and "/b.txt" gives ""
        // because the separator sits at index 0. A trailing separator is the one cut, so
        // "/sdcard/a/" gives "/sdcard/a".
        int index = path.lastIndexOf(PATH_SEPARATOR);

        if (index == -1) {
            return "";
        }

        return path.substring(0, index);
    }

    /**
     * 文件夹是否存在，如不存在创建此文件夹
     */
    public static boolean ensureDir(String dir) {
        // True when the path is already a directory; otherwise mkdirs creates it along with any
        // missing parents. If a regular file occupies the path, mkdirs returns false and so does
        // this method.
        if (TextTool.isEmpty(dir)) {
            return false;
        }

        boolean isSuccess = true;

        File file = new File(dir);
        if (!file.exists() || !file.isDirectory()) {
            try {
                isSuccess = file.mkdirs();
            } catch (SecurityException e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }

        return isSuccess;
    }

    /**
     * Creates the parent folders first, because createNewFile cannot make them. Returns the
     * existing file when one is already there, otherwise the newly created one. Returns null for
     * an empty path, a failed parent, or when createNewFile throws or returns false, which also
     * happens when a directory holds that path.
     */
    public static File ensureFile(String filePath) {
        if (TextTool.isEmpty(filePath)) {
            return null;
        }

        String dir = FileTool.parentPath(filePath);
        if (!FileTool.ensureDir(dir)) { // 如果目录创建失败，文件创建也必然失败
            return null;
        }

        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            try {
                if (!file.createNewFile()) {
                    file = null;

                }
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }
        }

        return file;
    }

    /**
     * Deletes a regular file directly, and a directory depth-first, each child through this same
     * method before the folder itself. A path that is neither file nor directory, including one
     * that does not exist, counts as success and returns true.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }

        File file = new File(path);
        if (file.isFile()) {
            return file.delete();
        }

        if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files == null || files.length == 0) {
                return file.delete();
            }
            // 一旦有子项删除失败，后续子项不再删除
            boolean isSuccess = true;
            for (File item : files) {
                isSuccess = isSuccess ? deleteFile(item.getPath()) : false;
            }
            // The folder is deleted only after every child went, since File.delete refuses a
            // folder that still has entries.
            if (isSuccess && file.delete()) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * 计算文件目录大小(包含子目录)
     *
     * @param path
     * @return 文件夹大小
     */
    public static long cacluteFolderSize(String path) {
        // Delegates to the File overload, where sizes are summed from regular files only.
        File file = new File(path);
        return cacluteFolderSize(file);
    }

    /**
     * 计算文件目录大小(包含子目录)
     *
     * @param file
     * @return 文件夹大小
     */
    public static long cacluteFolderSize(File file) {
        // Returns 0 for null or a missing path and the length for a regular file. For a folder it
        // returns the sum of every regular-file length found by recursing into subfolders; a
        // folder whose listFiles returns null, such as an unreadable one, adds 0.
        if (file == null) {
            return 0;
        }

        if (!file.exists()) {
            return 0;
        }

        long size = 0;

        if (file.isFile()) {
            return file.length();
        }

        File[] childrens = file.listFiles();

        if (childrens == null) {
            return size;
        }

        for (File item : childrens) {
            if (item == null)
                continue;

            if (item.isFile()) {
                size += item.length();
            } else {
                size += cacluteFolderSize(item);
            }
        }

        return size;
    }

    /**
     * 函数描述：文件重命名
     *
     * @param destFilePath     原文件路径
     * @param newDestFilePath  文件新的路径
     * @param canCoverExisting 如果新文件存在是否覆盖
     * @return boolean 重命名是否成功
     */
    public static boolean renameFile(String destFilePath, String newDestFilePath,
                                     boolean canCoverExisting) {
        if (TextTool.isEmpty(destFilePath) || TextTool.isEmpty(newDestFilePath)) {
            return false;
        }

        boolean isSuccess = false;

        // An existing target is replaced only if canCoverExisting is set and the source is a
        // regular file. That check comes before the delete, so a missing source leaves the
        // existing target alone.
        if (isFileExist(newDestFilePath)) {
            if (canCoverExisting) {
                if (!new File(destFilePath).isFile()) {
                    return false;
                }
                deleteFile(newDestFilePath);
            } else {
                return false;
            }
        }

        // Creates the target's parent folders, since renameTo cannot.
        ensureDir(parentPath(newDestFilePath));

        File file = new File(destFilePath);
        if (file.exists() && file.isFile()) { // 文件存在 而目录不存在时不在创建
            File newFile = new File(newDestFilePath);
            // Success is exactly renameTo's result; no copy is attempted when it returns false.
            if (file.renameTo(newFile)) {
                isSuccess = true;
            }
        }

        return isSuccess;
    }


    /**
     * 函数描述：判断文件是否为符号链接
     *
     * @param file 文件
     * @return boolean 是否为符号链接
     */
    public static boolean isSymlink(File file) throws IOException {
        // Only the last path element is tested. The parent is first resolved to its canonical
        // form, so links higher up do not count, and the file is a link when its canonical and
        // absolute forms still differ. A file with no parent is compared as given. Throws
        // NullPointerException for null and IOException from canonicalisation.
        if (file == null)
            throw new NullPointerException("File must not be null");
        File fileInCanonicalDir = null;
        if (file.getParent() == null) {
            fileInCanonicalDir = file;
        } else {
            File canonicalDir = file.getParentFile().getCanonicalFile();
            fileInCanonicalDir = new File(canonicalDir, file.getName());
        }
        return !fileInCanonicalDir.getCanonicalFile().equals(fileInCanonicalDir.getAbsoluteFile());
    }


    /**
     * 函数描述：拷贝文件
     *
     * @param src  源文件路径
     * @param dest 目标文件路径
     * @throws IOException
     */
    public static void copyFile(File src, File dest) throws IOException {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            // FileOutputStream truncates an existing dest. A FileNotFoundException is printed and
            // rethrown, like other IOExceptions.
            inputChannel = new FileInputStream(src).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            // Copies the whole source in one transferTo call, from offset 0 to the source's
            // current size. The finally block closes whichever channels were opened even when
            // opening the output fails; errors while closing are printed, not thrown.
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            throw fnfe;
        } finally {
            try {
                if (inputChannel != null)
                    inputChannel.close();
                if (outputChannel != null)
                    outputChannel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 函数描述：移动一个文件 某个文件夹下
     *
     * @param filePath 原文件路径
     * @param newDir   要移动的文件夹路径 (不写文件名)
     * @return boolean 移动是否成功
     */
    public static boolean moveFile(String filePath, String newDir) {
        // Moves by copying the file into newDir under its own name and then deleting the source,
        // creating newDir first when missing. Returns false for empty arguments, a source that is
        // not a regular file, a failed mkdirs or any IOException during the copy.
        if (TextTool.isEmpty(filePath) || TextTool.isEmpty(newDir)) {
            return false;
        }

        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) { // 原文件不存在直接返回失败
            return false;
        }

        File dir = new File(newDir);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return false;
            }
        }

        try {
            File newFile = new File(mergePath(newDir, file.getName()));
            // Needed before copying: if source and target resolve to the same file, opening the
            // target with FileOutputStream would truncate the source, and the delete that follows
            // would remove it.
            if (newFile.getCanonicalFile().equals(file.getCanonicalFile())) {
                return true;
            }
            copyFile(new File(filePath), newFile);
            deleteFile(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 移动一个文件夹下所有内容
     *
     * @param dir      为文件夹路径
     * @param toFolder 要移动的文件夹路径 (不写文件名)
     * @return boolean 移动是否成功
     */
    public static boolean moveDirectory(String dir, String toFolder) {
        // Moves each regular file and subfolder of dir into toFolder, recursing with a same-named
        // subfolder under toFolder, then deletes dir. The returned value comes only from that
        // final delete, which File.delete refuses while anything is left in dir.
        if (TextTool.isEmpty(dir) || TextTool.isEmpty(toFolder)) {
            return false;
        }

        File file = new File(dir);
        if (!file.exists() || !file.isDirectory()) { // 原文件夹不存在直接返回失败
            return false;
        }

        File dirs = new File(toFolder);

        if (!dirs.exists()) {
            if (!dirs.mkdirs()) {
                return false;
            }
        }

        File[] filesList = file.listFiles();
        if (filesList == null) {
            // A null listing, such as for an unreadable folder, skips the moves and only tries to
            // delete the folder.
            return file.delete();
        }
        for (File item : filesList) {
            if (item.isFile()) {
                moveFile(item.getAbsolutePath(), dirs.getAbsolutePath());
            } else if (item.isDirectory()) {
                moveDirectory(item.getAbsolutePath(), dirs.getAbsolutePath() + File.separator + item.getName());
            }
        }

        return file.delete();
    }

    /**
     * 说明：递归删除某一个文件夹及目录下的子文件夹和文件
     *
     * @param directory 路径名
     */
    public static void recursiveDelteDir(File directory) {
        // Same as the two-argument form with deleteRoot true.
        recursiveDelteDir(directory, true);
    }

    /**
     * 说明：递归删除某一个文件夹及目录下的子文件夹和文件
     *
     * @param directory  路径名
     * @param deleteRoot 是否删除
     */
    public static void recursiveDelteDir(File directory, boolean deleteRoot) {
        // Deletes files and subfolders under directory depth-first, removing each subfolder itself
        // through the one-argument overload. Anything that cannot be deleted now is marked with
        // deleteOnExit instead, so nothing is reported back. Entries that are neither file nor
        // directory go to the recursion, which returns at once for them.
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File dirList[] = directory.listFiles();
        if (dirList != null) {
            for (File file : dirList) {
                if (file != null) {
                    if (file.isFile()) {
                        if (!file.delete())
                            file.deleteOnExit();
                    } else
                        recursiveDelteDir(file);
                }
            }
        }
        if (deleteRoot) {
            if (!directory.delete())
                directory.deleteOnExit();
        }
    }

    /**
     * 函数描述：检查childPath是否为parentPath或parentPath的子路径
     * * 或childPath == parentPath 都返回false
     * * 如 parentPath=/sdcard childPath=/sdcard/abc 返回true ，parentPath=/sdcard childPath=/dcard 返回false
     *
     * @return boolean 是否为子路径
     */
    public static boolean isChildPath(String parentPath, String childPath) {
        if (TextTool.isEmpty(parentPath) || TextTool.isEmpty(childPath)) {
            return false;
        }

        // Both paths are lower-cased first, so "/SDCard/abc" counts as under "/sdcard". The test
        // is then a prefix match with a strictly longer child.
        childPath = childPath.toLowerCase();
        parentPath = parentPath.toLowerCase();

        if (childPath.startsWith(parentPath) && childPath.length() > parentPath.length()) {
            return true;
        }

        return false;
    }

    /**
     * 根据Uri获取文件路径
     */
    public static String getFileFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        // A missing or file scheme returns the Uri's path directly. A content Uri is resolved by
        // querying the MediaStore DATA column through the app's ContentResolver. Any other scheme,
        // a missing context, an empty cursor or a missing column all give null.
        String scheme = uri.getScheme();
        String data = null;

        if (TextTool.isEmpty(scheme) || "file".equals(scheme)) {
            data = uri.getPath();
        } else if ("content".equals(scheme) && isInitSuccess()) {
            String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA};
            Cursor cursor = APP_CONTEXT.getContentResolver().query(uri, projection,
                    null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    final int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);

                    }
                }
                // The cursor is closed whether or not a row was read.
                cursor.close();
            }
        }
        return data;
    }
}
