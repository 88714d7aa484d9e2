package com.eltavik.media;

import android.content.Intent;

import com.eltavik.MainActivity;
import com.eltavik.api.AccountAPI;
import com.eltavik.model.Album;
import com.eltavik.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    Host h;
    @Before public void setUp() { Host.reset(); h = Host.start(); }
    @After public void tearDown() { h.stop(); }

    @Test public void explore() {
        Host.await(AccountAPI.signinWithEmail("mila@example.org", "tidepool7"));
        h.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", MainActivity.ViewType.SELECTION));
        System.out.println(h.report());
        Album album = new Album("alb-lowtide");
        Host.await(album.load());
        h.current(MainActivity.class).onOpenMedia(album);
        h.settle();
        System.out.println(h.report());
        h.tap("mediaTitle", 1);
        h.waitMs(500);
        System.out.println(h.report());
        System.out.println("state " + h.service().state.state + " cur " + h.service().currentTrack + " pos " + h.service().getCurrentPosition()+ " dur " + h.service().getDuration());
        h.service().seekTo(11000);
        h.waitMs(1500);
        System.out.println(h.report());
        System.out.println("state " + h.service().state.state + " cur " + h.service().currentTrack.uuid + " pos " + h.service().getCurrentPosition()+ " dur " + h.service().getDuration());
    }
}
