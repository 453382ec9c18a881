/*
 * Lists the files in one of three local folders, chosen by a type constant, and wraps each one in
 * a FileBean. Each bean stores the file's path, name, and last-modified day and time as text. The
 * list keeps the order that listFiles returns and is not sorted.
 */
package cn.allezo.dvrlinker.cel.utils;

import cn.allezo.dvrlinker.cel.basemodel.utils.FileUtil;
import cn.allezo.dvrlinker.cel.bean.FileBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
* 文件管理文件筛选工具类
*/
public class AlbumFileUtils {

    /**
     * These values select the folder: 0 for videos, 1 for locked videos and 2 for pictures, each
     * resolved through FileUtil.
     */
    public static final int VIDEO_FILE = 0;
    public static final int VIDEO_LOCK_FILE = 1;
    public static final int PIC_FILE = 2;

    /**
     * type is expected to be one of the three constants above.
     */
    public static List<FileBean> getAlbumFile(int type){

        List<FileBean> list = new ArrayList<>();
        File file = null;

        if (type == VIDEO_FILE){
            file = new File(FileUtil.VideoFilePath());
        } else if (type == VIDEO_LOCK_FILE){
            file = new File(FileUtil.VideoLockFilePath());
        } else if (type == PIC_FILE){
            file = new File(FileUtil.PicFilePath());
        }

        File[] files = file.listFiles();
        // listFiles gives null when the path is not a readable directory; both that case and an
        // empty folder return an empty list.
        if (files == null || files.length == 0) return list;
        for (int i = 0; i < files.length; i++) {
            FileBean bean = new FileBean();
            String path = files[i].getPath();
            String fName = files[i].getName();

            // Both strings use the default time zone, so a file modified at 2:05:09 PM yields
            // "HH:mm:ss" text 14:05:09.
            Date date = new Date(files[i].lastModified());
            SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
            String DataDate = sfd.format(date);
            SimpleDateFormat sft = new SimpleDateFormat("HH:mm:ss");
            String fTime = sft.format(date);

            bean.date = DataDate;
            // date and dateSequence get the same day string, and iconPath repeats the file path.
            bean.dateSequence = DataDate;
            bean.name = fName;
            bean.filepath = path;
            bean.iconPath = path;
            bean.fileTime = fTime;

            list.add(bean);
        }
        return list;
    }

}
