/*
 * Plays videos through VideoPlayerActivity and the PlayListService of a fresh, signed-in Host,
 * then checks the control bar, pause and resume, back, the mp4 chosen and the container's size.
 * network fakes the active connection and the Wi-Fi link speed through Robolectric shadows. mp4
 * starts a video on the service, gathers recorded requests until one names an .mp4, resets the
 * service and returns that line. container reads the layout params the activity set, so sizes are
 * checked in pixels against the 320x470 screen.
 */
package com.eltavik.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltavik.MainActivity;
import com.eltavik.R;
import com.eltavik.VideoPlayerActivity;
import com.eltavik.api.AccountAPI;
import com.eltavik.model.Video;
import com.eltavik.service.player.PlayListService;
import com.eltavik.service.player.PlayerState;
import com.eltavik.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/** J11 (video player), then issue 8's video rules: the HQ or plain mp4 choice, the layout fit. Screen 320x470 px. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private Host h;
    private PlayListService service;

    @Before
    public void setUp() {
        Host.reset();
        h = Host.start();
        service = h.service();
        Host.await(AccountAPI.signinWithEmail("mila@example.org", "tidepool7"));
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /**
     * Blocks until the video's data has loaded, so fields such as hqVideoUrl are set before a test
     * uses it.
     */
    private static Video video(String uuid) {
        Video video = new Video(uuid);
        Host.await(video.load());
        return video;
    }

    private void waitForPlaying() {
        Host.waitFor(() -> service.player != null && service.state.isActive() && service.getCurrentPosition() > 0);
        h.waitMs(600); // a tick of the screen's 500 ms progress loop
    }

    private int[] container() {
        // Layout params rather than measured size: the test reads the width and height the
        // activity assigned.
        ViewGroup.LayoutParams p = h.view("video_container").getLayoutParams();
        return new int[] {p.width, p.height};
    }

    @Test
    public void j11VideoPlaysFittedPausesAndBackResetsTheService() {
        h.launch(new Intent(h.application(), MainActivity.class).putExtra("type", MainActivity.ViewType.SELECTION));
        h.newRequests();
        // Opening a video from the selection view moves on to VideoPlayerActivity.
        h.current(MainActivity.class).onOpenMedia(video("vid-tidal"));
        h.settle();
        waitForPlaying();
        assertTrue(h.newRequests().contains("GET /video/vid-tidal.mp4 -> 200")); // no Wi-Fi here: the plain one
        assertEquals("vid-tidal", service.video.uuid);
        assertTrue(h.views("viewer_loader_overlay").isEmpty());
        // 640x360 on a 320-wide screen: 320/640 = 0.5, so the height is 360 x 0.5 = 180, which
        // fits under 470.
        assertEquals(320, container()[0]); // 640x360 fitted by width
        assertEquals(180, container()[1]);
        VideoPlayerActivity activity = h.current(VideoPlayerActivity.class);
        // 24 s of video shows as 0:24.
        assertEquals("0:24", ((TextView) activity.findViewById(R.id.text_duration)).getText().toString());

        View bar = activity.findViewById(R.id.buttons_bar);
        Host.waitFor(() -> bar.getAlpha() == 0f); // the controls have slid away, 3 s after the loader hid
        // With the bar faded, buttonPause is not among the views found.
        assertTrue(h.views("buttonPause").isEmpty());
        h.tap("video_surface_view"); // the tap cycle: controls back
        Host.waitFor(() -> bar.getAlpha() == 1f && bar.getTranslationY() == 0f);
        // A seek to 18 s before pausing, so the kept position can be checked against it.
        service.seekTo(18_000);
        h.tap("buttonPause");
        // Pause releases the player but keeps the position; both the bar's play button and the
        // centre one show.
        assertNull(service.player);
        assertEquals(PlayerState.STATE_PAUSED, service.state.state);
        assertTrue(h.view("buttonPlay").isShown() && h.view("button_play_center").isShown());
        long kept = service.getCurrentPosition();
        assertTrue(kept >= 18_000);
        h.waitMs(300);
        assertEquals(kept, service.getCurrentPosition());
        h.tap("buttonPlay");
        Host.waitFor(() -> service.player != null && service.state.isActive());
        assertTrue(service.getCurrentPosition() >= kept); // where it paused, not from the start
        assertTrue(activity.findViewById(R.id.buttonPause).isShown());

        // Back closes the player and ends playback: no player, ENDED state and position 0, unlike
        // the paused release above.
        h.back();
        h.current(MainActivity.class);
        assertNull(service.player);
        assertEquals(PlayerState.STATE_ENDED, service.state.state);
        assertEquals(0, service.getCurrentPosition());
    }

    private void network(int type, int mbps) {
        Context app = h.application();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes one CONNECTED network of the given type; the link speed goes
        // on a new WifiInfo given to the WifiManager, whatever the type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setLinkSpeed(mbps);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The mp4 the service's player reads after setVideo. */
    private String mp4(Video video) throws Exception {
        service.setVideo(video);
        List<String> seen = new ArrayList<>();
        // Requests are gathered across polls because each newRequests call returns only new lines;
        // the first line naming an .mp4 is returned.
        Host.waitFor(() -> {
            seen.addAll(h.newRequests());
            return seen.stream().anyMatch(line -> line.contains(".mp4"));
        });
        // reset stops the video, so each network setting gets a request of its own.
        service.reset();
        return seen.stream().filter(line -> line.contains(".mp4")).findFirst().get();
    }

    @Test
    public void hqMp4OnlyOnFastWifi() throws Exception {
        Video tidal = video("vid-tidal");
        h.newRequests();
        // Only Wi-Fi at 54 Mbps picks the -hq file; Wi-Fi at 2 Mbps, mobile at 54 Mbps and a video
        // without hqVideoUrl all get the plain one.
        network(ConnectivityManager.TYPE_WIFI, 54);
        assertEquals("GET /video/vid-tidal-hq.mp4 -> 200", mp4(tidal));
        network(ConnectivityManager.TYPE_WIFI, 2);
        assertEquals("GET /video/vid-tidal.mp4 -> 200", mp4(tidal));
        network(ConnectivityManager.TYPE_MOBILE, 54);
        assertEquals("GET /video/vid-tidal.mp4 -> 200", mp4(tidal));
        network(ConnectivityManager.TYPE_WIFI, 54);
        tidal.hqVideoUrl = null; // no HQ version
        assertEquals("GET /video/vid-tidal.mp4 -> 200", mp4(tidal));
    }

    @Test
    public void layoutFitsByWidthOrHeightWithThePixelRatio() {
        VideoPlayerActivity activity = (VideoPlayerActivity) h.launch(new Intent(h.application(), VideoPlayerActivity.class)
                .putExtra("MEDIA_EXTRA", video("vid-market")));
        waitForPlaying();
        // Fitted by width, 360x640 would be 320 x 640/360 ≈ 569 tall, over 470; fitted by height
        // it is 470 x 360/640 ≈ 264 wide.
        assertEquals(264, container()[0]); // 360x640 is too tall for 320 wide: fitted by height
        assertEquals(470, container()[1]);
        // With a pixel ratio of 1.4222 the 720x576 frame shows as about 1024x576, 16:9, so it fits
        // 320x180 like the first video.
        activity.serviceConnection.onVideoSizeChanged(720, 576, 1.4222f); // PAL 16:9
        assertEquals(320, container()[0]);
        assertEquals(180, container()[1]);
        // A square 400x400 frame is fitted by width to 320x320, under 470.
        activity.serviceConnection.onVideoSizeChanged(400, 400, 1f);
        assertEquals(320, container()[0]);
        assertEquals(320, container()[1]);
        // Size changes re-fit the container without finishing the activity.
        assertFalse(activity.isFinishing());
    }
}
