/*
 * Maps a numeric document type to its file suffix, its storage directory and its display name. Any
 * type that no case matches falls back to the Word-style default, ".docx" or "文档".
 */
package cc.norsavio.doc.base.utils;

import android.content.Context;

/**
 * 文档类型: 1 文档(Markdown), 2 文档(文件), 3 演示, 4 表格, 5 PDF, 6 画图, 7 大纲, 9 文本
 */
public class DocUtils {

    /**
     * 文档后缀(带点)
     */
    public static String getDocSuffix(int type) {
        switch (type) {
            case 3:
                return ".pptx";
            case 4:
                return ".xlsx";
            case 5:
                return ".pdf";
            case 6:
                return ".png";
            case 9:
                return ".txt";
            default:
                // Types 1, 2 and 7 have no case here, so they also get ".docx".
                return ".docx";
        }
    }

    /**
     * 文档目录(以 / 结尾), 与模板下载和导入使用的目录一致
     */
    public static String getDocDir(Context context, int type) {
        // substring(1) drops the leading dot, so type 3 gives the files directory followed by
        // "/assets/norsavio/doc/pptx/".
        return context.getFilesDir().getPath() + "/assets/norsavio/doc/" + getDocSuffix(type).substring(1) + "/";
    }

    /**
     * 文档类型名称, 如 "文档"
     */
    public static String getDocTypeName(int type) {
        switch (type) {
            case 3:
                return "演示";
            case 4:
                return "表格";
            case 5:
                return "PDF";
            case 6:
                return "画图";
            case 7:
                return "大纲";
            case 9:
                return "文本";
            default:
                return "文档";
        }
    }
}
