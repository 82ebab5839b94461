/*
 * Callbacks for viewing the protocol and privacy texts, then agreeing or declining.
 */
package cn.zallevan.mobile.word.listener;

public interface OnUserAgreeListener {
    void onProtocol();

    void onPrivacy();

    void onAgree();

    void onAgreeNo();
}
