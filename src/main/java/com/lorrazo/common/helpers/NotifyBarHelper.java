/*
 * Drives a rotating notice bar inside an activity. It finds the bar view by its ct name and loads
 * notice rows through a CvtDataLoader. It then cycles through the rows on a Handler loop that
 * reposts message 8001 every animInterval milliseconds. Each step shows a row's HINT text and,
 * when the row's AD_IMAGE_URL resource is already cached, an image or a video; an uncached
 * resource is fetched in the background and its row is skipped for now. A tap opens the current
 * row's CLICKURL in the way its TYPE selects, and onPause stops the loop and cancels loading.
 */
package com.lorrazo.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.AppUrlParserIntf;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtWebFileLoader;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.ba.ctact.CvtDataLoader;
import com.lorrazo.common.R;
import com.lorrazo.common.webview.ShowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotifyBarHelper  {
	public static boolean debugMode = false;
	/**
	 * Default data id for pCvtId; the same id also goes into the "more" list URL built on click.
	 */
	public static int noticeCvtId = 16953;
	public NotifyBarClickEvent clickEvent = null;
	public CvtDataLoader noticeCvtHelper = null;
	/**
	 * Row last shown by showNextNotice; clicks act on it, and it stays null until a row is first
	 * shown, so earlier taps do nothing.
	 */
	protected Map<String, String> curShowingNotice = null;
	Activity activity = null;
	protected View notifyBar = null;
	protected boolean isShowing = false;
	public int pCvtId = noticeCvtId;
	public String pNoticeType = "";
	public String layoutName = "layout_notifybar";
	public boolean showMoreBtn = true;
	/**
	 * Milliseconds between rotation steps; it is read each time the Handler posts the next step.
	 */
	public int animInterval = 4000;
	public String clickLogType = "Click_Notice";
	/**
	 * Rows being rotated; code that replaces or indexes the list synchronizes on the list itself.
	 */
	public List<Map<String, String>> noticeList = new ArrayList<Map<String, String>>();
	private TextView messageView = null;
	private Animation pushInAnim = null;
	private View adImageView = null;
	VideoView adVideoView = null;
	/**
	 * Time of the last loadNoticeData call; showNextNotice reloads once more than 70 seconds have
	 * passed.
	 */
	private long lastLoadTime = 0;
	/**
	 * Extra query text appended after the fixed addparam entries, both when loading and in the
	 * "more" URL.
	 */
	public String extraParams = "";
	/**
	 * When set before initUI, the bar is searched only inside this view instead of the whole
	 * activity.
	 */
	public View rootView = null;
	
	public NotifyBarHelper(Activity act) { this.activity = act; }
	/**
	 * Reuses the helper stored as the bar's tag (refreshUI sets it), refreshing it, or else
	 * creates and initializes a new one; returns null without an activity or bar. The lookup
	 * always uses the default bar name, not a custom layoutName.
	 */
	public static NotifyBarHelper initAct(Activity act) {
		if (act==null) return null;
	    View v = CtActEnvHelper.findViewOfCtName(act, "layout_notifybar");
	    if (v==null) return null;
	    Object obj = v.getTag();
	    NotifyBarHelper nb;
	    if (obj!=null && obj instanceof NotifyBarHelper) {
			nb = (NotifyBarHelper) obj;
			nb.refreshUI();
	    } else {
			nb = new NotifyBarHelper(act);
			nb.initUI();
	    }
	    return nb;
	} 
	public void initUI() { 
		if (rootView != null) {
			notifyBar = CtActEnvHelper.findActSubviewOfCtName(activity, rootView, layoutName);
		} else {
		    notifyBar = CtActEnvHelper.findViewOfCtName(activity, layoutName);
		}
	    if (notifyBar==null) return;
		messageView = (TextView)CtActEnvHelper.findSubviewOfCtName(notifyBar, "message_tx");
	    adImageView = CtActEnvHelper.findSubviewOfCtName(notifyBar, "ad_image");
	    adVideoView = (VideoView)CtActEnvHelper.findSubviewOfCtName(notifyBar, "ad_video");
	    // The video listeners are how rotation resumes after a video: rotateNotices skips steps
	    // while one plays, so these schedule the next step 500 ms after playback ends or fails.
	    if (adVideoView!=null) {
	    adVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				if (debugMode) UserApp.LogD("playing ad_video finish.");
				// Removing first leaves exactly one pending 8001 message, so the loop does not run
				// twice.
				if (handler.hasMessages(8001)) handler.removeMessages(8001);
				handler.sendMessageDelayed(Message.obtain(handler, 8001), 500);
			}
	    	});
	    adVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (debugMode) UserApp.LogD("playing ad_video error: " + Integer.toString(what) + "," + Integer.toString(extra));
				if (handler.hasMessages(8001)) handler.removeMessages(8001);
				handler.sendMessageDelayed(Message.obtain(handler, 8001), 500);
				adVideoView.stopPlayback();
				// Returning true marks the error as handled, so VideoView does not show its own
				// error dialog.
				return true;
			}
		});
	    }
	    refreshUI();
	}
	public void onResume() {
		isShowing = true;
		refreshUI();
	}
	/**
	 * Sets the tag only when none is set, so initAct keeps finding the first helper; then starts
	 * the rotation loop and loads notices, from cache when possible.
	 */
	public void refreshUI() {
		if (activity == null) return;
		if (notifyBar==null) return;
		if (notifyBar.getTag()==null) notifyBar.setTag(this);
		notifyBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doNotifyBarClicked(view);
			}
		});
		viewNotice();
		loadNoticeData(false);
	}
	/**
	 * Logs the click and lets clickEvent consume it. Otherwise TYPE "1" hands CLICKURL to the app
	 * URL router, "2" opens it unchanged in ShowWebView, and "3" prefixes the server URL and
	 * appends a tk millisecond timestamp. Any other type prefixes the server URL only when there
	 * is no scheme. A row with an empty CLICKURL is only logged.
	 */
	public void doNotifyBarClicked(View view) {
		if (curShowingNotice!=null) {
			BaseActivityHelper.onEvent(activity, clickLogType, curShowingNotice.get("NAME"), 1);
			if (clickEvent!=null && clickEvent.OnNoticeClick(view, curShowingNotice)) return;
			// Target of the "more" button: a notice-list screen for the same data id, with the
			// loadNoticeData parameters nested inside extraParams=[[...]].
			String srcUrl = 
				"act://cvt/?cv_finish_parent=1&cvtId=" + pCvtId + "&layout=act_comm_notice_list&extraParams=[["+
			    "addparam=P_CITYCODE:" + UserApp.curApp().getCurCityCode() + 
			    "&addparam=P_APPTYPE:" + UserApp.getAppType() + 
			    "&addparam=P_TYPE:" + pNoticeType + 
			    "&addparam=P_DEMOMODE:${GPARAM[DEMO_MODE]}&" + extraParams + 
			    "&NO_CACHE_LOG=1]]&cacheExpireTm=MINUTE";
			String sType = curShowingNotice.get("TYPE");
			String sURL = curShowingNotice.get("CLICKURL");
			if (sURL==null || sURL.length()==0) return;
			if ("1".equals(sType)) {
				AppUrlManager.gotoURL(activity, null, sURL);
			} else if ("2".equals(sType)) {
				Bundle params = new Bundle();
				params.putString("url", sURL);
				params.putString("title", curShowingNotice.get("HINT"));
				params.putString("zoom", "0");
				// The "more" button is added only for types 2 and 3, and only when showMoreBtn is
				// on and pCvtId is positive.
				if (showMoreBtn && pCvtId > 0) {
					params.putString("btn_cap", "更多");
					params.putString("btn_url", srcUrl);
				}
				UserApp.startActivity(activity, ShowWebView.class, false, params);
			} else if ("3".equals(sType)) {
				Bundle params = new Bundle();
				params.putString("url", (UserApp.getServerUrl() + sURL) +
						"&tk=" + Long.toString(System.currentTimeMillis()));
				params.putString("title", curShowingNotice.get("HINT"));
				params.putString("zoom", "0");
				if (showMoreBtn && pCvtId > 0) {
					params.putString("btn_cap", "更多");
					params.putString("btn_url", srcUrl);
				}
				UserApp.startActivity(activity, ShowWebView.class, false, params);
			} else { // any other type: open the url (relative to the server) in a web view
				Bundle params = new Bundle();
				if (!sURL.contains("://")) {
					// Example: "/news/1" loses its leading slash and is appended to the server
					// URL.
					if (sURL.startsWith("/")) sURL = sURL.substring(1);
					sURL = UserApp.getServerUrl() + sURL;
				}
				params.putString("url", sURL);
				params.putString("title", curShowingNotice.get("HINT"));
				params.putString("zoom", "0");
				UserApp.startActivity(activity, ShowWebView.class, false, params);
			}
		}
	}
	public void onPause() {
		isShowing = false;
		if (noticeCvtHelper!=null) noticeCvtHelper.cancelDataLoading();
		stopThread();
	}
	/**
	 * The load time is recorded even when a negative pCvtId disables loading. The loader is
	 * created once, but its parameters are rebuilt on each call, so city, app type and pNoticeType
	 * changes apply. Errors and cancels leave the current list as it is.
	 */
	public void loadNoticeData(boolean reload) {
		lastLoadTime = System.currentTimeMillis();
		if (pCvtId < 0) return;
		if (noticeCvtHelper==null) {
			noticeCvtHelper = new CvtDataLoader();
			noticeCvtHelper.init(activity, pCvtId);
			noticeCvtHelper.showProgress = false;
		}
		noticeCvtHelper.extraParams = 
		    "addparam=P_CITYCODE:" + UserApp.curApp().getCurCityCode() + 
		    "&addparam=P_APPTYPE:" + UserApp.getAppType() + 
		    "&addparam=P_TYPE:" + pNoticeType + 
		    "&addparam=P_DEMOMODE:${GPARAM[DEMO_MODE]}&" + extraParams + 
		    "&NO_CACHE_LOG=1";
		// Cache counts as fresh for 60 s, less than the 70 s reload check in showNextNotice.
		noticeCvtHelper.cacheExpireTm = 60*1000L;
		noticeCvtHelper.needVerifyCode = true;
		if (reload || !noticeCvtHelper.tryLoadFromCache()) {
			noticeCvtHelper.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
				@Override public void afterFetchData() {}
				@Override public void onDataCanceled() {}
				@Override public void onDataError(String errMsg) {} 
				@Override public void onDataLoaded(CtDataLoader loader) {	applyLoadedNotices(); }
			}); 
			// Placeholder text while fetching; applyLoadedNotices clears it.
			if (messageView!=null) messageView.setText("...");
			noticeCvtHelper.loadData();
		} else
			applyLoadedNotices();
	}
	/**
	 * Stops the running loop and replaces noticeList only when the loader returned at least one
	 * row, so an empty result keeps the old rows. It then restarts rotation at once through
	 * viewNotice.
	 */
	final void applyLoadedNotices() { 
		if (messageView!=null) messageView.setText("");
		stopThread();
		synchronized(noticeList) {
			if (pCvtId > 0 && noticeCvtHelper!=null && noticeCvtHelper.getCurrentDataList().size() > 0) {
				noticeList.clear();
				noticeList.addAll(noticeCvtHelper.getCurrentDataListSS());
			}
		}
		viewNotice();
	}
	/**
	 * Lazily builds the push-in text animation (1 s delay, 1 s duration). It posts 8001 only when
	 * no step is pending, so repeated calls do not start a second loop.
	 */
	public void viewNotice() {
		if (pushInAnim==null) {
			pushInAnim = AnimationUtils.loadAnimation(activity, R.anim.comm_push_in_senter);
			pushInAnim.setStartOffset(1000);
			pushInAnim.setDuration(1000);
		}
		if (!handler.hasMessages(8001))
			handler.sendMessage(Message.obtain(handler, 8001));
	}
	/**
	 * Cancels the pending step and any playing video. It also clears the shared download guard
	 * once 30 minutes (1,800,000 ms) have passed since a download started, so a stale guard cannot
	 * block new downloads forever.
	 */
	public void stopThread() {
		if (handler!=null) handler.removeMessages(8001);
		if (adVideoView!=null && adVideoView.isPlaying()) adVideoView.stopPlayback();
		if (System.currentTimeMillis() - lastStartDonwloadTime > 1000L*60L*30L) downloadingResUrl = null; 
	}
	/**
	 * Static, so all helpers share one in-flight resource download; while it is set, no other
	 * uncached image or video is requested.
	 */
	protected static long lastStartDonwloadTime = 0;
	protected static String downloadingResUrl = null;
	
	/**
	 * Shows the row at noticeIndex and returns whether rotation may stop. It returns true when
	 * there is nothing to show (no bar, hidden bar, empty list), which ends the caller's loop. It
	 * returns false when the row's image or video is not cached yet, so the caller tries the next
	 * row.
	 */
	final boolean showNextNotice() {
		if (notifyBar==null || noticeList == null) return true;
		if (notifyBar.getVisibility()!=View.VISIBLE) return true;
		if (System.currentTimeMillis() - lastLoadTime > 70000L) loadNoticeData(false);
		int pos = 0;
		Map<String, String> noti = null;
		synchronized (noticeList) {
			if (noticeList == null || noticeList.size()==0) return true;
			// The list may have shrunk after a reload, so the index wraps to the first row.
			if (noticeIndex > noticeList.size()-1) noticeIndex = 0;
			pos = noticeIndex;
			noti = noticeList.get(pos);
		}
		if (noti==null) return false;
		if (debugMode) UserApp.LogD("switching to next ad: " + noti.get("NAME"));
		String sUrl = noti.get("AD_IMAGE_URL");
		String sType = noti.get("CTYPE");
		if (sUrl!=null && sUrl.length() > 0) {
			if (!sUrl.contains("://")) {
				if (sUrl.startsWith("/")) sUrl = sUrl.substring(1);
				sUrl = UserApp.getServerUrl() + sUrl;
			}
			// An empty, missing or "2" CTYPE means image and "3" means video; any other type, or a
			// missing child view, hides both.
			if (adImageView != null && (sType==null||sType.length()==0||sType.equals("2"))) {
				Drawable dr = CtWebImageLoader.loadImageOfUrlFromCache(sUrl, "ct_image_cache");
				if (dr==null) {
					// For images the guard is cleared only when that URL is later found in the
					// cache, or by the 30-minute timeout in stopThread.
					if (downloadingResUrl==null) {
						downloadingResUrl = sUrl;
						lastStartDonwloadTime = System.currentTimeMillis();
						CtWebImageLoader imgLoader = new CtWebImageLoader();
						imgLoader.loadingMessage = null; //don't show progress dialog for background task
						imgLoader.init(activity, null, sUrl);
						CtWebFileLoader.updateLastDownloadTime();
						if (debugMode) UserApp.LogD("load ad_image failed: just start download - " + noti.get("NAME"));
					} else if (debugMode) UserApp.LogD("load ad_image failed: not ready - " + noti.get("NAME"));
					return false;
				}
				if (downloadingResUrl!=null && downloadingResUrl.equals(sUrl)) downloadingResUrl = null;
				if (debugMode) UserApp.LogD("playing ad_image: " + noti.get("NAME"));
				adImageView.setBackgroundDrawable(dr);
				if (adImageView != null) adImageView.setVisibility(View.VISIBLE);
				if (adVideoView != null) adVideoView.setVisibility(View.GONE);
			} else if (adVideoView != null && sType != null && sType.equals("3")) {
				sUrl = CtActEnvHelper.checkSpecValue(activity, sUrl, null, null);
				String fName = CtWebFileLoader.loadFileOfUrlFromCache(sUrl, "ct_webfile_cache");
				if (fName==null||fName.length()<=0) {
					if (downloadingResUrl==null) {
						CtWebFileLoader.updateLastDownloadTime();
						downloadingResUrl = sUrl;
						lastStartDonwloadTime = System.currentTimeMillis();
						// The file loader runs synchronously (dontUseAsyncTask) on this thread,
						// then clears the guard when it returns.
						new Thread(new Runnable() {
							@Override public void run() {
								String resUrl = downloadingResUrl;
								if (resUrl==null) return;
								CtWebFileLoader fLoader = new CtWebFileLoader();
								fLoader.loadingMessage = null; //don't show progress dialog for background task
								fLoader.dontUseAsyncTask = true;
								fLoader.init(activity, null, resUrl);
								downloadingResUrl = null;
							}
						}).start();
						if (debugMode) UserApp.LogD("load ad_video failed: just start download - " + noti.get("NAME"));
					} else if (debugMode) UserApp.LogD("load ad_video failed: not ready - " + noti.get("NAME"));
					return false;
				}
				if (downloadingResUrl!=null && downloadingResUrl.equals(sUrl)) downloadingResUrl = null;
				if (debugMode) UserApp.LogD("playing ad_video: " + noti.get("NAME") + " " + fName);
				Uri uri;
				// The cache may return either a URI string or a plain path; a path is wrapped as a
				// file URI.
				if (fName.contains("://"))
					uri = Uri.parse(fName);
				else
					uri = Uri.fromFile(new File(fName));
				adVideoView.setVideoURI(uri);
				if (adVideoView != null) adVideoView.setVisibility(View.VISIBLE);
				if (adImageView != null) adImageView.setVisibility(View.GONE);
				adVideoView.start();
			} else {
				if (adImageView != null) adImageView.setVisibility(View.GONE);
				if (adVideoView != null) adVideoView.setVisibility(View.GONE);
			}
		} else {
			if (adImageView != null) adImageView.setVisibility(View.GONE);
			if (adVideoView != null) adVideoView.setVisibility(View.GONE);
		}
		curShowingNotice = noti;
		if (messageView!=null) {
			messageView.setText(curShowingNotice.get("HINT"));
			// A single row is shown without animation, so it does not replay the push-in every
			// interval.
			if (noticeList.size() > 1) {
				messageView.startAnimation(pushInAnim);
				messageView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			}
		}
		return true;
	}
	
	/**
	 * Each 8001 runs one rotation step, swallowing errors so the loop survives, then reposts
	 * itself after animInterval. Only removing 8001 ends the loop. The no-argument Handler runs on
	 * the thread that built the helper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what==8001) {
				try {
					rotateNotices();
				} catch (Throwable e) { e.printStackTrace(); }
				handler.removeMessages(8001);
				handler.sendMessageDelayed(Message.obtain(handler, 8001), animInterval);
			}
			super.handleMessage(msg);
		}
	};

	int noticeIndex = 0;
	/**
	 * Tries at most as many rows as the list holds, advancing noticeIndex after each try and
	 * stopping at the first row shown. Example with three rows and index 1 pointing at an uncached
	 * image: row 1 fails and the index moves to 2. Row 2 is shown, and the index wraps to 0.
	 */
	private void rotateNotices() {
		if (noticeList == null) return;
		if (adVideoView != null && adVideoView.isPlaying()) return;
		int cnt = noticeList.size();
		for (int i = 0; i < cnt; i++) {
			boolean shown = showNextNotice();
			noticeIndex++;
			synchronized (noticeList) {
				if (noticeIndex > noticeList.size()-1) noticeIndex = 0;}
			if (shown) break;
		}
	}
	public static class NotifyBarUrlParser implements AppUrlParserIntf {
		@Override public String getParserName() { return "NotifyBarUrlParser"; }

		@Override public String getSampleUrl() { return "app://init_notify_bar/"; }
		@Override public String getUrlProtocol() { return "app://init_notify_bar/"; }

		@Override public boolean isMyUrl(String srcUrl) {
			if (srcUrl.trim().startsWith("app://init_notify_bar/")) return true;
			return false;
		}

		@Override
		public boolean gotoUrl(Context ctx, String srcUrl) {
			if (!isMyUrl(srcUrl)) return false;
			NotifyBarHelper.initAct((Activity)ctx);
			return true;
		}

		@Override
		public String getDescribe() { return "app://init_notify_bar/"; }

	}
	/**
	 * Return true to consume the tap and skip the default navigation.
	 */
	public interface NotifyBarClickEvent {
		public boolean OnNoticeClick(View v, Map<?, ?> noticeItem);
	}
}
