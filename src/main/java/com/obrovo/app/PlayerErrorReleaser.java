/*
 * On a playback error, this releases the player through the activity and closes its stream; it
 * returns false on both paths, so MediaPlayer treats the error as unhandled and goes on to its
 * completion listener.
 */
package com.obrovo.app;

import android.media.MediaPlayer;

import java.io.FileInputStream;

class PlayerErrorReleaser implements MediaPlayer.OnErrorListener {
    FileInputStream inputStream;
    HomeActivity activity;

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            activity.releasePlayer(mp);
            inputStream.close();
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
