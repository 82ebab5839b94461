/*
 * Callbacks from the agreement popup: view either document, accept or decline.
 */
package cn.zallevan.mobile.word.listener;

public interface OnAgreeListener {
    void onSeeAgreement();

    void onSeePolicies();

    void onAgreeYes();

    void onAgreeNo();
}
