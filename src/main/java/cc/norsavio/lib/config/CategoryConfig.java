package cc.norsavio.lib.config;

import java.util.Arrays;
import java.util.List;

/**
 * 模板分类配置
 */
public class CategoryConfig {
    /**
     * 模板搜索页列出的分类: 1 演示, 2 文档, 3 表格
     */
    public static List<Integer> searchCategoryIds = Arrays.asList(1, 2, 3);
}
