/*
 * Single callback that reports a clear action for the item at a position.
 */
package cn.zallevan.mobile.word.listener;

public interface OnSearchClearListener {
    public void onClear(int position);
}
