package cc.norsavio.lib.bean;

/**
 * Answer of orderCreate: the new (unpaid) order.
 */
public class OrderCreateBean extends ResultBean<OrderBean> {
}
