package cc.norsavio.lib.bean;

/**
 * Answer of collect: data is the new collect, null after a cancel; 60024 = already collected, 60025 = not collected.
 */
public class UserAuthCollectBean extends ResultBean<UserCollectBean> {
}
