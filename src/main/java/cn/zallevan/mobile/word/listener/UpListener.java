/*
 * Single no-argument callback, Up, which passes no data to the receiver.
 */
package cn.zallevan.mobile.word.listener;

public interface UpListener {
    public void Up();
}
