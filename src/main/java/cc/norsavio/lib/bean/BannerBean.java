package cc.norsavio.lib.bean;

import java.util.List;

/**
 * One banner group: 4 = home top banner, 5 = home template tiles, 6 = local docs list.
 */
public class BannerBean {
    private int id;
    private List<BannerItemBean> items;

    public int getId() {
        return id;
    }

    public List<BannerItemBean> getItems() {
        return items;
    }
}
