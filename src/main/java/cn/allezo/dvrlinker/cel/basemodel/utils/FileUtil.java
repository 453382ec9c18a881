/*
 * Builds every folder path under the app's external files directory, which is read afresh from App
 * on each call. It also wraps the java.io.File calls that create, list, move and delete files in
 * those folders.
 */
package cn.allezo.dvrlinker.cel.basemodel.utils;

import cn.allezo.dvrlinker.cel.app.App;

import java.io.File;

/**
 * The phone's folders for the recorder's files: loop videos, locked (emergency) videos, pictures,
 * and the download folder files pass through.
 */
public class FileUtil {

    private static String root() {
        return App.getInstance().getExternalFilesDir(null).getPath();
    }

    public static String VideoFilePath() {
        return root() + "/Video";
    }

    public static String VideoLockFilePath() {
        return root() + "/Lock";
    }

    public static String PicFilePath() {
        return root() + "/Picture";
    }

    public static String getDownLoadDir() {
        return root() + "/Download";
    }

    public static String getVidDir() {
        return VideoFilePath();
    }

    public static String getLockDir() {
        return VideoLockFilePath();
    }

    public static void CreateFilePath() {
        // mkdirs also creates missing parents and returns false for a folder that already exists,
        // so calling this again does no harm.
        for (String path : new String[]{VideoFilePath(), VideoLockFilePath(), PicFilePath(), getDownLoadDir()}) {
            new File(path).mkdirs();
        }
    }

    public static File[] getFileList(String dir) {
        // listFiles returns null, not an empty array, when dir does not exist or is not a folder.
        return new File(dir).listFiles();
    }

    /** Moves a file. */
    public static boolean removeFile(String from, String to) {
        // renameTo reports failure with false rather than an exception, for example when the
        // target lies on another file system.
        return new File(from).renameTo(new File(to));
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
