package cc.norsavio.lib.bean;

/**
 * Answer of withdraw. Kept apart from CommonBean: SettingActivity tells the two answers apart by class.
 */
public class WithdrawBean extends ResultBean<Object> {
}
