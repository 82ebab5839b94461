package cc.norsavio.lib.bean;

/**
 * Answer of getOrderDetails: the order and its status (1 = paid).
 */
public class OrderDetailsBean extends ResultBean<OrderBean> {
}
