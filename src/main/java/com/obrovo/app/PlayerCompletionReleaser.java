/*
 * When playback completes, this passes the player to the activity's releasePlayer and closes the
 * stream it played from, ignoring any exception, including one from unset fields.
 */
package com.obrovo.app;

import android.media.MediaPlayer;

import java.io.FileInputStream;

class PlayerCompletionReleaser implements MediaPlayer.OnCompletionListener {
    FileInputStream inputStream;
    HomeActivity activity;

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            activity.releasePlayer(mp);
            inputStream.close();
        } catch (Exception e) {
        }
    }
}
