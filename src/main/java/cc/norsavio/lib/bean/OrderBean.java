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
}
