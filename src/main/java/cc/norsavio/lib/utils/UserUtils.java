/*
 * Answers membership questions for the user held in UserConfig.userBean. It draws on the vip
 * catalogue in UserConfig.vips and on the feature-to-vip-type map from SharedUtils.getVipTypes.
 * getBestVipsByType chains the other methods: it keeps unexpired memberships, resolves each one
 * with getVipById, and tests the catalogue type against the types allowed for the feature. Expiry
 * is judged against TimeUtils.getCurrentTime at call time, and getVipPeriodName turns a catalogue
 * valid time into a period label.
 */
package cc.norsavio.lib.utils;

import android.content.Context;

import cc.norsavio.lib.bean.UserVipBean;
import cc.norsavio.lib.bean.VipBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.utilslib.utils.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description: 用户功能
 */
public class UserUtils {

    /**
     * 获取第一个生效的会员
     *
     * @return 会员
     */
    public static UserVipBean getActiveUserVip() {
        if ((UserConfig.userBean != null && UserConfig.userBean.getVips() != null) && (UserConfig.userBean.getVips().size() > 0)) {
            for (UserVipBean userVip : UserConfig.userBean.getVips()) {
                // Returns the first unexpired entry in list order, not the one that ends last. An
                // end time equal to the current time counts as expired, because the test is
                // strictly greater.
                if (userVip != null && userVip.getEndTime() > TimeUtils.getCurrentTime()) {
                    return userVip;
                }
            }
        }
        return null;
    }

    /**
     * 获取指定功能可用的生效会员（结束时间最晚）及会员类型（有效期最长）
     *
     * @return 包含 userVip 与 vip 的结果
     */
    public static Map getBestVipsByType(Context context, Integer type) {
        if (context == null || type == null) {
            return null;
        }
        Map<Integer, List<Integer>> userVipTypes = SharedUtils.getVipTypes(context);
        if (userVipTypes == null || !userVipTypes.containsKey(type)) {
            return null;
        }
        List<Integer> vipTypes = userVipTypes.get(type);
        if (vipTypes == null || vipTypes.size() == 0) {
            return null;
        }
        // Both entries start as null. A user with no matching membership therefore gets a map with
        // two null values, whereas the early returns above give null itself.
        Map bestVipMap = new HashMap<String, Object>();
        bestVipMap.put("userVip", null);
        bestVipMap.put("vip", null);
        if ((UserConfig.userBean != null && UserConfig.userBean.getVips() != null) && (UserConfig.userBean.getVips().size() > 0)) {
            int vipSize = UserConfig.userBean.getVips().size();
            for (int i = 0; i < vipSize; i++) {
                if (UserConfig.userBean.getVips().get(i).getEndTime() > TimeUtils.getCurrentTime()) {
                    VipBean vip = getVipById(context, UserConfig.userBean.getVips().get(i).getVipId());
                    if (vip != null && vipTypes.contains(vip.getType())) {
                        // userVip keeps the latest end time and vip keeps the longest valid time,
                        // chosen independently, so the two can come from different memberships.
                        // For example, A ending at 200 with a 30-day type and B ending at 300 with
                        // a 7-day type give userVip B and vip A's type. On a tie, the earlier
                        // entry stays.
                        if (bestVipMap.get("userVip") == null) {
                            bestVipMap.put("userVip", UserConfig.userBean.getVips().get(i));
                        } else if (((UserVipBean) bestVipMap.get("userVip")).getEndTime() < UserConfig.userBean.getVips().get(i).getEndTime()) {
                            bestVipMap.put("userVip", UserConfig.userBean.getVips().get(i));
                        }

                        if (bestVipMap.get("vip") == null) {
                            bestVipMap.put("vip", vip);
                        } else if (((VipBean) bestVipMap.get("vip")).getVaildTime() < vip.getVaildTime()) {
                            bestVipMap.put("vip", vip);
                        }
                    }
                }
            }
        }
        return bestVipMap;
    }

    /**
     * 根据ID获取会员类型
     */
    public static VipBean getVipById(Context context, Integer vipId) {
        if (context == null || vipId == null) {
            return null;
        }
        if (UserConfig.vips != null
                && (UserConfig.vips.size() > 0)) {
            int vipSize = UserConfig.vips.size();
            for (int i = 0; i < vipSize; i++) {
                // Linear scan that returns the first catalogue entry with this id, or null when
                // the catalogue is empty or has no match.
                if (UserConfig.vips.get(i).getId() == vipId) {
                    return UserConfig.vips.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 获取名称
     *
     * @return 会员周期名称
     */
    public static String getVipPeriodName(VipBean vipBean) {
        if (vipBean == null) {
            return  "";
        } else if (vipBean.getVaildTime() <= 86400 * 31) {
            return "月度";
        } else if (vipBean.getVaildTime() <= 11383200) {
            return "季度";
        } else if (vipBean.getVaildTime() <= 86400 * 31 * 6) {
            return "半年";
        } else if (vipBean.getVaildTime() < 86400 * 365 * 30 + 86400 * 30) {
            return "年度";
        } else {
            return "永久";
        }
    }

}
