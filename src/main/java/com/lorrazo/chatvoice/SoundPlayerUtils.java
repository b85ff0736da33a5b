/*
 * Plays one audio file at a time through a single shared MediaPlayer kept in static fields, hiding
 * the given play icon and showing the progress bar while it plays. startPlay loads, prepares and
 * starts the file, then sets a completion listener that resets the player and restores the views
 * and the voice's play flag. pausePlay ends playback and resets the player for reuse. stopPlay
 * releases the player and sets it to null, so the next startPlay builds a new one.
 */
package com.lorrazo.chatvoice;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;

/**
 * 播放器
 */
public class SoundPlayerUtils {
	private static MediaPlayer mediaPlayer = new MediaPlayer();
	private static ImageView iconImageButton;
	private static ProgressBar playVoicePb;
	private static VoiceInfo voice;

	private static AnimationDrawable animationDrawable = null;

	public synchronized static void startPlay(VoiceInfo argVoice,String fileName,ImageView imagebutto,ProgressBar pb) 
			throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		// stopPlay leaves the field null after releasing the player, so a fresh player is created
		// here.
		if(mediaPlayer==null){
			mediaPlayer = new MediaPlayer();
		}
		try {
			mediaPlayer.setDataSource(fileName);
			voice = argVoice;
			mediaPlayer.prepare();
		} catch (IOException | RuntimeException e) {
			// Reset puts the player back in its idle state so a later setDataSource is accepted;
			// the error is then passed to the caller.
			mediaPlayer.reset();
			throw e;
		}
		mediaPlayer.start();
		if(voice!=null){
			voice.setPlay(true);
		}
		int position = mediaPlayer.getCurrentPosition();
		int duration = mediaPlayer.getDuration();
		iconImageButton = imagebutto;
		playVoicePb = pb;
		if(iconImageButton!=null){
			iconImageButton.setVisibility(View.GONE);
		}
		if(playVoicePb!=null){
			playVoicePb.setVisibility(View.VISIBLE);
		}
		if(animationDrawable!=null){
			animationDrawable.start();
		}
		// The listener reads the static fields when playback ends, so it restores whichever views
		// and voice the latest startPlay stored.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.reset();
				if(iconImageButton!=null){
					iconImageButton.setVisibility(View.VISIBLE);
				}
				if(playVoicePb!=null){
					playVoicePb.setVisibility(View.GONE);
				}
				if(voice!=null){
					voice.setPlay(false);
				}
			}
		});
	}
	public static void pausePlay() {
		// The views are restored only if the player was actually playing, but the voice's play
		// flag is cleared either way.
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			mediaPlayer.pause();
			mediaPlayer.stop();
			mediaPlayer.reset();
			if(iconImageButton!=null){
				iconImageButton.setVisibility(View.VISIBLE);
			}
			if(playVoicePb!=null){
				playVoicePb.setVisibility(View.GONE);
			}
		}
		if(voice!=null){
			voice.setPlay(false);
		}
	}
	public static void stopPlay() {
		// Only a playing player is released and set to null; an idle one is kept.
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(animationDrawable!=null&&animationDrawable.isRunning()){
			animationDrawable.stop();
		}
	}
}
