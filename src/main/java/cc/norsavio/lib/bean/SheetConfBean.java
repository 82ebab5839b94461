/*
 * Holds three strings and one int as a plain mutable bean with unchecked setters; strings start as
 * null and versionMob as 0. It mirrors MarkConfBean without vfsFontsUrl.
 */
package cc.norsavio.lib.bean;

public class SheetConfBean {
    private String jsCodeObjectKey;
    private String loadingImageUrl;
    private String upLoadingImageUrl;
    /**
     * As a primitive, it cannot tell an unset value from an explicit 0.
     */
    private int versionMob;

    public String getJsCodeObjectKey() {
        return jsCodeObjectKey;
    }

    public String getLoadingImageUrl() {
        return loadingImageUrl;
    }

    public String getUpLoadingImageUrl() {
        return upLoadingImageUrl;
    }

    public int getVersionMob() {
        return versionMob;
    }

    public void setJsCodeObjectKey(String jsCodeObjectKey) {
        this.jsCodeObjectKey = jsCodeObjectKey;
    }

    public void setLoadingImageUrl(String loadingImageUrl) {
        this.loadingImageUrl = loadingImageUrl;
    }

    public void setUpLoadingImageUrl(String upLoadingImageUrl) {
        this.upLoadingImageUrl = upLoadingImageUrl;
    }

    public void setVersionMob(int versionMob) {
        this.versionMob = versionMob;
    }
}
