/*
 * Binds a chat item to its voice-bubble views and plays the voice clip, downloading it over HTTP
 * into an external-storage cache when no local copy exists. loadItemView picks which bubble is
 * shown, derives a per-user cache file name, and installs click listeners. A click either plays
 * the cached file, or records the bubble's views in mapview and starts a DownloadThread. The
 * thread writes the clip and a byte-count progress file, then posts DWONLOAD_FINISH or
 * THREAD_ERROR to handler. The handler looks up the saved views by file name, then starts
 * playback.
 */
package com.lorrazo.weixun.msgview.voice;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.util.EncryptUtil;
import com.lorrazo.chatvoice.ContentUtils;
import com.lorrazo.chatvoice.SoundPlayerUtils;
import com.lorrazo.chatvoice.VoiceInfo;
import com.lorrazo.weixun.msgview.WxMsgViewHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Renders a voice chat message as a left- or right-side play bubble, and downloads the .amr file
 * into a local cache folder on first play. The fields voice and voice_time hold only the most
 * recently bound item. Click handlers use the item they were bound with, and the download handler
 * plays the item whose download was started last.
 */
public class WxVoiceMsgViewHelper extends WxMsgViewHelper {
	private VoiceInfo voice;
	private TextView voice_time;
	private String placeholder = "";
	/**
	 * Keys are the cache file name plus _dian, _ib or _pb, e.g. abc.amr_ib. Entries are added when
	 * a download starts and removed by the handler when it finishes.
	 */
	private Map<String, View> mapview = new HashMap<String, View>();
	/**
	 * Message codes for handler; DownloadThread posts THREAD_ERROR and DWONLOAD_FINISH.
	 */
	private static final int  THREAD_ERROR = 2;
	protected static final int  DOWNLOAD_ERROR = 1;
	public static final int DWONLOAD_FINISH = 3;
	
