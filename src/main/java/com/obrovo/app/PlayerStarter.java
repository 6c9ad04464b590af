/*
 * Starts playback as soon as the player reports that it is prepared.
 */
package com.obrovo.app;

import android.media.MediaPlayer;

class PlayerStarter implements MediaPlayer.OnPreparedListener {
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}
