package cc.norsavio.lib.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonConfig {
    /**
     * 功能类型 -> 可用的会员类型; 服务端没有下发时使用
     */
    public static Map<Integer, List<Integer>> defaultVipTypes = new HashMap<>();
}
