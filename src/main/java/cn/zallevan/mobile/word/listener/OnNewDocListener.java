package cn.zallevan.mobile.word.listener;

/**
 * 新建页列表头的入口: 搜索模板, 空白文档, AI 创建, 更多模板
 */
public interface OnNewDocListener {
    void onSearch();

    void onNewBlank();

    void onAiCreate();

    void onMoreTemplates();

    void onCreateFinished();
}
