package com.lorrazo.common.video;

import android.media.MediaPlayer;

class PlayVideoActivity$3 implements MediaPlayer.OnCompletionListener {
    private PlayVideoActivity activity;

    PlayVideoActivity$3(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        activity.finish();
    }
}
