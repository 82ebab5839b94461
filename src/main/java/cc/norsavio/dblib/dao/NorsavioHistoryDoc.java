/*
 * Holds one history version of a document, linked by docId, which has no getter. pos and size are
 * nullable Long, while index is a primitive int that reads as 0 when unset.
 */
package cc.norsavio.dblib.dao;

/**
 * desc   : 文档历史版本
 */
public class NorsavioHistoryDoc {

    Long id;
    long docId;
    Long historyId;
    // 草稿数据 key（draftDir + key + ".JSON"）
    String dataKey;
    int index;
    Long pos;
    Long size;

    public Long getId() {
        return id;
    }

    public Long getHistoryId() {
        return historyId;
    }

    public String getDataKey() {
        return dataKey;
    }

    public int getIndex() {
        return index;
    }

    public Long getPos() {
        return pos;
    }

    public Long getSize() {
        return size;
    }
}
