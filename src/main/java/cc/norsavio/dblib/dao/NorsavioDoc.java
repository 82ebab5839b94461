/*
 * Holds one cloud editor document row in package-private fields with read-only getters, so only
 * code in this package can fill it. userId and serverId are nullable Long, while folderId is a
 * primitive long and reads as 0 when never set.
 */
package cc.norsavio.dblib.dao;

/**
 * desc   : 编辑器（云）文档
 */
public class NorsavioDoc {

    Long id;
    String docKey;
    String baseKey;
    String title;
    int type;
    long folderId;
    // 0 为未登录时创建
    Long userId;
    // 服务器 id，未上传时为 null
    Long serverId;
    String filePath;
    /**
     * saved and synced are separate flags, and both stay false until something in this package
     * sets them.
     */
    boolean saved;
    boolean synced;

    public Long getId() {
        return id;
    }

    public String getDocKey() {
        return docKey;
    }

    public String getBaseKey() {
        return baseKey;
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

    public Long getUserId() {
        return userId;
    }

    public Long getServerId() {
        return serverId;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isSynced() {
        return synced;
    }
}
