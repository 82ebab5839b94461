package cc.norsavio.lib.bean;

/**
 * Whether the user may use a template (data of userApply, and apply of getTemplateDownAddr); vip is
 * null for a user without membership, order is the paid order that grants it, if any.
 */
public class ApplyBean {
    private boolean apply;
    private ApplyVipBean vip;
    private int expireDay;
    private OrderBean order;

    public boolean isApply() {
        return apply;
    }

    public ApplyVipBean getVip() {
        return vip;
    }

    public int getExpireDay() {
        return expireDay;
    }

    public OrderBean getOrder() {
        return order;
    }
}
