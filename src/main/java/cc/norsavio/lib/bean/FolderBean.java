package cc.norsavio.lib.bean;

/**
 * A cloud folder. id is the server id (-1 for a folder only on this device); localId is the id of
 * the folder in the local database and never comes from the server. Times are "yyyy-MM-dd HH:mm:ss".
 */
public class FolderBean {
    private long id;
    /**
     * Primitive, so that it compares by value with the Long of the database folder.
     */
    private long localId;
    private String name;
    private String createTime;
    private String updateTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
