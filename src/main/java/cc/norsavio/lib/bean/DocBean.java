package cc.norsavio.lib.bean;

/**
 * A cloud document on the server: id, key k, and where its content stands (mkey = key of the stored
 * snapshot, position = position in its change log).
 */
public class DocBean {
    private long id;
    private String k;
    private long position;
    private String mkey;

    public long getId() {
        return id;
    }

    public String getK() {
        return k;
    }

    public long getPosition() {
        return position;
    }

    public String getMkey() {
        return mkey;
    }
}
