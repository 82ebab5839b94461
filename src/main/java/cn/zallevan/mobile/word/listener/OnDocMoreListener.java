/*
 * Document actions sent by the more popups; each popup calls only its own subset.
 */
package cn.zallevan.mobile.word.listener;

public interface OnDocMoreListener {
    void onDocMove();

    void onDocShare();

    void onDocRename();

    void onDocHistory();

    void onDocDelete();

    void onDocRecovery();
}
