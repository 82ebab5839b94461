/*
 * Order data carried by the orderCreate and getOrderDetails answers and by an entitlement; it has
 * getters only, so nothing here changes a field after reading.
 */
package cc.norsavio.lib.bean;

/**
 * An order: status 1 = paid.
 */
public class OrderBean {
    private long id;
    private String no;
    private int status;

    public long getId() {
        return id;
    }

    public String getNo() {
        return no;
    }

    public int getStatus() {
        return status;
    }

    private float price;
    /**
     * 购买的内容: 模板标题或会员套餐名称
     */
    private String title;

    public float getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
