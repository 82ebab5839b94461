package cc.norsavio.marklib.config;

import java.util.Arrays;
import java.util.Collection;

/**
 * 编辑器配置
 */
public class MarkConfig {
    // 页面 setJustify 接受的对齐方式
    public static final Collection<String> JUSTIFY_TYPES = Arrays.asList("left", "center", "right", "justify");
}
