package com.eltavik.service.player;

import android.net.Uri;

import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.eltavik.model.Video;
import com.eltavik.utils.Utils;

/**
 * Generic promise callback to load video and play it in a given PlaylistService
 */
public class VideoLoadAction implements PromiseAction {
    final PlayListService service;
    final Video video;

    public VideoLoadAction(PlayListService service, Video video) {
        this.service = service;
        this.video = video;
    }

    /**
     * Selects the Mp4 source for a video and then starts it on the service, replacing any current
     * player.
     */
    @Override
    public final void call(Object arg) {
        service.sourceType = 3;
        boolean slowNetwork = Utils.getConnectionSpeed(service) < Utils.MIN_SPEED;
        boolean hasHqVideo = video.hqVideoUrl != null;
        boolean wifiConnected = Utils.isWifiConnected(service);
        // The HQ video URL is used only on Wi-Fi at or above MIN_SPEED; otherwise videoUrl is
        // loaded.
        if (!slowNetwork && hasHqVideo && wifiConnected) {
            service.uri = Uri.parse("http:" + video.hqVideoUrl);
        } else {
            service.uri = Uri.parse("http:" + video.videoUrl);
        }
        if (service.player != null) {
            service.player.release();
            service.player = null;
            // Both are cleared so the previous video's position is not applied to this one.
            service.videoPosition = service.videoDuration = 0; // must be resetted
        }
        service.state.setSubtitle(video.uuid);
        service.video = video;
        service.preparePlayer();
    }
}
