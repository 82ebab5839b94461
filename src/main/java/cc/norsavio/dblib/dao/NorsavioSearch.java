/*
 * Holds one search history entry; only keyWord has a getter.
 */
package cc.norsavio.dblib.dao;

/**
 * desc   : 搜索历史
 */
public class NorsavioSearch {

    Long id;
    String keyWord;
    int type;
    long time;

    public String getKeyWord() {
        return keyWord;
    }
}
