/*
 * Hosts a web page in CommonWebViewFragment and serves the page's native calls. onCtCallNative
 * receives a command, an option and positional params, starts the matching native work (resource
 * picking, photo capture or gallery choice with upload, voice recording and playback, header
 * menus, date picking, closing), and reports results by loading javascript: URLs that call
 * ct_on_native_callback. The fields map and params hold the option and params of the latest call,
 * and later callbacks from onActivityResult, uploads and deletes read them, so each result carries
 * the values of whichever call came last. picList keeps the attached images in order, and
 * uploadcount counts finished image uploads against it. Back navigation goes to the page first
 * through go_back_clicked, and the activity closes only after the page answers.
 */
package com.lorrazo.hkhd_common.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorrazo.app_common.selectlist.SelectMediaActivity;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.ba.ctact.CtWebUploader;
import com.lorrazo.chatvoice.SoundRecorderUtils;
import com.lorrazo.chatvoice.VoiceInfo;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.hkhd_common.R;
import com.lorrazo.hkhd_common.VoiceDownloadThread;
import com.lorrazo.hkhd_common.utils.BitmapUtils;
import com.lorrazo.hkhd_common.utils.SoundPlayerUtil;
import com.lorrazo.hkhd_common.widget.DateTimePickerDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the fragment's listener in init, so page-finished events and native bridge
 * calls from the fragment arrive here.
 */
