/*
 * Holds one folder row in package-private fields with getters, though userId has no getter.
 * createTime and updateTime are primitive longs, so an unset time reads as 0.
 */
package cc.norsavio.dblib.dao;

/**
 * desc   : 文件夹，0 为回收站，1 为根目录，用户文件夹 id 大于 1
 */
public class NorsavioFolder {

    Long id;
    String name;
    long userId;
    // 服务器 id，未同步时为 null
    Long serverId;
    long createTime;
    long updateTime;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getServerId() {
        return serverId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
