/*
 * Holds one user row. getAccountToken returns the stored unionId as is, so it is null whenever
 * unionId is.
 */
package cc.norsavio.dblib.dao;

/**
 * desc   : 用户，字段由 DaoManager 填写
 */
public class NorsavioUser {

    Long id;
    String unionId;
    String nickname;
    String avatarUrl;
    int userType;

    public Long getId() {
        return id;
    }

    // 账号标识即 unionId，云端路径也用它
    public String getAccountToken() {
        return unionId;
    }
}
