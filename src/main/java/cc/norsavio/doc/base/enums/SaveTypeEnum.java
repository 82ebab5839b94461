package cc.norsavio.doc.base.enums;

/**
 * 保存的起因
 */
public enum SaveTypeEnum {
    // 点击保存
    SAVE,
    // 导出(先保存)
    EXPORT
}
