package com.obrovo.app;

import android.media.MediaPlayer;

class HomeActivity$12 implements MediaPlayer.OnPreparedListener {
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}
