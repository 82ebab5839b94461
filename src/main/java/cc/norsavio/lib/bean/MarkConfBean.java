/*
 * Holds four strings and one int as a plain mutable bean, read and written only through its own
 * getters and setters, with no checks. The strings start as null and versionMob as 0 until set.
 * Its fields match SheetConfBean's plus vfsFontsUrl, but the two classes share no type, so an edit
 * to one does not reach the other.
 */
package cc.norsavio.lib.bean;

public class MarkConfBean {
    private String jsCodeObjectKey;
    private String loadingImageUrl;
    private String upLoadingImageUrl;
    private int versionMob;
    private String vfsFontsUrl;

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

    public String getVfsFontsUrl() {
        return vfsFontsUrl;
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

    public void setVfsFontsUrl(String vfsFontsUrl) {
        this.vfsFontsUrl = vfsFontsUrl;
    }
}
