/*
 * Carries one user event whose type is set through a setter; LOGIN is the only type value.
 */
package cc.norsavio.doc.base.event;

/**
 * 用户事件: 登录
 */
public class UserEventMsg {

    public enum Type {
        LOGIN
    }

    private Type type;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
