/*
 * Holds one album file's name, path, selection flag, display date, icon path, section number and
 * sort key, and doubles as the Comparator that orders such beans.
 */
package cn.allezo.dvrlinker.cel.bean;

import java.io.Serializable;
import java.util.Comparator;

public class FileBean implements Comparator<FileBean>, Serializable {
    public String name;               //文件名
    public String filepath;           //文件路径
    public boolean isSelect;          //是否选择
    public String date;               //显示日期
    public String iconPath;           //图标路径
    public int section;               //组
    public String fileTime;

    //排序
    public String dateSequence;

    public boolean isExist;

    @Override
    public int compare(FileBean o1, FileBean o2) {
        // Swapped operands give descending string order of dateSequence, so larger keys sort
        // first; a null key on either bean throws.
        return o2.dateSequence.compareTo(o1.dateSequence);
    }
}
