package cc.norsavio.lib.bean;

/**
 * A template in a list.
 */
public class TemplateBean {
    /**
     * int: passed on as the "id" extra, read back with getIntExtra.
     */
    private int id;

    public int getId() {
        return id;
    }
}
