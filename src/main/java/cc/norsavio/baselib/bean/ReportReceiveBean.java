package cc.norsavio.baselib.bean;

/**
 * Answer of BaseApiAskService.reportReceive: stateCode 0 means the report was received.
 */
public class ReportReceiveBean {
    private int stateCode;
    private String msg;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }
}
