/*
 * Event naming what has expired; USER is the only kind, and type stays null until setType is
 * called.
 */
package cc.norsavio.baselib.event;

/**
 * 登录过期等失效事件
 */
public class ExpiredEventMsg {
    public enum Type {
        USER
    }

    public Type type;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
