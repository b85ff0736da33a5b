/*
 * Downloads one voice file on its own thread into the app's record folder and then plays it. run
 * resolves the local file, streams the HTTP body into it, and on any failure deletes it, shows a
 * toast and skips playback.
 */
package com.lorrazo.hkhd_common;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.hkhd_common.utils.SoundPlayerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 语音下载线程：把录音从服务器下载到本地后播放。
 */
public class VoiceDownloadThread extends Thread {
    private String savePath;
    private String url;
    private View iconView;
    private ProgressBar playingPb;

    /**
     * The file is kept under its name from savePath in the app's record folder (where recordings
     * are kept), whatever folder savePath names; iconView and playingPb, when given, show the
     * playing state as in SoundPlayerUtil.
     */
    public VoiceDownloadThread(String savePath, String url, View iconView, ProgressBar playingPb) {
        this.savePath = savePath;
        this.url = url;
        this.iconView = iconView;
        this.playingPb = playingPb;
    }

    /**
     * The local file the voice is saved to; null when savePath names no file.
     */
    public File getLocalFile() {
        // Only the last path part is kept: "a/b/v1.amr" gives "v1.amr", and an empty name, "." or
        // ".." gives null.
        String name = savePath == null ? "" : new File(savePath).getName();
        if (name.length() == 0 || name.equals("..") || name.equals("."))
            return null;
        return new File(UserApp.getAppTempFilePath() + "/.record/", name);
    }

    @Override
    public void run() {
        final File file = getLocalFile();
        if (file == null) {
            UserApp.LogD("voice download: no file name in " + savePath);
            return;
        }
        HttpURLConnection conn = null;
        try {
            // Creates the record folder on first use; the result is not checked, so a failure
            // surfaces when the file is opened.
            file.getParentFile().mkdirs();
            Map<String, Object> urlOptions = new HashMap<String, Object>();
            urlOptions.put("RESPONSE.NEED_HTTP_CONN", "1");
            conn = (HttpURLConnection) NetUtil.getUrlDataEx(url, null, urlOptions, UserApp.curApp(), true);
            // A null connection and any status but 200 both go to the failure path below.
            if (conn == null || conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new java.io.IOException("voice download failed: " + url);
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1)
                    fos.write(buffer, 0, len);
            } finally {
                // Both streams close even when a read or write fails.
                fos.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written file; the finally block below still disconnects before this
            // return takes effect.
            file.delete();
            UserApp.showToast("语音下载失败");
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
                NetUtil.removeAutoReleaseNetObj(conn);
            }
        }
        // Playback and its views are handled on the main looper, not on this download thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Whatever is playing is paused first.
                    SoundPlayerUtil.pausePlay();
                    SoundPlayerUtil.startPlay(null, file.getAbsolutePath(), iconView, playingPb);
                } catch (Exception e) {
                    e.printStackTrace();
                    UserApp.showToast("语音播放失败");
                }
            }
        });
    }
}
