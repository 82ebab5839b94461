/*
 * Plain holder for one presentation's stored state, filled and read only through its setters and
 * getters.
 */
package cc.norsavio.slideextlib.bean;

/**
 * 演示文档数据: 页面 JSON, 云端差异记录的位置(pos)和上一位置(prev), 版本, 时间(秒)
 */
public class SlideDataBean {
    private String jsonData;
    /**
     * pos and prev are boxed so they can be null, while ver and timeStamp default to 0.
     */
    private Long pos;
    private Long prev;
    private int ver;
    private long timeStamp;

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public Long getPos() {
        return pos;
    }

    public void setPos(Long pos) {
        this.pos = pos;
    }

    public Long getPrev() {
        return prev;
    }

    public void setPrev(Long prev) {
        this.prev = prev;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
