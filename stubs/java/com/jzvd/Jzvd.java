package com.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Jzvd video player (com.jzvd, a fork of JiaoZiVideoPlayer that the registries don't
 * serve): only the members the app calls. There is no media engine here: a player keeps its url and
 * shows its poster; nothing plays, so no player is ever playing or in full screen.
 */
public class Jzvd extends FrameLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PLAYING = 5;

    public int state = STATE_NORMAL;
    public String url, title;

    public Jzvd(Context context) {
        super(context);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(String url, String title) {
        this.url = url;
        this.title = title;
        state = STATE_NORMAL;
    }

    /** Would start playback; without a media engine the poster stays. */
    public void startVideo() {
    }

    public void reset() {
        state = STATE_NORMAL;
    }

    public static void releaseAllVideos() {
    }

    public static void goOnPlayOnResume() {
    }

    public static void goOnPlayOnPause() {
    }

    /** True when a full-screen player took the back press; there is none. */
    public static boolean backPress() {
        return false;
    }
}
