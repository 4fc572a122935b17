/*
 * Wraps one looping MediaPlayer for background music. It is created only when music is on, and
 * each method checks for null, so a disabled player, or one that MediaPlayer.create could not
 * make, turns every call into a no-op.
 */
package com.telvorix.game.puzzlebubble;

import android.content.Context;
import android.media.MediaPlayer;

public class ModPlayer {
    MediaPlayer player;

    public ModPlayer(Context context, int resId, boolean musicOn, boolean startPaused) {
        if (musicOn)
            player = MediaPlayer.create(context, resId);
        if (player == null)
            return;
        player.setLooping(true);
        if (!startPaused)
            player.start();
    }

    public void pausePlay() {
        if (player != null && player.isPlaying())
            player.pause();
    }

    public void unPausePlay() {
        if (player != null)
            player.start();
    }

    public void destroyMusicPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
