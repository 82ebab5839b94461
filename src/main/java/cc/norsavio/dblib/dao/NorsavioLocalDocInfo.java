package cc.norsavio.dblib.dao;

/**
 * desc   : 本地文档附加信息，与 NorsavioLocalDoc 一一对应（id 即文档 id）
 */
public class NorsavioLocalDocInfo {

    Long id;
    // 扩展名，不含点，如 "PPTX"
    String suffix;
    boolean kdoc;
    Long vipEndTime;

    public String getSuffix() {
        return suffix;
    }

    public boolean isKdoc() {
        return kdoc;
    }

    public Long getVipEndTime() {
        return vipEndTime;
    }
}
