package cc.norsavio.lib.bean;

/**
 * A VIP plan of the catalogue.
 */
public class VipBean {
    /**
     * Primitive: UserUtils compares it with an Integer by ==, which then compares values.
     */
    private int id;
    private int type;
    /**
     * Length of the plan in seconds.
     */
    private long vaildTime;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public long getVaildTime() {
        return vaildTime;
    }

    private String name;
    private float price;

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }
}
