/*
 * Plays one recorded voice file at a time through a single static MediaPlayer that all callers
 * share. The current VoiceInfo, icon view and progress bar are also kept in static fields, so the
 * completion listener, pausePlay and stopPlay restore the views of the last startPlay. startPlay
 * hides the icon and shows the progress bar. Completion or pausePlay reverses that and clears the
 * voice's play flag. stopPlay releases the player, and the next startPlay builds a new one.
 */
package com.lorrazo.hkhd_common.utils;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;

import com.lorrazo.chatvoice.VoiceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 通过类描述：声音播放工具类
 */
public class SoundPlayerUtil {
    private static View iconImageButton;
    private static ProgressBar playVoicePb;
    private static VoiceInfo voice;
    private static MediaPlayer mediaPlayer = new MediaPlayer();
    private static AnimationDrawable animationDrawable = null; //动画效果

    /**
     * 打开一个录音文件并播放
     * @param pathUrl
     */
    public static synchronized void startPlay(VoiceInfo oVoice, String pathUrl, View imageButton, ProgressBar pb) throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException {
        File file = new File(pathUrl);
        FileInputStream fis = new FileInputStream(file);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        // setDataSource works only on an idle player. A new instance, or the reset done in the
        // completion listener or in pausePlay, provides one. Calling startPlay while a clip still
        // plays throws IllegalStateException.
        mediaPlayer.setDataSource(fis.getFD());
        voice = oVoice;
        // prepare blocks the calling thread until the file is ready to start.
        mediaPlayer.prepare();
        mediaPlayer.start();
       if (voice != null){
           voice.setPlay(true);
       }
        int current = mediaPlayer.getCurrentPosition();
        int totle = mediaPlayer.getDuration();

        iconImageButton = imageButton;
        playVoicePb = pb;
        if (iconImageButton != null){
            iconImageButton.setVisibility(View.GONE);
        }
        if (playVoicePb != null){
            playVoicePb.setVisibility(View.VISIBLE);
        }
        if (animationDrawable != null) {
            animationDrawable.start();
        }

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                // reset returns the shared player to idle, so the next startPlay can set a new
                // source.
                mediaPlayer.reset();
                if (iconImageButton != null){
                    iconImageButton.setVisibility(View.VISIBLE);
                }
                if (playVoicePb != null){
                    playVoicePb.setVisibility(View.GONE);
                }
                if (voice != null){
                    voice.setPlay(false);
                }
            }
        });

    }

    /**
     * 暂停播放并重置播放器
     */
    public static void pausePlay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.reset();

            if (iconImageButton != null){
                iconImageButton.setVisibility(View.VISIBLE);
            }
            if (playVoicePb != null){
                playVoicePb.setVisibility(View.GONE);
            }
        }
        // The play flag is cleared even when nothing was playing.
        if (voice != null){
            voice.setPlay(false);
        }
    }

    /**
     * 停止播放，释放资源，将播放器对象置空
     */
    public static void stopPlay() {
        // After this, mediaPlayer is null until the next startPlay creates a new one.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

}
