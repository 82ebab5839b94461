package cn.zallevan.mobile.word.listener;

/**
 * 模板详情的视频播放状态
 */
public interface OnTemplateDetailsListener {
    /**
     * 0: 开始播放, 其它: 停止
     */
    void onPlayStateChanged(int state);
}
