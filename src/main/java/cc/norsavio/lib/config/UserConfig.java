package cc.norsavio.lib.config;

import cc.norsavio.lib.bean.CategoryBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.bean.VipBean;

import java.util.List;

/**
 * 内存中的用户信息
 */
public class UserConfig {
    /**
     * 当前登录用户, 未登录时为 null
     */
    public static UserBean userBean;
    /**
     * 会员类型列表
     */
    public static List<VipBean> vips;
    /**
     * 模板分类(含子分类), 启动后第一次用到时从本地或服务端取得
     */
    public static List<CategoryBean> categories;
}
