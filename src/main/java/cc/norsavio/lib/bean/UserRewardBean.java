package cc.norsavio.lib.bean;

/**
 * Answer of reward (password reset with an SMS code). Not a SendCodeBean: callers tell them apart by class.
 */
public class UserRewardBean extends ResultBean<Object> {
}
