/*
 * SearchView callbacks: every text change, a non-empty search submit, and back.
 */
package cn.zallevan.mobile.word.listener;

public interface OnSearchListener {
    void onInput(String text);

    void onSearch(String text);

    void onBack();
}