public class CommonWebViewActivity extends CtFragmentActivity implements CommonWebViewFragment.WebViewFragmentListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They must
     * stay distinct from each other.
     */
    public static final int ZIYUAN_RES_SELECT = 10001;
    public static final int PHOTO_REQUEST_TAKEPHOTO = 10002;// 拍照
    public static final int PHOTO_REQUEST_GALLERY = 10003;// 从相册中选择
    /**
     * Full path the camera writes to. The camera hands back no path, so onActivityResult reads
     * this field. It is saved in onSaveInstanceState because the result can arrive in a recreated
     * instance.
     */
    public String tempFileName;
    private String refreshCode = "";
    private TextView middle_title;
    private CommonWebViewFragment webViewFragment;
    private int curRefreshCount =0;
    private TextView menu,menu2;
    /**
     * Holds "cmd" and "opt" from the latest onCtCallNative call. The voice and upload callbacks
     * read "opt" from here to tag their reports to the page.
     */
    private Map<String,Object> map = new HashMap<>();
    private boolean isloadMenu =true;
    /**
     * Attached images in display order. Each entry holds "path" and "fileName", and gets "orderno"
     * once an upload batch finishes. An entry's index is the id that deleteUploadFileEx uses.
     */
    private List<Map<String,Object>> picList = new ArrayList<>();

    /**
     * Restores the pending camera path before setting up the UI. urlEvt is already set by its
     * field initializer when createCtTagUI receives it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            tempFileName = savedInstanceState.getString("tempFileName");
        }
        setContentView(R.layout.act_common_webview);
        CtActEnvHelper.createCtTagUI(this,null,urlEvt);
        init();
        initvoicePop();
    }

    protected void init(){
        // Requires launch extras: this line reads their key set, and the same Bundle becomes the
        // fragment's arguments below.
        Log.i("intent",getIntent().getExtras().keySet().toString());
        middle_title = (TextView) findViewById(R.id.middle_title);
        menu = (TextView) findViewById(R.id.menu);
        menu2 = (TextView) findViewById(R.id.menu2);
        menu.setText("");
        String title = getIntent().getStringExtra("title");
        if(title != null){
            CtActEnvHelper.setViewValue(this, "middle_title",title);
        }
        if(webViewFragment == null || findCtFragmentByTag("frg_webview") == null){
            webViewFragment = new CommonWebViewFragment();
            Bundle bas = getIntent().getExtras();
            webViewFragment.setArguments(bas);
            webViewFragment.setWebViewListener(this);
            replaceCtFragment(R.id.layout_frg, webViewFragment, "frg_webview");
            webViewFragment.urlEvt = urlEvt;
        }
        refreshCode = "UID=" + UserApp.curApp().getUserUniIdStr() + "&COUNT=" + UserApp.curApp().getDataUpdateCount("com.lorrazo.wsoa_common.refreshdata.ACTION_DATA_REFRESH");
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tempFileName", tempFileName);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Pauses playback so a voice clip does not keep playing while the page is hidden.
        SoundPlayerUtil.pausePlay();
    }

    @Override
    protected void onDestroy() {
        // A recording left running by voice_record_start is stopped here. Failures are swallowed
        // so super.onDestroy still runs.
        if (isVoice) {
            try {
                SoundRecorderUtils.stopRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isVoice = false;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }
    // 点击图片(+)
    private void chooseMethodOfPic() {
        // Refuses when picList already holds nine entries. Otherwise it offers two sources, and
        // the chosen source's result comes back through onActivityResult.
        if (picList.size() == 9)
            UserApp.showToast("图片最多只能添加9张");
        else
            UserApp.createAlertDlgBuilder(this)
                    .setTitle("请选择")
                    .setItems(new String[]{"拍照", "本地图片"}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index into the two-item array: 0 opens the camera, and
                            // 1 opens SelectMediaActivity with media type 1, whose result arrives
                            // under PHOTO_REQUEST_GALLERY.
                            if (which == 0) {
                                showCamera();
                            } else if (which==1) {
                                startActivityForResult(new Intent(CommonWebViewActivity.this,SelectMediaActivity.class)
                                                .putExtra("intent_media_type", 1),
                                        PHOTO_REQUEST_GALLERY);
                            }
                        }
                    }).show();
    }

    public void showCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tempFileName = genPhotoFileName();// 存放照相后得到的图片的地址
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(tempFileName)) : Uri.fromFile(new File(tempFileName)));
        startActivityForResult(cameraIntent, PHOTO_REQUEST_TAKEPHOTO);
    }

    // 拍照生成文件全路径
    private String genPhotoFileName() {
        // Names resolve to the second, giving IMG_<yyyyMMdd>_<HHmmss>.jpg in the app temp folder.
        // The quoted 'IMG' is literal text in the pattern.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return UserApp.getAppTempFilePath() + "/" + dateFormat.format(date)
                + ".jpg";
    }
    // 图片压缩生成文件全路径
    int count =0;
    /**
     * Appends the running count to the pattern. Digits and underscores are not pattern letters, so
     * they print as written: with count at 3 the name ends _<HHmmss>_3.jpg. This keeps several
     * pictures compressed within one second from overwriting each other. The count is never reset.
     */
    private String genZipPhotoFileName() {
        count++;
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss_"+count);
        return UserApp.getAppTempFilePath() + "/" + dateFormat.format(date)
                + ".jpg";
    }

    // 将选择的相册图片生成对象添加到列表里面
    private void addMediaToList(Intent data) {
        // Reads the selected paths from the "intent_selected_picture" extra. A null Intent or
        // missing list adds nothing.
        if (data != null) {
            @SuppressWarnings("unchecked")
            ArrayList<String> list = (ArrayList<String>) data.getExtras().getSerializable("intent_selected_picture");
            if (list == null) {
                return;
            }
            List<Map<String,Object>> tempList = new ArrayList<>();
            for (String temp : list) {
                File file = new File(temp);
                // Missing, directory or unreadable paths get a toast. An existing file with zero
                // length is skipped silently.
                if (file.exists() && !file.isDirectory() && file.canRead()) {
                    long size = file.length();
                    if (size != 0) {
                        String zipPath = genZipPhotoFileName();
                        // Writes a copy reduced with 300 by 300 bounds under a fresh name. If the
                        // saved copy has zero length, the picture is dropped. If saving throws,
                        // the catch block lists the original file instead.
                        Bitmap fitBitMap = BitmapUtils.compressBySize(file.getAbsolutePath(), 300, 300);
                        try {
                            BitmapUtils.saveFile(fitBitMap, zipPath);
                            File file2 = new File(zipPath);
                            if (file2.length() != 0) {
                                String name = file2.getName();
                                Map<String,Object> fileMap2 = new HashMap<>();
                                fileMap2.put("path",file2.getAbsolutePath());
                                fileMap2.put("fileName",name);
                                tempList.add(fileMap2);
                                picList.add(fileMap2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Map<String,Object> fileMap2 = new HashMap<>();
                            fileMap2.put("path",file.getAbsolutePath());
                            fileMap2.put("fileName",file.getName());
                            tempList.add(fileMap2);
                            picList.add(fileMap2);
                        }
                    }
                } else {
                    UserApp.showToast(this, "获取文件失败：" + file.getName());
                }
            }
            // Only the pictures added in this call are uploaded, each as type 0. Entries already
            // in picList are not sent again.
            if(tempList.size() >0){
                for(Map<String,Object> mar :tempList){
                    doUploadFileEx(TypeUtil.ObjectToString(mar.get("path")),0);
                }
            }
        }
    }

     /**
      * Receives URLs from the tag UI and the fragment. Returning true tells the caller the URL was
      * handled here.
      */
     CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        public boolean doExecUrl(Activity ctx, View v, String url) {
            return doExecUrlEx(v,url);
        }
    };

    private boolean doExecUrlEx(View v,String url){
        if(url.startsWith("cmd://return/")){
            if (webViewFragment!=null)
                gobackClick();
            return true;
        }
        return false;
    }
    /**
     * Requires webViewFragment to be set. When the fragment reports isMobile, the page decides
     * what back means. Otherwise the activity closes at once.
     */
    private void gobackClick(){
        if(webViewFragment.isMobile){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // evaluateJavascript, available from KitKat, returns the page's answer directly.
                // An empty answer becomes "0", which clicked handles as go back in history or
                // close.
                webViewFragment.webView.evaluateJavascript("javascript:try{ct_on_native_callback('go_back_clicked')}catch(ex){}",
                        new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        //此处为 js 返回的结果
                        if(TextUtils.isEmpty(value)){
                            clicked("0");
                        }else {
                            clicked(value);
                        }
                    }
                });
            }else{
                // Before KitKat the script sends its answer back through BaNative.ct_call_native.
                // That call arrives in onCtCallNative as go_back_clicked, which ends in
                // clicked(opt). If the page throws, it reports '0'.
                webViewFragment.webView.loadUrl("javascript:try{BaNative.ct_call_native('go_back_clicked',ct_on_native_callback('go_back_clicked'))}catch(ex){BaNative.ct_call_native('go_back_clicked','0')}");
            }
        }else{
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        if(webViewFragment != null){
            gobackClick();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // After every page load, unless the activity is closing, asks the page to run
        // ba_native_init. A page without it is ignored through the try/catch.
        if(!isFinishing()){
            Log.i("cmd_自定义菜单",url);
            webViewFragment.webView.loadUrl("javascript:try{ba_native_init();}catch(ex){}");
        }
    }

    @Override
    public void onLoadWebUrl(WebView view, String url) {

    }

    private String[] params;
    private VoiceInfo voiceInfo;
    private String voiceName = "";
    private boolean isVoice = false;
    @Override
    public String onCtCallNative(String command, String opt, String... params) {
        Log.i("cmd",command);
        Log.i("opt",opt);
        map.put("cmd",command);
        map.put("opt",opt);
        // Kept for later callbacks: results of the picker, uploads and deletes read params[0]
        // (used as the upload sessionId) and other positions from this field. A newer call
        // overwrites what an older, still pending one will report.
        this.params = params;
        // Logs eight positions, so every call reaching this method must pass at least eight
        // params.
        Log.i("paramsValus",params[0]+","+params[1]+","+params[2]+","+params[3]+","+params[4]+","+params[5]+","+params[6]+","+params[7]);
        switch (command) {
            case "res_select":
                Intent intent = new Intent(this, ChooseResourceActivity.class);
                // This local map shadows the field. It carries the request to
                // ChooseResourceActivity as JSON under "map", and its result arrives under
                // ZIYUAN_RES_SELECT.
                Map<String,Object> map =  new HashMap<>();
                map.put("res_select",command);
                map.put("options",opt);
                map.put("ResTypeID",params[0]);
                map.put("ResCaption",params[1]);
                map.put("ResID",params[2]);
                map.put("mode",params[3]);
                map.put("sqlWhere",params[4]);
                map.put("sqlParam",params[5]);
                map.put("globalID",params[6]);
                map.put("bandName",params[7]);
                intent.putExtra("map",TypeUtil.mapToJsonStr(map));
                startActivityForResult(intent, ZIYUAN_RES_SELECT);
                break;
            case "image_upload":
                chooseMethodOfPic();
                break;
            case "image_delete":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // params[2] names the file to delete. The first picList entry with that
                        // fileName is removed through its index, e.g. the third entry is sent as
                        // id "2".
                        if(!TextUtils.isEmpty(params[2])){
                            for(int i=0;i<picList.size();i++){
                                if(picList.get(i).get("fileName").equals(params[2])){
                                    deleteUploadFileEx(i+"",0);
                                    break;
                                }
                            }
                        }
                    }
                });
                break;
            case "image_list":
                return TypeUtil.listToJsonStr(picList);
            case "image_count":
                return picList.size()+"";
            case "voice_record_start":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isVoice is set before recording starts, so onDestroy and
                        // voice_record_stop know a recording may be running.
                        isVoice = true;
                        voice_record_start();
                    }
                });
                break;
            case "voice_status":

                break;
            case "voice_record_stop":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stop without a preceding start is ignored.
                        if(isVoice){
                            voice_record_stop();
                            isVoice = false;
                        }
                    }
                });
                break;
            case "voice_play_start":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        voice_play_start();
                    }
                });
                break;
            case "voice_play_stop":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        voice_play_stop();
                    }
                });
                break;
            case "voice_delete":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        voice_delete();
                    }
                });
                break;
            case "custom_menu":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // opt and params are passed on unchanged. params[0] is expected to be a
                        // JSON object describing the menu item.
                        custom_menu(opt,params);
                    }
                });
                break;
            case "custom_menu2":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        custom_menu2(opt,params);
                    }
                });
                break;
            case "go_back_clicked":
                clicked(opt);
                break;
            case "operation":
                operation(opt);
                break;
            case "close_cur_page":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty params[0] is shown as a confirmation message and the page
                        // closes only on confirm. Otherwise the page closes at once.
                        if(params.length >0 && params[0] != null && params[0].length()>0){
                            UserApp.curApp().createAlertDlgBuilderEx(CommonWebViewActivity.this).setTitle("提示").setMessage(params[0])
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).setNegativeButton("取消",null).create().show();
                        }else{
                            finish();
                        }
                    }
                });
                break;
            case "res_selectedTime":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DateTimePickerDialog dialog = new DateTimePickerDialog(CommonWebViewActivity.this);
                        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
                            @Override
                            public void onDateSet(int year, int month, int day, int hour, int minute) {
                                // "#00" pads each part to two digits, so month 3, day 7, hour 9
                                // and minute 5 give "<year>-03-07 09:05". The result goes back
                                // with opt and params[1].
                                DecimalFormat df = new DecimalFormat("#00");
                                String time = year + "-" + df.format(month) + "-" + df.format(day) +
                                        " " + df.format(hour) + ":" + df.format(minute);
                                webViewFragment.webView.loadUrl("javascript:try{ct_on_native_callback('res_selectedTime','"+jsStr(opt)+"','"+jsStr(time)+"','"+jsStr(params[1])+"');}catch(ex){}");
                            }
                        });
                        dialog.show();
                    }
                });
                break;
        }
        return "";
    }

    private void operation(String opt) {
        // Only option "1" acts: it bumps the JOURNAL_REFRESH and APPROVAL_REFRESH update counts,
        // then closes. Other values do nothing.
        if("1".equals(opt)){
            UserApp.curApp().incDataUpdateCount("JOURNAL_REFRESH");
            UserApp.curApp().incDataUpdateCount("APPROVAL_REFRESH");
            finish();
        }
    }

    /**
     * Applies the page's answer to a back request on the UI thread. The page's goback() is called
     * first in every case, then opt picks the native action.
     */
    private void clicked(final String opt){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewFragment.webView.loadUrl("javascript:try{goback()}catch(ex){}");
                switch (opt) {
                    // "-1" means the page handled back itself, so nothing native happens.
                    case "-1":
                        break;
                    case "1": // 关闭窗口
                        finish();
                        break;
                    case "2": // 返回
                        // "2" steps back in history only when there is history. On the first page
                        // it does nothing.
                        if (webViewFragment.webView.canGoBack())
                            webViewFragment.webView.goBack();
                        break;
                    case "3": // 关闭窗口(提示是否关闭)
                        if (!isFinishing()) {
                            UserApp.showDialog(UserApp.createAlertDlgBuilder(CommonWebViewActivity.this)
                                    .setTitle("提示").setMessage("确定退出当前页面？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).create());
                        }
                        break;
                    // Any other value, including "0", steps back when possible and otherwise
                    // closes the activity.
                    default:
                        if (webViewFragment.webView.canGoBack()) {
                            webViewFragment.webView.goBack();
                        } else {
                            finish();
                        }
                        break;
                }
            }
        });
    }

    /**
     * A non-empty params shows the second header button even if params[0] does not parse. A parsed
     * object sets its label from "name" and routes clicks through menuClick. An empty params hides
     * the button.
     */
    private void custom_menu2(final String opt,final String[] params){
        if( params.length > 0){
            menu2.setVisibility(View.VISIBLE);
            final Map<String,Object> map = TypeUtil.jsonStrToMap(params[0]);
            if(map != null){
                menu2.setText(TypeUtil.ObjectToString(map.get("name")));
                menu2.setClickable(true);
                menu2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuClick(opt,map);
                    }
                });
            }
        }else{
            menu2.setVisibility(View.GONE);
        }
    }
    /**
     * Same as custom_menu2 for the first header button, except an empty params clears its text and
     * click handling instead of hiding it. An unparsable params[0] leaves the button as it was.
     */
    private void custom_menu(final String opt,final String[] params){
        if( params.length > 0){
            final Map<String,Object> map = TypeUtil.jsonStrToMap(params[0]);
            if(map != null){
                menu.setText(TypeUtil.ObjectToString(map.get("name")));
                menu.setClickable(true);
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuClick(opt,map);
                    }
                });
            }
        }else{
            menu.setText("");
            menu.setClickable(false);
        }
    }

    /**
     * Lists menuList labelled by "name". A pick goes back through menuClick, so an item with its
     * own sub_button opens a further popup.
     */
    private void createMenuPopWindow(final String opt,final List<Map<String, Object>> menuList) {
        final MenuPopWindow popWindow=new MenuPopWindow(CommonWebViewActivity.this, menuList,"name");
        popWindow.setItemListener(new MenuPopWindow.IOnItemSelectListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String,Object> map = menuList.get(position);
                menuClick(opt,map);
                popWindow.dismiss();
            }
        });
        // Anchored under the first header button even when the second one opened it, offset 10
        // pixels horizontally.
        popWindow.showAsDropDown(menu,10,0);
    }
    public void menuClick(String opt,Map<String,Object> map){
        // An item with a non-empty sub_button list opens a popup. An item with an empty or
        // unreadable sub_button does nothing. Any other item is reported to the page.
        if(map.containsKey("sub_button")){
            List<Map<String, Object>> list = TypeUtil.CastToList_SO(map.get("sub_button"));
            if(list != null && list.size()>0)
                createMenuPopWindow(opt,list);
        }else {
            // Sends the item's key, name, type, url and icon, in that order after opt, as
            // custom_menu_clicked.
            webViewFragment.webView.loadUrl("javascript:try{ct_on_native_callback('custom_menu_clicked','"+jsStr(opt)+"','"+jsStr(TypeUtil.ObjToStrNotNull(map.get("key")))+"','"+jsStr(TypeUtil.ObjToStrNotNull(map.get("name")))+"','"+jsStr(TypeUtil.ObjToStrNotNull(map.get("type")))+"','"+jsStr(TypeUtil.ObjToStrNotNull(map.get("url")))+"','"+jsStr(TypeUtil.ObjToStrNotNull(map.get("icon")))+"');}catch(ex){}");
            curRefreshCount++;
        }
    }

    private void voice_delete(){
        // Acts only when a recording has been kept by voice_record_stop. It asks the server to
        // delete attachment id "0" as type 1.
        if(voiceInfo != null && voiceInfo.getNewName() != null && voiceInfo.getNewName().length() >0){
            deleteUploadFileEx("0",1);
        }

    }
    private void voice_play_stop(){
        SoundPlayerUtil.pausePlay();
        // Reports status '0' for voice_play_stop, tagged with the stored opt and params[0].
        webViewFragment.webView.loadUrl("javascript:try{ct_on_native_callback('voice_status','"+jsStr(TypeUtil.ObjectToString(map.get("opt")))+"','"+jsStr(params[0])+"','voice_play_stop','0');}catch(ex){}");
    }
    private void voice_play_start(){
        // Reads params[1] as a server item name, params[2] as a save path and params[3] as cvId.
        // The local voiceName shadows the field.
        String savepath = params[2];
        String voiceName = params[1];
        String cvId = params[3];
        String saveSubDir = UserApp.getAppTempFilePath() + "/.record/";
        // A named item is fetched from the server in a VoiceDownloadThread, using the given cvId
        // or a fixed one when cvId is empty.
        if(voiceName != null && !voiceName.equals("")){
            if(cvId != null && ! cvId.equals(""))
                new VoiceDownloadThread(savepath,UserApp.getBaServerUrl()+"ct/utf8cv.nx?cvId="+cvId+"&itemId="+voiceName,null,null).start();
            else
                new VoiceDownloadThread(savepath,UserApp.getBaServerUrl()+"ct/utf8cv.nx?cvId=10000583&itemId="+voiceName,null,null).start();
        }else{
            // With no name, the last kept recording in the .record temp folder is played after
            // stopping any current clip. A missing file gets a toast.
            if(voiceInfo != null && voiceInfo.getNewName() != null && voiceInfo.getNewName().length() >0){
                try {
                    File mytemp = new File(saveSubDir,voiceInfo.getNewName());
                    if(mytemp.exists()) {
                        SoundPlayerUtil.pausePlay();
                        SoundPlayerUtil.startPlay(voiceInfo, saveSubDir + voiceInfo.getNewName(), null, null);
                    }else
                        UserApp.showToast("本地文件不存在");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Status '1' is reported on every branch, whether or not anything started.
        webViewFragment.webView.loadUrl("javascript:try{ct_on_native_callback('voice_status','"+jsStr(TypeUtil.ObjectToString(map.get("opt")))+"','"+jsStr(params[0])+"','voice_play_start','1');}catch(ex){}");
    }
    private int voiceTime;
    private long startRecordTime;
    private long stopRecordTime;
    private void voice_record_stop(){
        try {
            stopRecordTime = SoundRecorderUtils.stopRecord();
            // Recorder times are treated as milliseconds and cut to whole seconds: 1900 ms gives 1
            // and 3500 ms gives 3.
            voiceTime = (int) ((stopRecordTime -startRecordTime)/1000);
            // Under two seconds the recording is dropped and nothing is reported to the page.
            if(voiceTime < 2){
                voiceTime = 0;
                voiceName ="";
                Log.i("录音失败","录音时间不足");
            }else {
                // The kept recording is described by voiceInfo and uploaded as type 1 from the
                // .record temp folder, the same folder voice_play_start reads. Its upload callback
                // reports voiceTime and voiceName.
                voiceInfo = new VoiceInfo(new HashMap<String, Object>());
                voiceInfo.setNewName(voiceName);
                voiceInfo.setOldName(voiceName);
                voiceInfo.setTime(voiceTime);
                Log.i("录音成功", "录音准备上传");
                doUploadFileEx(UserApp.getAppTempFilePath() + "/.record/" + voiceName, 1);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void voice_record_start(){
        // Names the clip from the user id and the current time in milliseconds, giving a unique
        // .amr name per user per millisecond.
        voiceName = String.valueOf(UserApp.curApp().getBaUserId()) + String.valueOf(System.currentTimeMillis())+".amr";
        try {
            Log.i("录音","开始录音");
            startRecordTime = SoundRecorderUtils.startRecord(voiceName);
            // Status '2' is sent only when startRecord did not throw. On failure the page receives
            // nothing, though isVoice stays set.
            webViewFragment.webView.loadUrl("javascript:try{ct_on_native_callback('voice_status','"+jsStr(TypeUtil.ObjectToString(map.get("opt")))+"','"+jsStr(params[0])+"','voice_record_start','2');}catch(ex){}");
        } catch (Exception e) {
            Log.i("录音Exception",e.toString());
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ZIYUAN_RES_SELECT:
                    if (data != null) {
                        StringBuffer nameBuffer = new StringBuffer();
                        StringBuffer subCountBuffer = new StringBuffer();
                        try {
                            List<Map<String,Object>> listData = (List<Map<String,Object>>) data.getSerializableExtra("RESULT_LIST");
                            if(listData.size() > 0){
                                for(Map<String,Object> rmap : listData){
                                    nameBuffer.append(TypeUtil.ObjectToString(rmap.get("ID")));
                                    nameBuffer.append(",");
                                    subCountBuffer.append(TypeUtil.ObjectToString(rmap.get("nodeName")));
                                    subCountBuffer.append(",");
                                }
                                nameBuffer.delete(nameBuffer.length() - 1, nameBuffer.length());
                                subCountBuffer.delete(subCountBuffer.length() - 1, subCountBuffer.length());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returns RESIDS and RESNAMES to the page as res_selected, along with
                        // params from the stored call that opened the picker.
                        String resid = data.getStringExtra("RESIDS");
                        String mname = data.getStringExtra("RESNAMES");
                        webViewFragment.webView.loadUrl("javascript:try{ct_on_native_callback('res_selected','"+jsStr(params[0])+"','"+jsStr(resid)+"','"+jsStr(mname)+"','"+jsStr(params[2])+"','"+jsStr(params[3])+"','"+jsStr(params[4])+"','"+jsStr(params[5])+"','"+jsStr(params[6])+"','"+jsStr(params[7])+"');}catch(ex){}");
                    }
                    break;
                case PHOTO_REQUEST_GALLERY:
                    addMediaToList(data);
                    break;
                case PHOTO_REQUEST_TAKEPHOTO:
                    // The camera photo is replaced in place by its reduced copy, using the same
                    // tempFileName. A zero-length file adds nothing.
                    File file = new File(tempFileName);
                    long size = file.length();
                    if (size != 0) {
                        Bitmap fitBitMap = BitmapUtils.compressBySize(file.getAbsolutePath(), 300,300);
                        try {
                            BitmapUtils.saveFile(fitBitMap, tempFileName);
                            File file2 = new File(tempFileName);
                            if (file2.length() != 0) {
                                String name = file2.getName();
                                Map<String,Object> fileMap2 = new HashMap<>();
                                fileMap2.put("path",file2.getAbsolutePath());
                                fileMap2.put("fileName",name);
                                picList.add(fileMap2);
                                doUploadFileEx(file.getAbsolutePath(),0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Map<String,Object> fileMap2 = new HashMap<>();
                            fileMap2.put("path",file.getAbsolutePath());
                            fileMap2.put("fileName",file.getName());
                            picList.add(fileMap2);
                            doUploadFileEx(file.getAbsolutePath(),0);
                        }
                    }
                    break;
            }
        }

    }
    /**
     * When set, it receives every upload event in place of the built-in handling, so no image or
     * voice report is sent to the page.
     */
    public CtDataLoader.OnCtDataEvent uploadEvt;
    int uploadcount = 0;
    /**
     * Uploads a file given as a String path or a Uri; any other type starts no upload. type 0
     * marks an image and type 1 a voice clip, which picks the report sent on success.
     */
    protected void doUploadFileEx(Object uploadFileUrl,final int type) {
        CtWebUploader locator=new CtWebUploader();
        CtDataLoader.OnCtDataEvent dataEvt=new CtDataLoader.OnCtDataEvent() {

            @Override
            public void onDataLoaded(CtDataLoader dl) {
                if (uploadEvt!=null){
                    uploadEvt.onDataLoaded(dl);
                }else{
                    if(type == 1){
                        Log.i("录音上传成功", "录音上传成功");
                        // The voice report includes the length in seconds and the file name, which
                        // the page needs to refer to the clip.
                        webViewFragment.webView.loadUrl("javascript:try{ct_on_native_callback('voice_status','" + jsStr(TypeUtil.ObjectToString(map.get("opt"))) + "','" + jsStr(params[0]) + "','voice_record_stop','0',"+voiceTime+",'"+jsStr(voiceName)+ "');}catch(ex){}");
                    }else if(type == 0){
                        // Counts finished image uploads. The page is told only when the count
                        // reaches picList.size(): with two done and three more added, the fifth
                        // success reports.
                        uploadcount++;
                        if(uploadcount == picList.size()){
                            // orderno is set from each entry's position so the page sees the
                            // current order.
                            for(int i=0;i<picList.size();i++){
                                picList.get(i).put("orderno",i);
                            }
                            String fileJsonInfo = TypeUtil.listToJsonStr(picList);
                            Log.i("fileJsonInfo",fileJsonInfo.toString());
                            webViewFragment.webView.loadUrl("javascript:try{ct_on_native_callback('image_uploaded','" + jsStr(TypeUtil.ObjectToString(map.get("opt"))) + "','" + jsStr(params[0]) + "','"+jsStr(params[1])+"','"+jsStr(fileJsonInfo)+"','"+jsStr(params[3])+"','"+jsStr(params[4])+"','"+jsStr(params[5])+"','"+jsStr(params[6])+"','"+jsStr(params[7])+"');}catch(ex){}");
                        }

                    }
                }
            }

            @Override
            public void onDataError(String errMsg) {
                if (uploadEvt!=null){
                    uploadEvt.onDataError(errMsg);
                }else{
                    UserApp.showToast("上传出错："+errMsg);
                }
            }

            @Override
            public void onDataCanceled() {
                if (uploadEvt!=null){
                    uploadEvt.onDataCanceled();
                }else{
                    UserApp.showToast("上传操作中止");
                }
            }

            @Override
            public void afterFetchData() {
                if (uploadEvt!=null)
                    uploadEvt.afterFetchData();
            }
            
        };
        // params[0] of the latest bridge call serves as the upload sessionId.
        String urlEx = UserApp.getBaServerUrl() + "attachManager.nx?action=upload&command=init_upload&sessionId=" + params[0] + "&useInAjax=1";
        if (uploadFileUrl instanceof String)
            locator.init(this,dataEvt, urlEx, null, (String)uploadFileUrl);
        else if (uploadFileUrl instanceof Uri)
            locator.initUri(this,dataEvt, urlEx, null, (Uri)uploadFileUrl);
    }

    /**
     * Posts a deleteFile command for id fid with a progress indicator. fid is both the server id
     * and, for type 0, the picList index.
     */
    protected void deleteUploadFileEx(final String fid,final int type) {
        CtUrlDataLoader lc=new CtUrlDataLoader();
        lc.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader dl) {
                Log.i("删除成功","删除成功"+"type:"+type);
                if(type == 0){
                    // Removing the entry shifts later indexes down, so orderno is renumbered
                    // below. uploadcount drops by one so it stays in step with the smaller list.
                    picList.remove(picList.get(Integer.valueOf(fid)));
                    if(uploadcount>0){
                        uploadcount--;
                    }
                    for(int i=0;i<picList.size();i++){
                        picList.get(i).put("orderno",i);
                    }
                    String fileJsonInfo = TypeUtil.listToJsonStr(picList);
                    webViewFragment.webView.loadUrl("javascript:try{ct_on_native_callback('image_deleted','" + jsStr(TypeUtil.ObjectToString(map.get("opt"))) + "','" + jsStr(params[0]) + "','"+jsStr(params[1])+"','"+jsStr(fileJsonInfo)+"','"+jsStr(fid)+"','"+jsStr(params[3])+"');}catch(ex){}");
                }else if(type == 1){
                    // A deleted voice clip clears voiceInfo, so voice_play_start and voice_delete
                    // stop seeing a kept recording. The page receives status '-1'.
                    if(voiceInfo != null)
                        voiceInfo = null;
                    webViewFragment.webView.loadUrl("javascript:try{ct_on_native_callback('voice_status','" + jsStr(TypeUtil.ObjectToString(map.get("opt"))) + "','" + jsStr(params[0]) + "','voice_delete','-1');}catch(ex){}");
                }

            }

            public void onDataError(String errMsg) {
                UserApp.showToast("删除出错："+errMsg);
            };

            @Override
            public void onDataCanceled() {

            }

            @Override
            public void afterFetchData() {

            }
        });

        lc.showProgress=true;
        lc.netResDataType="xml";
        lc.custDataUrl=UserApp.getBaServerUrl()+"attachManager.nx?action=upload";
        Map<String,Object> postParams = new HashMap<>();
        postParams.put("owner","-1");
        postParams.put("viewStyle","vsDetail");
        postParams.put("noCreateDir","1");
        postParams.put("command","deleteFile");
        postParams.put("viewStyle","vsDetail");
        postParams.put("sessionId", params[0]);
        postParams.put("id",fid);
        postParams.put("t","1436258410432");
        lc.postParams = postParams;
        lc.init(this,1);
        lc.loadData();
    }

    private void initvoicePop(){

    }

    // 转义为 JavaScript 单引号字符串内容
    private static String jsStr(Object value) {
        // String.valueOf turns null into the text "null" rather than failing.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                    || c == '%' || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }



}
