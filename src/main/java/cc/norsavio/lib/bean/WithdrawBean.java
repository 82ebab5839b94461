package cc.norsavio.lib.bean;

/**
 * Answer of withdraw. Kept apart from CommonBean: SettingActivity tells the two answers apart by class.
 */
public class WithdrawBean {
    private int stateCode;
    private String msg;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }
}
