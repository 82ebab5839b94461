/*
 * Taps on the header's right icon and its avatar, forwarded by HeaderView.
 */
package cn.zallevan.mobile.word.listener;

public interface OnHeaderListener {
    void onHeaderRight();
    void onHeaderAvatar();
}
