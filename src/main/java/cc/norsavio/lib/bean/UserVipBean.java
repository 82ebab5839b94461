package cc.norsavio.lib.bean;

/**
 * A membership the user holds: which VIP plan, and until when (same unit as
 * TimeUtils.getCurrentTime()).
 */
public class UserVipBean {
    private Integer vipId;
    private long endTime;

    public Integer getVipId() {
        return vipId;
    }

    public long getEndTime() {
        return endTime;
    }
}
