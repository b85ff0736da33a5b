/*
 * Downloads a file from a URL into a fixed folder on external storage and opens it with a matching
 * app, or opens it at once when a file of that name is already there. checkInfo is the entry
 * point: it either opens the existing file or shows a cancellable progress dialog and starts a
 * background thread. That thread streams the response to disk and reports progress, completion and
 * failures as messages to mHandler, which updates the dialog and shows toasts on the handler's
 * thread. The cancel button and the thread share interceptFlag, and the thread and handler share
 * progress, showSize and info.
 */
package com.lorrazo.hkhd_common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.common.ui.TextProgressBar;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class DownLoadFileManager {

    private String updateMsg = "下载该文件？";
    private Dialog noticeDialog;
    private Dialog downloadDialog; 

    private int progress;

    private TextProgressBar mProgress;


    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_ERROR = 3;
    private static final int FILENOTFOUND = 5;
    private static final int DOWN_INFO = 4;

    private Thread downLoadThread; 
    /**
     * Set by the dialog's cancel button; the download loop checks it after each written chunk,
     * then stops and deletes the partial file.
     */
    private boolean interceptFlag = false; 
    private Context mContext;
    private String downLoadFileName, downLoadFileType;
    private String saveFileName = "";
    /**
     * Every target path is checked against this folder before writing, and the success toast names
     * it.
     */
    private static final String savePath = Environment.getExternalStorageDirectory().getPath() + "/WSFile/";

    private String downLoadUrl = "";

    /**
     * The target path is savePath plus the given name, so a name containing .. can resolve
     * elsewhere; the download thread rejects such paths. When completeUrl is false the given URL
     * is appended to UserApp.getBaServerUrl_ne().
     */
    public DownLoadFileManager(Context context, String downLoadUrl, String downLoadFileName, String downLoadFileType, boolean completeUrl) {
        mContext = context;
        this.downLoadFileName = downLoadFileName;
        this.downLoadFileType = downLoadFileType;
        saveFileName = savePath + this.downLoadFileName;
        if (completeUrl) this.downLoadUrl = downLoadUrl;
        else this.downLoadUrl = UserApp.getBaServerUrl_ne() + downLoadUrl;
    }

    public void checkInfo() {
        showNoticeDialog();
    }

    private void showNoticeDialog() {
        File file = new File(saveFileName);
        // An existing file of that name is reused as is, without contacting the server.
        if (file.exists()) {
            openFile();
        } else showDownloadDialog();
    }

    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("文件下载中.....");
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.progress_updatesoft, null);
        mProgress = (TextProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                interceptFlag = true;
            }
        });
        downloadDialog = builder.create();
        downloadDialog.show();
        // The thread starts only after the dialog is inflated, so mProgress is already set when
        // the first progress message arrives.
        downloadFile();
    }

    /**
     * Created during construction with no explicit Looper, so it binds to the constructing
     * thread's Looper; dialog and toast updates from the download thread go through it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    // showSize is set when the server sent no length, so the bar is shown full and
                    // labelled with a size instead of a percentage.
                    if (showSize) {
                        mProgress.setText("已下载" + progress / 1024 + "K");
                        mProgress.setProgress(100);
                        mProgress.invalidate();
                    } else {
                        mProgress.setText(progress);
                        mProgress.setProgress(progress);
                    }
                    break;
                case DOWN_OVER:
                    if (downloadDialog != null) downloadDialog.dismiss();
                    UserApp.showToast("文件已保存在" + savePath);
                    openFile();
                    break;
                case FILENOTFOUND:
                    UserApp.showToast("文件不存在,可能已被删除");
                    break;
                case DOWN_ERROR:
                    UserApp.showToast("对不起，文件下载失败");
                    break;
                case DOWN_INFO:
                    UserApp.showToast(info);
                    break;
            }
        }
    };
    String info = "";

    private void downloadFile() {
        downLoadThread = new Thread(downloadRunnable);
        downLoadThread.start();
    }

    private boolean showSize = false;
    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            // Canonical paths are compared, so a name like ../x.pdf that resolves outside savePath
            // is reported as a download failure before any network access.
            if (!isInsideSavePath(new File(saveFileName))) {
                downloadDialog.dismiss();
                mHandler.sendEmptyMessage(DOWN_ERROR);
                return;
            }
            try {
                int length;
                InputStream is;
                File file;
                FileOutputStream fos;
                UserApp.LogD("url download file: " + downLoadUrl);
                Map<String, Object> urlOptions = new HashMap<String, Object>();
                urlOptions.put("RESPONSE.NEED_HTTP_CONN", "1");
                // The option asks NetUtil for the raw HttpURLConnection; a null result becomes
                // CtRuntimeException and is reported as a missing file.
                conn = (HttpURLConnection) NetUtil.getUrlDataEx(downLoadUrl, null, urlOptions, UserApp.curApp(), true);
                if (conn == null) throw new CtRuntimeException("下载文件内容失败");
                length = conn.getContentLength();
                is = conn.getInputStream();
                // getContentLength returns -1 when the server sends no length; the download still
                // continues after the notice.
                if (length < 0) {
                    showSize = true;
                    info = "服务器未返回文件大小，但能继续下载，请耐心等待...";
                    mHandler.sendEmptyMessage(DOWN_INFO);
                }
                file = new File(UserApp.getAppTempFilePath() + "/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // If the temp folder cannot be written, the message is shown and the thread
                // returns without creating the target file; finally still disconnects.
                if (!file.canWrite()) {
                    info = "存储卡不可写,请检查存储卡权限!\r\n" + UserApp.getAppTempFilePath() + "/";
                    mHandler.sendEmptyMessage(DOWN_INFO);
                    return;
                }

                File xFile = new File(savePath);
                if (!xFile.exists()) {
                    xFile.mkdirs();
                }

                fos = new FileOutputStream(new File(saveFileName));
                byte[] buffer = new byte[1024];
                int count = 0;
                int len = 0;
                while (true) {
                    try {
                        // An EOFException is handled like end of stream by setting len to 0.
                        len = is.read(buffer);
                    } catch (EOFException e) {
                        e.printStackTrace();
                        len = 0;
                    }
                    count += len;
                    // Percentage of the announced length: 51200 bytes of 204800 gives 0.25 * 100 =
                    // 25.
                    progress = (int) (((float) count / length) * 100);
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // A non-positive read ends the download as complete; a positive read loops
                    // again only while the cancel flag is clear.
                    if (len <= 0) {
                        mHandler.sendEmptyMessage(DOWN_OVER);
                    } else {
                        fos.write(buffer, 0, len);
                        if (!interceptFlag) {
                            continue;
                        }
                    }
                    fos.close();
                    is.close();
                    // After a cancel the partly written file is removed so it is not opened later.
                    if (len > 0) {
                        new File(saveFileName).delete();
                    }
                    break;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                downloadDialog.dismiss();
                mHandler.sendEmptyMessage(DOWN_ERROR);
            } catch (IOException e) {
                e.printStackTrace();
                downloadDialog.dismiss();
                mHandler.sendEmptyMessage(DOWN_ERROR);
                File file = new File(saveFileName);
                if (file.exists()) {
                    file.delete();
                }
            } catch (CtRuntimeException e) {
                e.printStackTrace();
                downloadDialog.dismiss();
                mHandler.sendEmptyMessage(FILENOTFOUND);
            } finally {
                // The connection is released on every path, including the early returns.
                if (conn != null) {
                    conn.disconnect();
                    NetUtil.removeAutoReleaseNetObj(conn);
                }
            }
        }
    };

    private static boolean isInsideSavePath(File target) {
        try {
            // The trailing separator stops a sibling folder whose name only begins with WSFile
            // from matching; if canonicalisation throws, the path is rejected.
            String base = new File(savePath).getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void openFile() {
        android.content.Intent intent = FileIntentUtil.openFile(saveFileName);
        // resolveActivity returns null when no installed activity handles the intent, in which
        // case startActivity would throw, so a toast is shown instead.
        if (mContext.getPackageManager().resolveActivity(intent, 0) == null) {
            UserApp.showToast("没有相应的应用打开该文件");
        } else {
            mContext.startActivity(intent);
        }
    }
}
