package cc.norsavio.lib.bean;

/**
 * The membership an entitlement answer is based on: its length in seconds and the day's quota.
 */
public class ApplyVipBean {
    private long vaildTime;
    private int num;

    public long getVaildTime() {
        return vaildTime;
    }

    public int getNum() {
        return num;
    }
}
