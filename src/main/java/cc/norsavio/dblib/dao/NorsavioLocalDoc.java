/*
 * Holds one local document file row with getters, though userId has no getter. folderId is a
 * primitive long, so an unset folder reads as 0, the recycle-bin value. saved and downloaded are
 * independent flags.
 */
package cc.norsavio.dblib.dao;

/**
 * desc   : 本地文件文档，folderId 0 为回收站
 */
public class NorsavioLocalDoc {

    Long id;
    String docKey;
    // 文件名，不含扩展名
    String title;
    int type;
    long folderId;
    long userId;
    boolean saved;
    // 文件已在本地
    boolean downloaded;

    public Long getId() {
        return id;
    }

    public String getDocKey() {
        return docKey;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public long getFolderId() {
        return folderId;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
