package cc.norsavio.lib.bean;

/**
 * Answer of start, login, register, resetPwd and binding: the user in data.
 */
public class UserLoginBean extends ResultBean<UserBean> {
}
