package cc.norsavio.dblib.dao;

/**
 * desc   : 文档附加信息，与 NorsavioDoc 一一对应（id 即文档 id）
 */
public class NorsavioDocInfo {

    Long id;
    Integer templateId;
    Long outlineId;

    public Integer getTemplateId() {
        return templateId;
    }

    public Long getOutlineId() {
        return outlineId;
    }
}
