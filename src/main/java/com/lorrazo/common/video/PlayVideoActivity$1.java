package com.lorrazo.common.video;

import android.media.MediaPlayer;

import com.lorrazo.ba.ct.UserApp;

class PlayVideoActivity$1 implements MediaPlayer.OnPreparedListener {
    private PlayVideoActivity activity;

    PlayVideoActivity$1(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (activity.progressDialog!=null)
            UserApp.hideDialog(activity.progressDialog);
    }
}
