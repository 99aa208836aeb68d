package com.fentera.comi.toolbox;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileTool {
    
    private static final String TAG = "FileTool";
    
    /**
     * This is the platform separator, "/" on Android; mergePath and parentPath compare against
     * this single character.
     */
    private static String PATH_SEPARATOR = File.separator;
    /**
     * This is copied once, when this class is first initialized. If ToolBox.APP_CONTEXT is still
     * null at that moment, every helper here that needs a context keeps returning its fallback.
     */
    private static Context APP_CONTEXT = ToolBox.APP_CONTEXT;
    
    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private FileTool() {
        ComiLog.logError(TAG, "FileTool can not be create");
    }
    
    /**
     * 判断初始化是否成功
     * @return true - 初始化成功， false 失败
     */
    private static boolean isInitSuccess() {
        return APP_CONTEXT != null;
    }
    
    public static String convertPathToUri(String path) {
        if (TextTool.isEmpty(path)) {
            return null;
        }
        
        if (path.startsWith("file://")) {
            return path;
        }
        
        return Uri.fromFile(new File(path)).toString();
    }
    
    /**
     * 将File URI转换为路径,去掉前缀file://
     */
    public static String covertUriToPath(String uri) {
        if (uri.startsWith("file://")) {
            return uri.substring("file://".length());
        }
        return uri;
    }
    
    public static boolean isFileUri(String uri){
        if (TextTool.isEmpty(uri)) {
            return false;
        }
        return uri.startsWith("file://");
    }
    
    public static boolean isFileExist(String filepath) {
        if (TextTool.isEmpty(filepath)) {
            return false;
        }
        filepath = covertUriToPath(filepath);
        File file = new File(filepath);
        return file.exists() && file.isFile();
    }
    
    public static boolean isDirectoryExist(String dirpath){
        if (TextTool.isEmpty(dirpath)) {
            return false;
        }
        dirpath = covertUriToPath(dirpath);
        File file = new File(dirpath);
        return file.exists() && file.isDirectory();
    }
    
    /**
     * Returns the byte length of a regular file, and 0 for empty input, directories or missing
     * paths. A result of 0 therefore does not tell an empty file from an absent one.
     */
    public static long getFileSize(String filePath) {
        if (TextTool.isEmpty(filePath)) {
            return 0;
        }
        File file = new File( filePath);
        if (file.isFile()) {
            return file.length();
        }
        return 0;
    }

    /**
     * Prefers the app's external cache directory when external storage is mounted, then falls back
     * to the internal cache directory if that exists. Returns null without a context, when neither
     * directory is available, or when an exception is thrown before a path is found.
     */
    public static String getDiskCacheDir() {
        if (!isInitSuccess()) {
            return null;
        }
        String cachePath = null;
        try {

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File cacheDir = APP_CONTEXT.getExternalCacheDir();
                // getExternalCacheDir can return null even while the state reads mounted, so a
                // null here falls through to the internal cache.
                if (cacheDir != null) {
                    cachePath = cacheDir.getPath();
                }
            }

            if (null == cachePath) {
                File cacheDir = APP_CONTEXT.getCacheDir();
                if (cacheDir != null && cacheDir.exists()) {
                    cachePath = cacheDir.getPath();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return cachePath;
    }

    /**
     * Returns true when the external storage state is checking, removed, unmounted or unmountable.
     * Every other state, including mounted and mounted read-only, gives false.
     */
    public static boolean isSDCardChecking() {
        try {
            String state = Environment.getExternalStorageState();
            if (     TextTool.isSameIgnoreCase(Environment.MEDIA_CHECKING, state)
                    || TextTool.isSameIgnoreCase(Environment.MEDIA_REMOVED, state)
                    || TextTool.isSameIgnoreCase(Environment.MEDIA_UNMOUNTED, state)
                    || TextTool.isSameIgnoreCase(Environment.MEDIA_UNMOUNTABLE, state)) {
                return true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * @return an empty string <val>""</val> is returned if there is no external storage available
     * */
    public static String getExternalDir() {
        // Returns "" for the four states isSDCardChecking reports, or when the lookup throws.
        // Otherwise it returns the external storage root path, without checking whether it is
        // writable.
        if (isSDCardChecking()) {
            return "";
        }

        try {
            return Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
    /**
     * 合并文件路径
     */
    public static String mergePath(String fileDirPath, String filename) {
        // Joins directory and name with one separator, so "/sdcard" + "a.jpg" and "/sdcard/" +
        // "/a.jpg" both give "/sdcard/a.jpg". A null on either side gives "".
        if (null == fileDirPath || null == filename) {
            return "";
        }

        StringBuilder builder = new StringBuilder(fileDirPath);

        // Because of the length > 1 test, a one-character directory such as "/" gets no extra
        // separator, so "/" + "a.jpg" gives "/a.jpg". An empty directory also gets none, so "" +
        // "a.jpg" gives "a.jpg".
        if (builder.length() > 1
                && builder.charAt(builder.length() - 1) != PATH_SEPARATOR.charAt(0)) {
            builder.append(PATH_SEPARATOR);
        }

        // A leading separator is dropped only when more characters follow it; a name that is just
        // "/" is appended whole.
        if (filename.length() > 1 && filename.startsWith(PATH_SEPARATOR)) {
            builder.append(filename.substring(1));
        } else {
            builder.append(filename);
        }
        return builder.toString();
    }
    
    public static String parentPath(String filepath) {
        if (TextTool.isEmpty(filepath)) {
            return "";
        }

        // Cuts at the last separator, so "/a/b/c.jpg" gives "/a/b". A trailing separator is not
        // trimmed first, so "/a/b/" also gives "/a/b".
        int index = filepath.lastIndexOf(PATH_SEPARATOR);
        if (index == -1) {
            return "";
        }
        // A name with no separator gives "". So does "/c.jpg", whose only separator sits at index
        // 0 and leaves substring(0, 0).
        return filepath.substring(0, index);
    }
    
    /**
     * True if the path already is a directory, or if mkdirs creates it along with any missing
     * parents. False for empty input, when a regular file occupies the path, or when creation
     * fails or is denied.
     */
    public static boolean ensureDir(String dirPath) {
        if (TextTool.isEmpty(dirPath)) {
            return false;
        }

        boolean flag = false;
        File f = new File(dirPath);
        if (f.exists() && f.isDirectory()) {
            flag = true;
        } else {
            try {
                flag = f.mkdirs();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }
    
    /**
     * Creates the parent directories, then an empty file, and returns the File only if it is now a
     * regular file. An existing file is returned as it is, not truncated.
     */
    public static File ensureFile(String filePath) {
        if (TextTool.isEmpty(filePath)) {
            return null;
        }
        
        //Ensure dir first
        if (!ensureDir(parentPath(filePath))) {
            return null;
        }
        
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return file;
        }
        
        try {
            // createNewFile returns false when anything already exists at the path, so a directory
            // there also ends in null.
            if (file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 删除文件
     * @param filepath
     * @return true - 删除成功
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static boolean deleteFile(String filepath) {
        // Directories are emptied depth-first before they remove themselves. A path that is
        // neither a file nor a directory, such as a missing one, counts as deleted and returns
        // true.
        if (null == filepath) {
            return false;
        }
        
        File file = new File(filepath);
        if (file.isFile()) {
            return file.delete();
        }else if (file.isDirectory()){
            File[] listFile = file.listFiles();
            if (listFile == null || listFile.length == 0) {
                return file.delete();
            }

            boolean isSuccess = true;
            for (File sub : listFile) {
                // Because && short-circuits, no later child is attempted once one child fails. The
                // directory itself is then kept and false is returned.
                isSuccess = isSuccess && deleteFile(sub.getPath());
            }
            if (isSuccess) {
                isSuccess = file.delete();
            }
            return isSuccess;
        }
        return true;
    }
    
    public static long cacluteFolderSize(String saveFile) {
        return cacluteFolderSize(new File(saveFile));
    }

    /**
     * Sums the byte lengths of all regular files under the path, recursing into subdirectories. A
     * single file gives its own length, and a null or missing path gives 0.
     */
    public static long cacluteFolderSize(File file) {
        if (null == file) {
            return 0;
        }

        if (!file.exists()) {
            return 0;
        }

        if (file != null && file.isFile()) {
            return file.length();
        }
        long totalSize = 0;
        // listFiles returns null for unreadable directories or on I/O errors, and such a directory
        // adds nothing to the total.
        if (null != file.listFiles()) {
            for (File childfile : file.listFiles()) {
                if (childfile != null) {
                    if (childfile.isFile()) {
                        totalSize += childfile.length();
                    } else {
                        totalSize += cacluteFolderSize(childfile);
                    }
                }
            }
        }
        return totalSize;
    }

    /**
     * An existing target is replaced only if overWriteIfExist is set and the source is a regular
     * file; in that case the target is deleted before the move. The move itself is File.renameTo,
     * which reports failure by returning false rather than throwing.
     */
    public static boolean renameFile(String oldFile, String newFile, boolean overWriteIfExist) {
        //Check Param
        if (TextTool.isEmpty(oldFile) || TextTool.isEmpty(newFile)) {
            return false;
        }
        
        if (isFileExist(newFile)) {
            if (!overWriteIfExist || !new File(oldFile).isFile()) {
                return false;
            }
            // The delete result is not checked, so renameTo alone decides the outcome if the old
            // target remains.
            deleteFile(newFile);
        }
        
        //Ensure dir of the new file
        ensureDir(parentPath(newFile));
        
        File file = new File(oldFile);
        if (file != null && file.exists() && file.isFile()) {
            return file.renameTo(new File(newFile));
        }
        return false;
    }

    /**
     * Determine if a file is Symlink.
     *
     * @param file the file to check
     * @return true if the file is Symlink
     * @throws IOException if an IO error occurs while checking the file
     */
    public static boolean isSymlink(File file) throws IOException {
        if (file == null) {
            throw new NullPointerException("File must not be null");
        }
        // Only the parent is canonicalized, so links in ancestor directories are resolved away and
        // just the last name is tested. If /a links to /b, then /a/c gives false while /a itself
        // gives true.
        if (file.getParent() != null) {
            file = new File(file.getParentFile().getCanonicalFile(), file.getName());
        }
        return !file.getCanonicalFile().equals(file.getAbsoluteFile());
    }

    /**
     * Copy the target file to a new location with the same content
     *
     * @param sourceFile src file
     * @param targetFile dest file
     * @throws IOException if an IO error occurs while copy the file
     */
    public static void copyFile(File sourceFile, File targetFile) throws IOException {
        FileChannel source = null;
        FileChannel destination = null;
        // Copies the bytes with a single FileChannel.transferTo call from position 0, and
        // FileOutputStream creates or truncates the target. A missing source or an unopenable
        // target is printed, not thrown, so callers such as moveFile check the result afterwards.
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(targetFile).getChannel();
            source.transferTo(0, source.size(), destination);
        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
        } finally {
            // Closing each channel also closes the stream it came from; those streams are never
            // held in variables of their own.
            try {
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Moves a regular file into targetDir under the same name by copying it and then deleting the
     * source, creating targetDir if it is missing. Returns false for empty input, a source that is
     * not a regular file, or a failed mkdirs.
     */
    public static boolean moveFile(String sourceFile, String targetDir) {
        if (TextTool.isEmpty(sourceFile) || TextTool.isEmpty(targetDir)) {
            return false;
        }
        
        File source = new File(sourceFile);
        if ( source.exists() && source.isFile()) {
            File target =  new File(targetDir);
            if (!target.exists()) {
                if (!target.mkdirs()) {
                    return false;
                }
            }
            
            try {
                File targetFile = new File(mergePath(targetDir, source.getName()));
                // If both names resolve to the same canonical file, even through links or "..", it
                // returns true without copying. Copying a file onto itself would truncate it,
                // because FileOutputStream empties the target first.
                if (targetFile.getCanonicalFile().equals(source.getCanonicalFile())) {
                    return true;
                }
                copyFile(new File(sourceFile), targetFile);
                // A missing target or a length that differs counts as failure and keeps the source
                // in place; this also catches errors that copyFile only printed.
                if (!targetFile.isFile() || targetFile.length() != source.length()) {
                    return false;
                }
                // The result of deleting the source is not checked, so true is returned once the
                // copy is verified.
                deleteFile(sourceFile);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Moves a tree into targetDir, creating it if missing. Files go through moveFile, and
     * subdirectories move recursively into a same-named child of targetDir. Results for each entry
     * are not collected: the return value is only whether the source directory could be deleted at
     * the end. That delete succeeds only once the directory is empty, so any entry left behind
     * gives false.
     */
    public static boolean moveDirectory(String sourceDir, String targetDir) {
        if (TextTool.isEmpty(sourceDir) || TextTool.isEmpty(targetDir)) {
            return false;
        }
        
        File source = new File(sourceDir);
        if ( source.exists() && source.isDirectory()) {
            File target =  new File(targetDir);
            if (!target.exists()) {
                if (!target.mkdirs()) {
                    return false;
                }
            }
            
            File[] list = source.listFiles();
            // A null listing (unreadable directory or I/O error) skips the children and just tries
            // to delete the source.
            if (list == null) {
                return source.delete();
            } else {
                int length = list.length;
                File file;
                for (int i = 0; i < length; i++) {
                    file = list[i];
                    if (file.isFile()) {
                        moveFile(file.getAbsolutePath(), target.getAbsolutePath());
                    } else if (file.isDirectory()) {
                        moveDirectory(file.getAbsolutePath(), target.getAbsolutePath() + File.separator + file.getName());
                    }
                }
                return source.delete();
            }
        }
        return false;
    }
    
    public static void recursiveDelteDir(File dir) {
        // The one-argument form always removes the root as well.
        recursiveDelteDir(dir, true);
    }
    
    /**
     * Deletes everything under a directory. Files that cannot be deleted now, and the root when
     * deleteRoot is set, are scheduled with deleteOnExit instead. Subdirectories always go through
     * the one-argument form, so they are removed even when deleteRoot is false. A null or
     * non-directory argument does nothing.
     */
    public static void recursiveDelteDir(File mfile, boolean deleteRoot) {
        if (null == mfile) {
            return;
        }
        
        if (mfile.isDirectory()) {
            File[] files = mfile.listFiles();
            if (files != null) {
                for (File item : files) {
                    if (item != null) {
                        if (item.isFile()) {
                            if (!item.delete()) {
                                item.deleteOnExit();
                            }
                        } else {
                            recursiveDelteDir(item);
                        }
                    }
                }
            } 
            
            if (deleteRoot) {
                if (!mfile.delete()) {
                    mfile.deleteOnExit();
                }
            }
        }
    }
    
    /**
     * A case-insensitive string prefix test that needs child to be strictly longer: ("/sdcard",
     * "/SDCard/a") gives true and equal strings give false. It compares characters, not path
     * segments, so ("/sdcard/a", "/sdcard/ab") also gives true.
     */
    public static  boolean isChildPath(String parent, String child) {
        if (TextTool.isEmpty(parent) || TextTool.isEmpty(child)) {
            return false;
        }
        
        String lowerChild = child.toLowerCase();
        String lowerParent = parent.toLowerCase();
        return (lowerChild.startsWith(lowerParent) &&  
                (lowerChild.length() > lowerParent.length()));
    }
    
    /**
     * A missing scheme or the "file" scheme yields the URI's path part. A "content" URI, when a
     * context exists, is queried for the "_data" column of the first row. Every other case gives
     * null: null URI, other schemes, no context, empty cursor or absent column.
     */
    public static String getFileFromUri(Uri uri) {
        String filepath = null;
        if (uri != null) {
            String schema = uri.getScheme();
            if (TextTool.isEmpty(schema) 
                    || "file".equals(schema)) {
                filepath = uri.getPath();
            } else if ("content".equals(schema) && isInitSuccess()) {
                Cursor cursor = APP_CONTEXT.getContentResolver().query(uri,
                        new String[] {"_data"}, null, null, null);
                
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIdx = cursor.getColumnIndex("_data");
                    if (columnIdx > -1) {
                        filepath = cursor.getString(columnIdx);
                    }
                }
                
                // The cursor is closed whether or not a row was read.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return filepath;
    }
}
