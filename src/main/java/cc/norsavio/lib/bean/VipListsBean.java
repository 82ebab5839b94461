package cc.norsavio.lib.bean;

import java.util.List;

/**
 * The VIP catalogue.
 */
public class VipListsBean extends ResultBean<List<VipBean>> {
}
