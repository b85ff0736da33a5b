package com.lorrazo.common.video;

import android.media.MediaPlayer;

import com.lorrazo.ba.ct.UserApp;

class PlayVideoActivity$2 implements MediaPlayer.OnErrorListener {
    private PlayVideoActivity activity;

    PlayVideoActivity$2(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        if (activity.progressDialog!=null)
            UserApp.hideDialog(activity.progressDialog);
        UserApp.showToastLong(activity, "Failed to play video: unknown error");
        return false;
    }
}
