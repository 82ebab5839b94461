package cc.norsavio.lib.bean;

/**
 * Answer of userApply: whether the user may use a template.
 */
public class UserApplyDataBean extends ResultBean<ApplyBean> {
}