	/**
	 * The no-argument Handler is tied to the Looper current when the helper is created, so views
	 * and toasts are touched on that thread rather than on DownloadThread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DWONLOAD_FINISH://下载完成处理
				Bundle b = new Bundle();
				// key is the cache file name, so getFilePath() + key is the file just downloaded.
				String key = msg.getData().getString("name");
				ImageView dian = (ImageView) mapview.get(key + "_dian");
				ImageView voice_ib = (ImageView) mapview.get(key + "_ib");
				ProgressBar voice_pb = (ProgressBar) mapview.get(key + "_pb");
				mapview.remove(key + "_dian");
				mapview.remove(key + "_ib");
				mapview.remove(key + "_pb");
				// Null for downloads started from the right bubble, which store no dot view.
				if (dian != null)
					dian.setVisibility(View.GONE);
				try {
					SoundPlayerUtils.startPlay(voice, getFilePath() + key,
							voice_ib, voice_pb);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case DOWNLOAD_ERROR:
				// A failure with no mounted external storage gets a distinct toast from a generic
				// fetch failure.
				if(!hasSDCard()){
					UserApp.showToast("没有SD卡");
				}else{
					UserApp.showToast("获取语音失败！");
				}
				break;
			case THREAD_ERROR:
				UserApp.showToast("获取语音失败，请重试！");
				break;
			}
		}

	};
	

	@Override
	public void loadItemView(Map<String, Object> item, View cv) {
		if (item == null)
			return;
		LinearLayout voice_left_ly = (LinearLayout) CtActEnvHelper
				.findSubviewOfCtName(cv, "voice_leftplay_ly");
		LinearLayout voice_right_ly = (LinearLayout) CtActEnvHelper
				.findSubviewOfCtName(cv, "voice_rightplay_ly");
		
		// Without both bubble layouts the row cannot show a voice, so nothing is bound.
		if (voice_left_ly==null || voice_right_ly==null)
			return;
		int type = TypeUtil
				.ObjectToInt(item.get("内容类型"));
		// Type 0 and any unlisted type hide both bubbles; only 4 binds a voice.
		switch (type) {
		case 0:
			voice_left_ly.setVisibility(View.GONE);
			voice_right_ly.setVisibility(View.GONE);
			break;
		case 4:
			int UserType = TypeUtil
					.ObjectToInt(item.get("作者类型"));
			int UserId = TypeUtil
					.ObjectToInt(item.get("作者编号"));

			// Messages with author type 1 and the logged-in user's id use the right bubble; all
			// others use the left.
			if(UserType==1 && UserId==UserApp.curApp().getBaUserId()){
				voice_left_ly.setVisibility(View.GONE);
				voice_right_ly.setVisibility(View.VISIBLE);
				voice_time= (TextView) CtActEnvHelper
						.findSubviewOfCtName(cv, "voice_righttime");
			}else{
				voice_right_ly.setVisibility(View.GONE);
				voice_left_ly.setVisibility(View.VISIBLE);
				voice_time= (TextView) CtActEnvHelper
						.findSubviewOfCtName(cv, "voice_lefttime");
			}
			
			String voicenewname = "";
			final String oid = TypeUtil
					.ObjectToString(item.get("ID"));
			String sumstr = UserApp.curApp().getBaUserId()+"";
			String oidplace = "";
			oidplace = oid + sumstr;
			// The cache name is the encrypted concatenation of item ID and user id, e.g. ID 57 and
			// user 12 give the input 5712. If encryption throws, voicenewname stays empty and the
			// file is named just .amr.
			try {
				voicenewname = EncryptUtil.encryptWithKey(oidplace,
						"ENCRYPTION_KEY_PLACEHOLDER");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 备注 supplies the duration for both the label and VoiceInfo.
			voice_time.setText(ContentUtils.voiceTimeFormatString(TypeUtil
					.ObjectToInt(item.get("备注"))));
			voice = new VoiceInfo(new HashMap<String, Object>());
			voice.setTime(TypeUtil
					.ObjectToInt(item.get("备注")));
			voice.setNewName(voicenewname + ".amr");
			// Each listener captures its own item, so later binds that overwrite voice do not
			// change what a click plays.
			final VoiceInfo itemVoice = voice;
			final ImageView dian = (ImageView) CtActEnvHelper
					.findSubviewOfCtName(cv, "dian");
			final ImageView voice_righticon = (ImageView) CtActEnvHelper
					.findSubviewOfCtName(cv, "voice_righticon_ib");
			final ProgressBar voice_rightplayingIv = (ProgressBar) CtActEnvHelper
					.findSubviewOfCtName(cv, "voice_rightplay_pb");
			final ImageView voice_lefticon = (ImageView) CtActEnvHelper
					.findSubviewOfCtName(cv, "voice_lefticon_ib");
			final ProgressBar voice_leftplayingIv = (ProgressBar) CtActEnvHelper
					.findSubviewOfCtName(cv, "voice_leftplay_pb");
			final String namestr = voicenewname;
			// The dot stays visible while no cached file exists; the handler hides it after a
			// left-bubble download.
			if (dian != null) {
				if (fileexists(namestr + ".amr")) {
					dian.setVisibility(View.GONE);
				} else {
					dian.setVisibility(View.VISIBLE);
				}
			}

			voice_left_ly.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A second click on a playing clip pauses it instead of restarting.
					if (itemVoice.isPlay()) {
						SoundPlayerUtils.pausePlay();
						return;
					}
					// Stops any other clip before this one plays or downloads.
					SoundPlayerUtils.pausePlay();
					try {
						if(oid!=null){
							if (fileexists(namestr + ".amr")) {
								SoundPlayerUtils.startPlay(itemVoice,
										getFilePath() + namestr + ".amr",
										voice_lefticon, voice_leftplayingIv);
							} else {
								// Views are stored before the thread starts so the handler can
								// find them by name. The remote file is named by oid, the local
								// copy by namestr.
								mapview.put(namestr + ".amr" + "_dian", dian);
								mapview.put(namestr + ".amr" + "_ib",
										voice_lefticon);
								mapview.put(namestr + ".amr" + "_pb",
										voice_leftplayingIv);
								voice = itemVoice;
								new DownloadThread(namestr + ".amr", UserApp.getBaServerUrl() + "jsp/uploadRes/chatvoice/"
										+ oid + ".amr").start();
							}
						}else{
							UserApp.showToast("语音不存在");
						}
						
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			});

			voice_right_ly.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemVoice.isPlay()) {
						SoundPlayerUtils.pausePlay();
						return;
					}
					SoundPlayerUtils.pausePlay();
					try {
						if(oid!=null){
							if (fileexists(namestr + ".amr")) {
								SoundPlayerUtils.startPlay(itemVoice,
										getFilePath() + namestr + ".amr",
										voice_righticon, voice_rightplayingIv);
							} else {
								// Storing null here leaves the dot's visibility unchanged when the
								// download finishes.
								mapview.put(namestr + ".amr" + "_dian", null);
								mapview.put(namestr + ".amr" + "_ib",
										voice_righticon);
								mapview.put(namestr + ".amr" + "_pb",
										voice_rightplayingIv);
								voice = itemVoice;
								new DownloadThread(namestr + ".amr", UserApp.getBaServerUrl()	+ "jsp/uploadRes/chatvoice/"
										+ oid + ".amr").start();
							}
						}else{
							UserApp.showToast("语音不存在");
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			});
			break;
		default:
			voice_left_ly.setVisibility(View.GONE);
			voice_right_ly.setVisibility(View.GONE);
			break;
		}
	}
	
	// 获取文件夹路径
	private String getFilePath() {
		String dir = Environment.getExternalStorageDirectory().getPath()
				+ "/zyvt/.chatvoice/";
		// Creates the folder, with parents, on first use so DownloadThread can open files in it.
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		}
		return dir;
	}

	// 文件是否存在
	private boolean fileexists(String str) {
		// Same folder as getFilePath but without creating it, so a missing folder reports false.
		String dir = Environment.getExternalStorageDirectory().getPath()
				+ "/zyvt/.chatvoice/" + str;
		File f = new File(dir);
		if (!f.exists()) {
			return false;
		}
		return true;
	}
	
	// 判断sd卡是否存在
	private boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		// Only the mounted state counts as having storage; read-only or removed do not.
		if (!Environment.MEDIA_MOUNTED.equals(status)) {
			return false;
		}
		return true;
	}
	
	// 语音下载线程
		private class DownloadThread extends Thread {
			private String path;
			private String name;

			public DownloadThread(String name, String path) {
				this.path = path;
				this.name = name;
			}

			@Override
			public void run() {
				boolean done = false;
				try {
					// Progress file beside the clip, named after it with .txt appended.
					File file = new File(getFilePath(), name + ".txt");
					// 获取路径
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");// 设置请求方法
					// Limits only the connect phase; reads keep HttpURLConnection's default
					// timeout.
					conn.setConnectTimeout(5000);// 设置超时
					conn.getResponseCode();// 获取请求响应码
					InputStream is = conn.getInputStream();// 得到输入流
					File filef = new File(getFilePath(), name);

					// 第二个参数是文件打开的方式
					RandomAccessFile fileOutputStream = new RandomAccessFile(
							filef, "rw");
					// The clip is written from offset 0 of the cache file.
					fileOutputStream.seek(0);
					byte[] buffer = new byte[1024];
					int len = 0;
					int total = 0;
					while ((len = is.read(buffer)) != -1) {
						// Reopened per chunk so each write replaces the count from offset 0.
						// Chunks of 1024, 1024 and 300 bytes leave 1024, 2048, then 2348. The
						// total never shrinks, so no shorter number is left over a longer one.
						RandomAccessFile fos = new RandomAccessFile(file,
								"rwd");
						// 写到本地
						fileOutputStream.write(buffer, 0, len);
						// 已下载字节数
						total += len;
						fos.write(String.valueOf(total).getBytes());
						// 关闭文件
						fos.close();
					}

					if (is != null && fileOutputStream != null) {
						is.close();
						fileOutputStream.close();
					}
					// Set only after the whole stream was copied, so the finally block posts
					// completion just for full downloads.
					done = true;
				}catch (Exception e) {
					e.printStackTrace();
					// A failed download removes its partial file, and DWONLOAD_FINISH is not sent
					// for it.
					new File(getFilePath(), name).delete();
					Message msg1 = Message.obtain();
					msg1.what = THREAD_ERROR;
					handler.sendMessage(msg1);
				}finally{
					// The progress file is deleted and, after a successful download, the completion
					// message sent under a class-wide lock shared by all instances.
					synchronized (WxVoiceMsgViewHelper.class) {
						File file = new File(getFilePath(), name + ".txt");
						file.delete();
						Message msg = Message.obtain();
						msg.what = DWONLOAD_FINISH;
						Bundle b = new Bundle();
						b.putString("name", name);
						msg.setData(b);
						if (done) {
							handler.sendMessage(msg);
						}
					}
				}
			}
		}

}
