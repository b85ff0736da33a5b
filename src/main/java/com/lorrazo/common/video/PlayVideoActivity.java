package com.lorrazo.common.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlParserIntf;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.common.R;

/**
 * 播放视频
 */
public class PlayVideoActivity extends Activity {

	private VideoView videoView;

	/**
	 * Parsed once in onCreate and reused by onStart and onResume, because stopPlayback in onPause
	 * releases the player and the URI must be set again before playing.
	 */
	private Uri videoUri;

	private MediaController mediaController;

	private AudioManager audioManager;
	
	//保存停止时的播放进度
	private int savedPosition = -1;
	ProgressDialog progressDialog;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_comm_play_vedio);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		String videUrl= super.getIntent().getExtras().getString("vedioUrl");
		// Shown until the player is prepared or reports an error; it is cancelable so the user can
		// dismiss it while a slow stream buffers.
		progressDialog = UserApp.createProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(UserApp.getResString("ba_msg_loading"));
		UserApp.showDialog(progressDialog);
		videoView = (VideoView) this.findViewById(R.id.videoView);
		videoUri = Uri.parse(videUrl);//传递路径给Uri  
		mediaController = new MediaController(this);
		mediaController.show(0);// 0表示一直显示  
		videoView.setMediaController(mediaController);

		
		videoView.setOnPreparedListener(new PreparedListener(this));

		// 视频播放异常响应
		videoView.setOnErrorListener(new ErrorListener(this));

		// 视频播放完毕响应 视频播放完，然后并退出
		videoView.setOnCompletionListener(new CompletionListener(this));
	}

	public void onStart() {
		videoView.setVideoURI(videoUri);
		videoView.start();
		super.onStart();
	}
	public void onPause() {
		//Save the current playback position (in milliseconds).
		savedPosition = videoView.getCurrentPosition();
		videoView.stopPlayback();//停止播放
		super.onPause();
	}
	
	/**
	 * A value of -1 means nothing was saved, so the first onResume after onStart leaves the new
	 * playback alone. After a pause, the URI is set again and playback seeks to the saved offset.
	 * The marker is then reset so a later resume does not seek a second time.
	 */
	public void onResume() {
		//When the Activity resumes, seek to the last recorded position.  
		if(savedPosition >= 0 ){
			videoView.setVideoURI(videoUri);
			videoView.seekTo(savedPosition);
			videoView.start();
			savedPosition = -1; //Reset savedPosition.
		}
		super.onResume();
	}

	/**
	 * 音量控制
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both volume keys adjust the music stream and return true, so the key is marked handled;
		// all other keys fall through to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// 调高音量
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, 5);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// 调低音量
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, 5);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	public static class PlayVedioUrlParser implements AppUrlParserIntf {
		public boolean isMyUrl(String url) {
			if (url.startsWith("app://playvideo/")) return true;
			return false;
		}
		
		public boolean gotoUrl(Context ctx, String url) {
			if (!isMyUrl(url)) return false;
			Intent it = new Intent(ctx, PlayVideoActivity.class);
			String strUrl = NetUtil.getUrlParamValue(url, "vedioUrl");
			// Placeholders between "${GPARAM[" and "]}" in the video URL are replaced from the
			// app's global parameter map before the URL goes into the intent.
			strUrl = CtActEnvHelper.checkRepMapValue(strUrl, UserApp.curApp().getGParamMap(), "${GPARAM[", "]}",false);
			it.putExtra("vedioUrl", strUrl);
			ctx.startActivity(it);
			return true;			
		}

		public String getParserName() {
			return "PlayVedioUrlParser";
		}

		@Override
		public String getDescribe() {
			return "播放视频URL，可传url用于打开网络视频进行播放";
		}

		@Override
		public String getSampleUrl() {
			return "app://playvideo/?vedioUrl=http://xxx.yyy.com/zzz.mp4";
		}

		@Override
		public String getUrlProtocol() {
			return "app://playvideo/";
		}
		
	}

	static class PreparedListener implements MediaPlayer.OnPreparedListener {
		private PlayVideoActivity activity;

		PreparedListener(PlayVideoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			if (activity.progressDialog!=null)
				UserApp.hideDialog(activity.progressDialog);
		}
	}

	static class ErrorListener implements MediaPlayer.OnErrorListener {
		private PlayVideoActivity activity;

		ErrorListener(PlayVideoActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onError(MediaPlayer player, int what, int extra) {
			if (activity.progressDialog!=null)
				UserApp.hideDialog(activity.progressDialog);
			UserApp.showToastLong(activity, "Failed to play video: unknown error");
			// Returning false leaves VideoView to continue its own default error handling after
			// the toast.
			return false;
		}
	}

	static class CompletionListener implements MediaPlayer.OnCompletionListener {
		private PlayVideoActivity activity;

		CompletionListener(PlayVideoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCompletion(MediaPlayer player) {
			// Closing on completion returns the user to whichever screen launched the video.
			activity.finish();
		}
	}
}
