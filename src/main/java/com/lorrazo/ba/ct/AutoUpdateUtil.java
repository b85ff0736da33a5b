/*
 * Checks the server for a newer app version and takes the user through downloading and installing
 * it. Two flows fill the shared static newVersionInfo map from a server response's UPDATEINFO
 * entry: autoLoginAndCheckNewVersion piggybacks on auto-login, and waitAndCheckAutoUpdateEx runs a
 * dedicated check request. takeTheAutoUpdateEvent lets a page either wait for the login result
 * through a one-shot listener or consume an already stored result. promptDownloadNewVersion takes
 * that map once and persists its MINVER in shared preferences, so a later start can force a check
 * when the running version is below it. Downloads run on a background thread whose DownUtil
 * Handler drives a progress dialog on the main thread, and a declined, cancelled or failed
 * download falls back to checkMinVersionForceUp, which offers a download or exit.
 */
package com.lorrazo.ba.ct;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;

import com.lorrazo.ba.ctact.AppUrlParserIntf;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.login.CtAutoLoginHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class AutoUpdateUtil {
    /**
     * Pending update description from the server; null means nothing is waiting to be shown. The
     * login callback, the check callback and takeTheAutoUpdateEvent all write or read it, and
     * promptDownloadNewVersion clears it, so one response prompts at most once.
     */
    private static Map<String, Object> newVersionInfo;

    /**
     * When true, both download branches hand UPDATEURL to an ACTION_VIEW intent instead of
     * downloading inside the app; this class only reads it.
     */
    public static boolean downLoadByWebView;

    /**
     * Clears any stale result before logging in, so a page that calls takeTheAutoUpdateEvent
     * during the login sees only this login's answer. Error and cancel pass null to fireEvent,
     * which drops a waiting listener without prompting.
     */
    public static void autoLoginAndCheckNewVersion() {
        newVersionInfo = null;
        CtAutoLoginHelper.callAutoLogin(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataError(String msg) {
                fireEvent(null);
            }

            @Override
            public void onDataCanceled() {
                fireEvent(null);
            }

            @Override
            public void onDataLoaded(CtDataLoader dataLoader) {
                // A missing UPDATEINFO means the server reports no update, so the stored minimum
                // version is erased and no longer forces a check the next time
                // takeTheAutoUpdateEvent runs.
                newVersionInfo = TypeUtil.CastToMap_SO(dataLoader.dataMap.get("UPDATEINFO"));
                if (newVersionInfo == null)
                    UserApp.curApp().setSharePrefParamValue("APP_CONFIG.VERSION_CHECK.MINVER", null);
                // The map stays in newVersionInfo as well, so if no listener is registered yet, a
                // later takeTheAutoUpdateEvent still finds and shows it.
                fireEvent(newVersionInfo);
            }

            @Override
            public void afterFetchData() {
            }
        });
    }

    /**
     * Single one-shot listener: set by takeTheAutoUpdateEvent only while auto-login runs and
     * cleared by fireEvent after one delivery; a second registration replaces the first.
     */
    static private AutoUpdateEvent auEvt;

    /**
     * The stored minimum is tested first. For example, with MINVER "2.5" and running version
     * "2.3", 2.3 < 2.5, so a blocking, non-cancellable check starts at once and the login result
     * is not awaited. Otherwise the page either registers for the pending login result or shows a
     * result that has already arrived.
     */
    public static void takeTheAutoUpdateEvent(final Activity activity) {
        String minVer = UserApp.curApp().getSharePrefParamValue("APP_CONFIG.VERSION_CHECK.MINVER", null);
        if (minVer != null) {
            // Versions are compared as the numbers TypeUtil.ObjectToDouble yields, so version
            // strings must order correctly as single numbers for this test to work.
            double dMinVer = TypeUtil.ObjectToDouble(minVer);
            double dVer = TypeUtil.ObjectToDouble(UserApp.getAppSysVer());
            if (dVer < dMinVer) {
                //版本号太旧，直接提示下载
                waitAndCheckAutoUpdateEx(activity, false, true);
                return;
            }
        }
        if (CtAutoLoginHelper.isAutoLoginInProgress()) {
            auEvt = new AutoUpdateEvent() {
                @Override
                public void OnNewVersionFound() {
                    // The login may finish after this page closed or the app exited; in that case
                    // no dialog is attached to the finishing activity.
                    if (UserApp.isAppExited() || activity.isFinishing())
                        return;
                    if (newVersionInfo != null)
                        promptDownloadNewVersion(activity);
                }
            };
        }
        // Re-checked because login may have finished between the two checks: fireEvent would then
        // already have run and never consume this listener, so it is dropped and the stored result
        // is shown directly below. A listener left from an earlier call is also dropped when no
        // login is running.
        if (!CtAutoLoginHelper.isAutoLoginInProgress())
            auEvt = null;
        // Covers a login that completed before this page asked; promptDownloadNewVersion clears
        // the field, so the prompt appears only once.
        if (newVersionInfo != null)
            promptDownloadNewVersion(activity);
    }


    /**
     * 传入主页面的Activity，检测是否有新版本并提示下载
     */

    public static void waitAndCheckAutoUpdate(final Activity activity) {
        // Interactive check: cancellable progress dialog, errors shown as a toast, and an "already
        // latest" message when there is no update.
        waitAndCheckAutoUpdateEx(activity, true, true);
    }

    /**
     * Loads the version-check data view from the main server with a CvDataLoader. showProgress
     * false makes the check silent: errors are ignored and no "already latest" dialog appears;
     * only a found update prompts. progressCancelable chooses between an error toast and the
     * forced retry-or-exit dialog.
     */
    public static void waitAndCheckAutoUpdateEx(final Activity activity, boolean progressCancelable, boolean showProgress) {
        CvDataLoader dl = new CvDataLoader();
        dl.baServerUrl = UserApp.getMainServerUrl();
        dl.init(activity, UserApp.checkNewVersionCvId);
        dl.showProgress = showProgress;
        dl.progressCancelable = progressCancelable;
        dl.loadingTitle = UserApp.getResString("ba_autoupdate_check_new_version", "版本检测");
        dl.loadingMessage = UserApp.getResString("ba_autoupdate_checking_new_version", "正在检测版本更新...");
        // Each value is appended as an addparam NAME:value pair; only the device info is
        // URL-encoded, the other values are inserted as returned.
        dl.extraParams = "&addparam=P_APPTYPE:" + UserApp.getMainAppType() + "&addparam=P_CURVER:" + UserApp.getAppSysVer() +
                "&addparam=P_MARKET:" + UserApp.getChannelName() +
                "&addparam=P_DEVID:" + UserApp.curApp().getDeviceId_2() +
                "&addparam=P_DEVINFO:" + NetUtil.urlEncode(UserApp.curApp().getDeviceInfo());
        dl.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataError(String msg) {
                // Silent checks swallow errors, whatever progressCancelable says.
                if (!showProgress) return;
                if (progressCancelable) {
                    String sMsg = UserApp.getResStringFmt("ba_autoupdate_check_new_version_error_msg", "检测版本出错: %s", msg);
                    UserApp.showToast(activity, sMsg);
                } else {
                    //不可取消检测的话，强制退出
                    String minVer = UserApp.curApp().getSharePrefParamValue("APP_CONFIG.VERSION_CHECK.MINVER", null);
                    String sMsg = UserApp.getResStringFmt("ba_autoupdate_check_new_version_error_but_force_update",
                            "检测版本出错: %s\n\n提示：您目前使用的程序版本太旧，无法继续使用。如果现在不更新则程序将自动退出，您可以在下次启动时再进行更新。\n\n当前版本：%s\n要求最低版本：%s", msg, UserApp.getAppSysVer(), minVer);
                    promptMinVersionForceUpError(activity, sMsg);
                }
            }

            @Override
            public void onDataLoaded(CtDataLoader dataLoader) {
                // A successful load replaces any pending result; a found update is prompted even
                // in a silent check.
                newVersionInfo = TypeUtil.CastToMap_SO(dataLoader.dataMap.get("UPDATEINFO"));
                if (newVersionInfo != null)
                    promptDownloadNewVersion(activity);
                else if (showProgress)
                    promptNoNewVersion(activity);
            }

            @Override
            public void afterFetchData() {
            }

            // Cancelling does nothing here, so no prompt or forced-update dialog follows.
            @Override
            public void onDataCanceled() {
            }
        });
        dl.loadData(1);
    }

    /**
     * Takes the pending map and clears the field before anything else, so re-entry finds nothing.
     * MINVER is saved before the dialog appears, so a user who declines still meets the forced
     * check on the next takeTheAutoUpdateEvent. If VERSIONSTR converts to a positive number below
     * the running version (for example 3.0 against 3.1), the user is told they are up to date.
     * Equal versions still show the download dialog because the test is strict, and a VERSIONSTR
     * that converts to zero never suppresses it.
     */
    private static void promptDownloadNewVersion(final Activity activity) {
        if (newVersionInfo == null) return;
        final Map<String, Object> info = newVersionInfo;
        newVersionInfo = null;
        final String minVer = TypeUtil.ObjectToString(info.get("MINVER"));
        // The value is stored even when empty or null, replacing any earlier minimum.
        UserApp.curApp().setSharePrefParamValue("APP_CONFIG.VERSION_CHECK.MINVER", minVer);
        String curVer = TypeUtil.ObjectToString(info.get("VERSIONSTR"));
        double dCurVer = TypeUtil.ObjectToDouble(curVer);
        double dVer = TypeUtil.ObjectToDouble(UserApp.getAppSysVer());
        if (dCurVer > 0 && dVer > dCurVer) {
            //当前版本高于最新版本
            promptNoNewVersion(activity);
            return;
        }
        String sMsg = UserApp.getResStringFmt("ba_autoupdate_new_version_found_info",
                "当前版本：%s\n最新版本：%s\n\n%s", UserApp.getAppSysVer(), curVer, TypeUtil.ObjectToString(info.get("DESCRIB")));
        AlertDialog.Builder builder = UserApp.createAlertDlgBuilder(activity);
        // Not cancellable, so the user must pick a button. Cancel goes through
        // checkMinVersionForceUp, which returns quietly when the running version already meets
        // MINVER.
        builder.setCancelable(false);
        builder.setTitle(UserApp.getResString("ba_autoupdate_new_version_found_title", "发现新版本"))
                .setMessage(sMsg)
                .setPositiveButton(UserApp.getResString("ba_autoupdate_download_new_version", "下载新版本"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                doStartApkDownload(activity, info);
                            }
                        })
                .setNegativeButton(UserApp.getResString("ba_btn_cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                checkMinVersionForceUp(activity, info);
                            }
                        });
        UserApp.showDialog(builder.create());
    }

    /**
     * On a network NetUtil reports as "wifi" the download starts immediately. Any other type,
     * including null, first shows a mobile-data warning whose positive button runs the same
     * download steps. Both paths check storage, honour downLoadByWebView, show a progress dialog
     * and stream the file on a new thread.
     */
    private static void doStartApkDownload(Activity activity, Map<String, Object> info) {
        String type = NetUtil.checkNetworkType(activity);
        // The type is compared to the exact lowercase string, so only that value skips the
        // warning.
        if ("wifi".equals(type)) {
            //wifi下直接下载
            {
                final DownUtil du = new DownUtil();
                // checkStorage shows its own toast when it fails, so returning here leaves the
                // user with that message and no forced-update dialog.
                if (du.checkStorage(activity) == false)
                    return;
                du.updateUrl = TypeUtil.ObjectToString(info.get("UPDATEURL"));
                if (downLoadByWebView) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(du.updateUrl)));
                    return;
                }
                // The file is named after the app type and the running (old) version, e.g. type X
                // at 2.3 gives "X_2.3.apk"; a file with that name left from an earlier attempt is
                // overwritten because FileOutputStream truncates it.
                du.apkFileName = UserApp.getMainAppType() + "_" + UserApp.getAppSysVer() + ".apk";
                du.context = activity;
                du.progressDialog = UserApp.curApp().createProgressBarDialogEx(activity, "[FOR:AUTO_UPDATE_DOWNLOAD]");
                du.progressDialog.setTitle(UserApp.getResString("ba_autoupdate_downloading_new_version_title", "正在下载"));
                du.progressDialog.setMessage(UserApp.getResString("ba_autoupdate_downloading_new_version_msg", "请稍等..."));
                du.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Cancel button: the forced-update check runs first so an outdated user sees the
                // exit prompt, then the canceled flag stops the read loop, and message 3 hides the
                // dialog and shows a toast.
                du.progressDialog.setButton(UserApp.getResString("ba_autoupdate_downloading_new_version_btn_cancel", "取消下载"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                checkMinVersionForceUp(activity, info);
                                du.canceled = true;
                                Message m = new Message();
                                m.what = 3; // 表示下载被取消
                                du.handler.sendMessage(m);
                            }
                        });
                du.canceled = false;
                du.progressDialog.setCancelable(true);
                // The back key sets the same flag and message but does not run
                // checkMinVersionForceUp; returning false leaves the dialog's normal back handling
                // in place, and the dialog was made cancellable just above.
                du.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            du.canceled = true;
                            du.sendMsg(3); // 表示下载被取消
                        }
                        return false;
                    }
                });
                UserApp.showDialog(du.progressDialog);
                // The thread writes contentLength and downloadedBytes, and the Handler reads them
                // on the main thread when each message is processed.
                du.thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            HttpURLConnection httpConnection = null;
                            {
                                Map<String, Object> captureParamMap = new HashMap<String, Object>();
                                // The returned object is used as an open HttpURLConnection; a null
                                // result is thrown as IOException so it takes the same error path
                                // as a network failure.
                                captureParamMap.put("RESPONSE.NEED_HTTP_CONN", "1");
                                httpConnection = (HttpURLConnection) NetUtil.getUrlDataEx(du.updateUrl, null, captureParamMap, UserApp.curApp(), true);
                                if (httpConnection == null)
                                    throw new IOException("down failed via HttpURLConnection is null for " + du.updateUrl);
                            }
                            // Used for the progress maximum in KB: 5,000,000 bytes gives
                            // setMax(4882). An unknown length reported as -1 gives -1 / 1024 = 0
                            // with integer division.
                            du.contentLength = httpConnection.getContentLength();
                            InputStream is = httpConnection.getInputStream();
                            if (is != null) {
                                FileOutputStream os = null;
                                // External storage is checked again because it can be unmounted
                                // after checkStorage. If it is, the dialog is cancelled and the
                                // thread ends without sending a message, so no error toast
                                // appears.
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    // The download folder sits under the app temp path. mkdir
                                    // creates only this last level, so the temp path itself must
                                    // already exist.
                                    du.apkFile = new File(UserApp.getAppTempFilePath()
                                            + File.separator + du.tempDirName);
                                    if (! du.apkFile.exists()) 
                                    	du.apkFile.mkdir();
                                    du.apkFile = new File(UserApp.getAppTempFilePath()
                                            + File.separator + du.tempDirName, du.apkFileName);
                                    if (! du.apkFile.exists())
                                    	du.apkFile.createNewFile();
                                    os = new FileOutputStream(du.apkFile);
                                } else {
                                    du.progressDialog.cancel();
                                    return;
                                }
                                du.downloadedBytes = 0;
                                du.sendMsg(0);
                                // Each read takes at most 1024 bytes and posts one progress
                                // message, so a file of n bytes posts at least n / 1024 updates.
                                byte buffer[] = new byte[1024];
                                int readsize = 0;
                                // The flag is tested before each read, so a cancel takes effect
                                // once the current read returns; the partial file stays on disk.
                                while (!du.canceled && (readsize = is.read(buffer)) != -1) {
                                    os.write(buffer, 0, readsize);
                                    du.downloadedBytes += readsize;
                                    du.sendMsg(1);// 通知目前已经下载完成的数据长度
                                }
                                os.flush();
                                os.close();
                                // Install runs only when the stream reached its end without a
                                // cancel. The AUTO_UPDATE_APK_INSTALL custom command may take
                                // over: a "[CANCELED]" result suppresses the default installer,
                                // and any other result, null included, launches it.
                                if (!du.canceled) {
                                    // 下载完成通知安装
                                    du.sendMsg(2);
                                    if (du.progressDialog != null && du.progressDialog.isShowing())
                                        UserApp.hideDialog(du.progressDialog);
                                    String ret = UserApp.curApp().callCustCmd(activity, "AUTO_UPDATE_APK_INSTALL", du.apkFile.getAbsolutePath(), null);
                                    if (ret == null || !"[CANCELED]".equals(ret)) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // The intent is started from the application object rather
                                        // than an activity, which Android allows only with
                                        // FLAG_ACTIVITY_NEW_TASK.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setDataAndType(Uri.fromFile(du.apkFile),
                                                "application/vnd.android.package-archive");
                                        UserApp.curApp().startActivity(intent);
                                    }
                                }
                                is.close();
                            } else {
                                du.progressDialog.cancel();
                            }
                        } catch (Exception e) {
                            // Any failure, including the null connection above, posts message 4 to
                            // hide the dialog and toast. The forced-update check is then posted to
                            // the UI thread because it builds a dialog.
                            e.printStackTrace();
                            Log.d("DownUtil", e.getMessage());
                            du.sendMsg(4); // 表示下载出错
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    checkMinVersionForceUp(activity, info);
                                }
                            });
                        } finally {
                            if (du.thread != null && du.thread != Thread.currentThread()) {
                                try {
                                    du.thread.join();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                };
                du.thread.start();
                return;
            }
        }
        // Reached on any non-wifi network: a non-cancellable warning that the download will use
        // mobile data.
        AlertDialog.Builder builder = UserApp.createAlertDlgBuilder(activity);
        builder.setCancelable(false);
        builder.setTitle(UserApp.getResString("ba_autoupdate_download_new_version", "下载新版本"))
                .setMessage(UserApp.getResString("ba_autoupdate_confirm_download_new_version_without_wifi", "警告：在手机数据网络下下载新版本将消耗手机数据流量，建议切换到WIFI网络进行下载。继续在手机数据网络下下载将会产生流量费用，是否仍要继续下载？"))
                .setPositiveButton(UserApp.getResString("ba_autoupdate_continue_download_without_wifi", "继续下载"),
                        new DialogInterface.OnClickListener() {
                            // Repeats the wifi branch step for step, so a change to one download
                            // path needs the same change in the other.
                            public void onClick(DialogInterface dialog, int which) {
                                {
                                    final DownUtil du = new DownUtil();
                                    if (du.checkStorage(activity) == false)
                                        return;
                                    du.updateUrl = TypeUtil.ObjectToString(info.get("UPDATEURL"));
                                    if (downLoadByWebView) {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(du.updateUrl)));
                                        return;
                                    }
                                    du.apkFileName = UserApp.getMainAppType() + "_" + UserApp.getAppSysVer() + ".apk";
                                    du.context = activity;
                                    du.progressDialog = UserApp.curApp().createProgressBarDialogEx(activity, "[FOR:AUTO_UPDATE_DOWNLOAD]");
                                    du.progressDialog.setTitle(UserApp.getResString("ba_autoupdate_downloading_new_version_title", "正在下载"));
                                    du.progressDialog.setMessage(UserApp.getResString("ba_autoupdate_downloading_new_version_msg", "请稍等..."));
                                    du.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    du.progressDialog.setButton(UserApp.getResString("ba_autoupdate_downloading_new_version_btn_cancel", "取消下载"),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int i) {
                                                    checkMinVersionForceUp(activity, info);
                                                    du.canceled = true;
                                                    Message m = new Message();
                                                    m.what = 3; // 表示下载被取消
                                                    du.handler.sendMessage(m);
                                                }
                                            });
                                    du.canceled = false;
                                    du.progressDialog.setCancelable(true);
                                    du.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                du.canceled = true;
                                                du.sendMsg(3); // 表示下载被取消
                                            }
                                            return false;
                                        }
                                    });
                                    UserApp.showDialog(du.progressDialog);
                                    du.thread = new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                HttpURLConnection httpConnection = null;
                                                {
                                                    Map<String, Object> captureParamMap = new HashMap<String, Object>();
                                                    captureParamMap.put("RESPONSE.NEED_HTTP_CONN", "1");
                                                    httpConnection = (HttpURLConnection) NetUtil.getUrlDataEx(du.updateUrl, null, captureParamMap, UserApp.curApp(), true);
                                                    if (httpConnection == null)
                                                        throw new IOException("down failed via HttpURLConnection is null for " + du.updateUrl);
                                                }
                                                du.contentLength = httpConnection.getContentLength();
                                                InputStream is = httpConnection.getInputStream();
                                                if (is != null) {
                                                    FileOutputStream os = null;
                                                    if (Environment.getExternalStorageState().equals(
                                                            Environment.MEDIA_MOUNTED)) {
                                                        du.apkFile = new File(UserApp.getAppTempFilePath()
                                                                + File.separator + du.tempDirName);
                                                        if (!du.apkFile.exists())
                                                            du.apkFile.mkdir();
                                                        du.apkFile = new File(UserApp.getAppTempFilePath()
                                                                + File.separator + du.tempDirName, du.apkFileName);
                                                        if (!du.apkFile.exists())
                                                            du.apkFile.createNewFile();
                                                        os = new FileOutputStream(du.apkFile);
                                                    } else {
                                                        du.progressDialog.cancel();
                                                        return;
                                                    }
                                                    du.downloadedBytes = 0;
                                                    du.sendMsg(0);
                                                    byte buffer[] = new byte[1024];
                                                    int readsize = 0;
                                                    while (!du.canceled && (readsize = is.read(buffer)) != -1) {
                                                        os.write(buffer, 0, readsize);
                                                        du.downloadedBytes += readsize;
                                                        du.sendMsg(1);// 通知目前已经下载完成的数据长度
                                                    }
                                                    os.flush();
                                                    os.close();
                                                    if (!du.canceled) {
                                                        // 下载完成通知安装
                                                        du.sendMsg(2);
                                                        if (du.progressDialog != null && du.progressDialog.isShowing())
                                                            UserApp.hideDialog(du.progressDialog);
                                                        String ret = UserApp.curApp().callCustCmd(activity, "AUTO_UPDATE_APK_INSTALL", du.apkFile.getAbsolutePath(), null);
                                                        if (ret == null || !"[CANCELED]".equals(ret)) {
                                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            intent.setDataAndType(Uri.fromFile(du.apkFile),
                                                                    "application/vnd.android.package-archive");
                                                            UserApp.curApp().startActivity(intent);
                                                        }
                                                    }
                                                    is.close();
                                                } else {
                                                    du.progressDialog.cancel();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.d("DownUtil", e.getMessage());
                                                du.sendMsg(4); // 表示下载出错
                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        checkMinVersionForceUp(activity, info);
                                                    }
                                                });
                                            } finally {
                                                if (du.thread != null && du.thread != Thread.currentThread()) {
                                                    try {
                                                        du.thread.join();
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    };
                                    du.thread.start();
                                    return;
                                }
                            }
                        })
                .setNegativeButton(UserApp.getResString("ba_btn_cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                checkMinVersionForceUp(activity, info);
                            }
                        });
        UserApp.showDialog(builder.create());
    }
    /**
     * Does nothing when MINVER is missing or empty, or when the running version meets it. For
     * example, with MINVER 2.0, running 1.8 shows the dialog and running 2.0 returns. The dialog
     * cannot be dismissed: download loops back into doStartApkDownload, and exit finishes the
     * given activity.
     */
    static void checkMinVersionForceUp(final Activity activity, Map<String, Object> info) {
        String minVer = TypeUtil.ObjectToString(info.get("MINVER"));
        if (minVer == null || minVer.length() == 0)
            return;
        double dMinVer = TypeUtil.ObjectToDouble(minVer);
        double dVer = TypeUtil.ObjectToDouble(UserApp.getAppSysVer());
        if (dVer >= dMinVer) return;
        String curVer = TypeUtil.ObjectToString(info.get("VERSIONSTR"));
        String sMsg = UserApp.getResStringFmt("ba_autoupdate_app_version_too_old_tip",
                "提示：您目前使用的程序版本太旧，无法继续使用。如果现在不更新则程序将自动退出，您可以在下次启动时再进行更新。\n\n当前版本：%s\n要求最低版本：%s\n最新版本：%s\n\n%s", UserApp.getAppSysVer(), minVer, curVer, TypeUtil.ObjectToString(info.get("DESCRIB")));
        AlertDialog.Builder builder = UserApp.createAlertDlgBuilder(activity);
        builder.setTitle(UserApp.getResString("ba_autoupdate_check_new_version", "版本检测"))
                .setMessage(sMsg)
                .setCancelable(false)
                .setPositiveButton(UserApp.getResString("ba_autoupdate_download_new_version", "下载新版本"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                doStartApkDownload(activity, info);
                            }
                        })
                .setNegativeButton(UserApp.getResString("ba_autoupdate_check_new_version_error_btn_exit_app", "退出程序"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // Only the activity passed in is finished; other activities in the
                                // task are untouched.
                                activity.finish();
                            }
                        });
        UserApp.showDialog(builder.create());
    }

    /**
     * Plain dismissible notice showing the running version; it also appears after a server reply
     * whose VERSIONSTR is lower than the running one.
     */
    private static void promptNoNewVersion(Context context) {
        AlertDialog.Builder builder = UserApp.createAlertDlgBuilder(context);
        builder.setTitle(UserApp.getResString("ba_autoupdate_check_new_version", "版本检测"))
                .setMessage(UserApp.getResStringFmt("ba_autoupdate_is_already_latest_version", "已经是最新版本(%s)，无需更新！", UserApp.getAppSysVer()))
                .setPositiveButton(UserApp.getResString("ba_btn_ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UserApp.hideDialog(dialog);
                    }
                });
        UserApp.showDialog(builder.create());
    }

    /**
     * Retry reruns the check with showProgress true and progressCancelable false, so each new
     * failure returns here. The user is held in this loop until a check succeeds or they choose
     * exit.
     */
    private static void promptMinVersionForceUpError(final Activity activity, String errMsg) {
        AlertDialog.Builder builder = UserApp.createAlertDlgBuilder(activity);
        builder.setTitle(UserApp.getResString("ba_autoupdate_check_new_version_error_title", "版本检测出错"))
                .setMessage(errMsg)
                .setCancelable(false)
                .setPositiveButton(UserApp.getResString("ba_autoupdate_check_new_version_error_btn_try_again", "再试一次"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        waitAndCheckAutoUpdateEx(activity, false, true);
                    }
                })
                .setNegativeButton(UserApp.getResString("ba_autoupdate_check_new_version_error_btn_exit_app", "退出程序"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        activity.finish();
                    }
                });
        UserApp.showDialog(builder.create());
    }

    /**
     * The parameter shadows the static field. The listener is cleared after any result, so it runs
     * at most once per registration and never for a null result.
     */
    private static void fireEvent(Map<String, Object> newVersionInfo) {
        if (auEvt != null) {
            if (newVersionInfo != null) {
                auEvt.OnNewVersionFound();
            }
            auEvt = null;
        }
    }

    /**
     * One-shot callback registered by takeTheAutoUpdateEvent and invoked only by fireEvent.
     */
    private interface AutoUpdateEvent {
        public void OnNewVersionFound();
    }

    /**
     * Holds the state of one download, shared between the download thread, which fills the byte
     * counters and file, and the Handler, which updates the dialog. A new instance is made per
     * download, so the canceled flag never carries over.
     */
    static class DownUtil {

        String apkFileName;// App名字
        String tempDirName = "netted_download";// 下载的App暂时存放的folder名字
        int contentLength; // 整个App总大小
        int downloadedBytes; // 已经下载的数据大小
        public Thread thread;// 下载线程
        File apkFile;// 下载的App安装包
        private Context context;
        String updateUrl;
        ProgressDialog progressDialog;
        boolean canceled = false;
        /**
         * Built without a Looper argument, so it runs on the looper of the thread that creates the
         * DownUtil; both creation sites are dialog click handlers on the main thread. Message
         * codes: 0 sets the maximum, 1 the progress, 2 is done, 3 cancelled, 4 failed.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // 设置进度条最大值
                        progressDialog
                                .setMax(contentLength / 1024);
                        break;
                    case 1:
                        // 通知进度条更新
                        progressDialog
                                .setProgress(downloadedBytes / 1024);
                        break;
                    case 2:
                        // 下载完成，关闭进度框
                        UserApp.hideDialog(progressDialog);
                        break;
                    case 3: //下载被取消
                        try {
                            // A cancel can arrive after the dialog was already hidden or dismissed
                            // by its own button, so the showing check and catch keep the toast
                            // below from being skipped.
                            if (progressDialog != null && progressDialog.isShowing())
                                UserApp.hideDialog(progressDialog);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        UserApp.showToast(context, UserApp.getResString("ba_autoupdate_downloading_new_version_canceled", "下载被取消，请及时更新最新版本！"));
                        break;
                    case 4: //下载出错
                        if (progressDialog != null && progressDialog.isShowing())
                            UserApp.hideDialog(progressDialog);
                        UserApp.showToast(context, UserApp.getResString("ba_autoupdate_downloading_new_version_failed", "下载失败，请检查网络后重试！"));
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Passes only when external storage is mounted and more than 32 MiB (32 × 1024 × 1024 =
         * 33554432 bytes) is free; exactly 32 MiB fails because the test is "<=". On failure it
         * shows a toast and returns false.
         */
        public static boolean checkStorage(Context context) {
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                UserApp.showToast(context, UserApp.getResString("ba_autoupdate_sdcard_not_found","SD卡不可用，检查是否存在SD卡。或者检查USB连接方式是否为磁盘驱动器方式。"));
                return false;
            }
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Both values are held as long before multiplying, so a large volume's byte count does
            // not overflow int.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            long availableMemorys = blockSize * availableBlocks;
            Log.e("手机可用空间", availableMemorys + "");
            if (availableMemorys <= 33554432) {// 如果空间不足32M
                UserApp.showToast(context, UserApp.getResString("ba_autoupdate_insufficient_disk_space", "存贮空间不足，请卸载一些应用释放存贮空间！"));
                return false;
            }
            return true;
        }

        /**
         * Posts a fresh message to the Handler; it is processed later on the Handler's thread, so
         * it reads the byte counters as they stand then, not when sent.
         */
        public void sendMsg(int what) {
            Message msg = new Message();
            msg.what = what;
            handler.sendMessage(msg);
        }
    }

    public static class AutoUpdateUrlParser implements AppUrlParserIntf {
        @Override
        public boolean isMyUrl(String url) {
            // The URL is trimmed for matching; a null URL throws NullPointerException.
            if (url.trim().startsWith("app://auto_login/"))
                return true;
            if (url.trim().startsWith("app://check_new_version/"))
                return true;
            if (url.trim().startsWith("cmd://check_new_version/"))
                return true;
            return false;
        }

        @Override
        public boolean gotoUrl(Context context, String url) {
            if (!isMyUrl(url))
                return false;
            if (url.startsWith("app://auto_login/")) {
                autoLoginAndCheckNewVersion();
            } else if (url.startsWith("app://check_new_version/")) {
                // The context is cast to Activity, so a non-Activity context throws
                // ClassCastException.
                waitAndCheckAutoUpdate((Activity) context);
            } else if (url.startsWith("cmd://check_new_version/")) {
                waitAndCheckAutoUpdate((Activity) context);
            }
            return true;
        }

        @Override
        public String getDescribe() {
            return "自动登录检查新版本URL";
        }

        /**
         * Only the auto_login prefix is reported here and in getSampleUrl, although isMyUrl
         * accepts three prefixes.
         */
        @Override
        public String getUrlProtocol() {
            return "app://auto_login/";
        }

        @Override
        public String getSampleUrl() {
            return "app://auto_login/";
        }

        @Override
        public String getParserName() {
            return "AutoUpdateUrlParser";
        }
    }
}
