// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.util.PlayerControl).
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

public class PlayerControl {
    public PlayerControl(ExoPlayer exoPlayer) {
    }
}
