/*
 * Feeds a Banner with a template's page images and turns the first real page into a video page
 * when a video address is present. getItemViewType picks the view type. onCreateHolder inflates
 * the video layout and wires play, replay and completion to the shared videoPlayer field and the
 * listener. onBindView loads each image as a rounded cover, and on the video page also uses it as
 * the player's poster.
 */
package cn.zallevan.mobile.word.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.lib.utils.ImgUtils;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.listener.OnTemplateDetailsListener;

import com.jzvd.JzvdStd;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * 模板详情的页图 Banner; 有视频时第一页是视频(封面为第一张图)
 */
public class BannerTemplateImgAdapter extends BannerAdapter<String, BannerTemplateImgAdapter.ImgHolder> {
    public Context context;
    public String videoAddr;
    public OnTemplateDetailsListener listener;
    /**
     * Set only when a video holder is created, so it stays null when there is no video address;
     * getVideoPlayer returns it as is.
     */
    public JzvdStd videoPlayer;

    public BannerTemplateImgAdapter(Context context, List<String> images, String videoAddr, OnTemplateDetailsListener listener) {
        super(images);
        this.context = context;
        this.videoAddr = videoAddr;
        this.listener = listener;
    }

    public JzvdStd getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    public int getItemViewType(int position) {
        // getRealPosition maps the banner position to the data index, so only image 0 gets the
        // video type, and only when videoAddr is non-empty; every other page is type 0.
        return getRealPosition(position) == 0 && !TextUtils.isEmpty(videoAddr) ? 1 : 0;
    }

    @Override
    public ImgHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImgHolder holder = new ImgHolder(LayoutInflater.from(context).inflate(viewType == 1 ? R.layout.banner_template_video_img : R.layout.banner_template_img, parent, false));
        if (viewType == 1) {
            videoPlayer = holder.itemView.findViewById(R.id.jzVideo);
            View playView = holder.itemView.findViewById(R.id.ivPlay);
            View replayView = holder.itemView.findViewById(R.id.llReplay);
            // Shared by the play icon and the replay view: it hides both, shows the player, starts
            // it and reports state 0 to the listener.
            View.OnClickListener play = v -> {
                playView.setVisibility(View.GONE);
                replayView.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.startVideo();
                listener.onPlayStateChanged(0);
            };
            playView.setOnClickListener(play);
            replayView.setOnClickListener(play);
            videoPlayer.setOnJZVDListener(new JzvdStd.OnJZVDListener() {
                @Override
                public void onStateChanged(int state) {
                }

                @Override
                public void onCompletion() {
                    // On completion the player is hidden and the replay view shown, so a click on
                    // it runs the same play handler; state 1 is reported.
                    videoPlayer.setVisibility(View.GONE);
                    replayView.setVisibility(View.VISIBLE);
                    listener.onPlayStateChanged(1);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindView(ImgHolder holder, String image, int position, int size) {
        ImgUtils.loadRoundImage(context, image, holder.coverView, 4);
        if (holder.getItemViewType() == 1) {
            videoPlayer.setUp(videoAddr, "");
            ImgUtils.loadRoundImage(context, image, videoPlayer.posterImageView, 4);
        }
    }

    public static class ImgHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;

        public ImgHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.ivCover);
        }
    }
}
