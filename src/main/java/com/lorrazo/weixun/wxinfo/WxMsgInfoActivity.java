/*
 * Shows one posted message with its picture attachments, its like list and a paged reply list, and
 * lets the user like it, favourite it, unfavourite it, or reply to it or to one of its replies. On
 * the first resume, checkInitUI wires the reply list fragment and the reply-input fragment to the
 * shared urlEvt handler and starts a chain of loads: loadWxInfo fetches the message, its success
 * calls loadZanList, and that success calls refreshHeader and then loadReplies. Every command URL
 * raised from the header, the list rows or the reply fragment ends in doExecUrlEx. The same
 * handler toggles the text input area against the footer. A stored "WXBBS" update count is
 * compared on each resume to decide whether the chain must run again with a forced refresh.
 */
package com.lorrazo.weixun.wxinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.chatface.FaceConversionUtil;
import com.lorrazo.common.helpers.BaseActivityHelper;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.img.ImageActivity;
import com.lorrazo.weixun.R;
import com.lorrazo.weixun.msgview.TimeHandle;
import com.lorrazo.weixun.msgview.bbs.NoScrollGridAdapter;
import com.lorrazo.weixun.msgview.bbs.NoScrollGridView;
import com.lorrazo.weixun.reply.msgs.WxReplyListFragment;
import com.lorrazo.weixun.wxwrite.WxReplyFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WxMsgInfoActivity extends CtFragmentActivity {

    /**
     * Set by the first checkInitUI pass so that the fragment wiring and header attachment run only
     * once; later resumes only check the update count.
     */
    protected boolean uiInited = false;

    protected WxMsgInfoLoader wxInfoLoader;
    protected WxMsgZanInfoLoader wxZanInfoLoader;
    protected WxReplyListFragment frgWxReplyList;
    public WxReplyFragment frg_wxreply;
    /**
     * Snapshot of the app-wide "WXBBS" update count. checkInitUI and loadReplies compare it with
     * the current count to decide whether cached data must be bypassed, and loadReplies stores the
     * new value.
     */
    private int wxbbsUpdateCounter;

    /**
     * Inflated once in initContorls and added to the reply list as a header view, so the message
     * body scrolls together with the replies; refreshHeader fills it on every load.
     */
    protected View headerView;
    /**
     * Message id read from the "itemId" intent extra; it is sent as the itemId parameter of every
     * loader and of the hit request.
     */
    protected int itemId = 0;

    /**
     * Holds the size-2 image found in the cache for a single-picture message, or null when
     * refreshHeader found nothing cached.
     */
    private Drawable dra;

    /**
     * tv and more are the body text and its expand/collapse toggle found in headerView by their ct
     * names; the info_readmore command switches between them.
     */
    private TextView tv,inf_itemContent,more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "WXBBS" count is taken before any load, so a change made elsewhere while this screen
        // is away is seen on the next resume.
        setContentView(R.layout.act_wxinfo);
        wxbbsUpdateCounter = UserApp.curApp().getDataUpdateCount("WXBBS");

        initContorls();
    }

    protected void initContorls() {
        // Any failure of TypeUtil.ObjectToInt here leaves the itemId passed on to the loaders and
        // to the hit request.
        itemId = TypeUtil.ObjectToInt(this.getIntent().getStringExtra("itemId"));

        headerView = LayoutInflater.from(this).inflate(R.layout.act_wxinfo_lvheader, null);
        tv = (TextView) CtActEnvHelper.findSubviewOfCtName(headerView,"inf_itemContent");

        more= (TextView) CtActEnvHelper.findSubviewOfCtName(headerView,"info_more");


        // Routes the command URLs of the activity's ct-tagged views to urlEvt; the list and reply
        // fragments get the same handler later, in checkInitUI.
        CtActEnvHelper.createCtTagUI(this, null, urlEvt);
    }

    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Single adapter from the ct-tag callback to doExecUrlEx; it is handed to the header UI, the
     * reply list fragment and the reply fragment's helper, so all of their commands meet here.
     */
    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity sender, View tagView, String cmdUrl) {
            return doExecUrlEx(tagView, cmdUrl);
        }
    };

    /**
     * Dispatches on the prefix of the command URL and returns true when the command was handled,
     * false for any prefix not listed. The checks are made in order with startsWith, so each
     * branch is picked by the first prefix that matches.
     */
    public boolean doExecUrlEx(View tagView, String cmdUrl) {

        // Accepted without any action, so the command counts as handled.
        if (cmdUrl.startsWith("cmd://refreshPgList/")) {
            return true;
        } else if (cmdUrl.startsWith("cmd://info_readmore/")) {

            // The current label decides the direction. The collapsed label leads to expanding to
            // 100 lines with no ellipsis; any other text collapses to 8 lines with an end
            // ellipsis, the same 8-line threshold GetLinesAsyncTask uses to show the toggle.
            if (more.getText().equals("显示更多")){
                more.setText("收起");
                tv.setEllipsize(null);
                tv.setMaxLines(100);
            }else {
                more.setText("显示更多");
                tv.setMaxLines(8);

                tv.setEllipsize(TextUtils.TruncateAt.END);
            }
            return true;

        } else if (cmdUrl.startsWith("cmd://wx_hit_praise/")) {
            // The hit type codes are 1 for a like, 2 for a favourite and -2 for removing a
            // favourite; the label is shown in the messages and also posted as hitTypeName.
            doWxHit(1, "赞");
            return true;
        } else if (cmdUrl.startsWith("cmd://wx_hit_fav/")) {
            doWxHit(2, "收藏");
            return true;
        }else if (cmdUrl.startsWith("cmd://wx_hit_unfav/")) {
            doWxHit(-2, "取消收藏");
            return true;
        }else if (cmdUrl.startsWith("cmd://wx_reply/")) {
            // The parent id comes from the URL's PID parameter and is passed through
            // checkSpecValue when the message loader exists. An empty result falls back to the
            // message's own itemId, so the reply is attached to the message itself.
            String pid = NetUtil.getUrlParamValue(cmdUrl, "PID");
            if (wxInfoLoader != null)
                pid = wxInfoLoader.checkSpecValue(pid);
            if (pid == null || pid.length() == 0)
                pid = Integer.toString(itemId);
            // itemPID on the reply helper selects what the next published reply answers; without
            // the reply fragment the input still opens, but no parent is set.
            if(frg_wxreply != null)
                frg_wxreply.wxMsgPubHelper.itemPID = TypeUtil.ObjectToInt(pid);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            EditText et_content=(EditText) CtActEnvHelper.findViewOfCtName(this,"et_content");
            View View_onLoad=findViewById(R.id.banjiquan_shuru);
            View View_unLoad = findViewById(R.id.footer);
            // Opens the reply input: the footer is hidden, the input area shown, the send button
            // replaces show_choose, the text field takes focus and the soft keyboard is toggled.
            // The face panel is closed so that it does not stay open over the keyboard.
            View_unLoad.setVisibility(View.GONE);
            View_onLoad.setVisibility(View.VISIBLE);
            Button btn=(Button)CtActEnvHelper.findViewOfCtName(this,"btn_send");
            Button show_choose=(Button)CtActEnvHelper.findViewOfCtName(this,"show_choose");
            btn.setVisibility(View.VISIBLE);
            show_choose.setVisibility(View.GONE);
            et_content.requestFocus();
            et_content.setHint("评论");
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
            CtActEnvHelper.findViewOfCtName(this,"face_ly").setVisibility(View.GONE);
            return true;
        }else if (cmdUrl.startsWith("cmd://wx_answer/")) {
            // The reply row's data map is bound to the tapped view, so the author name, the reply
            // ID and the row index all come from the row that was tapped.
            Map m = CtActEnvHelper.getDataMapOfView(tagView);
            String replyauthor = TypeUtil.ObjectToString(m.get("作者名称"));
            String s = UserApp.curApp().getUserRealName();
            // The check compares display names, not user ids: the current user's real name is
            // matched against the reply's author name.
            if (replyauthor.equals(s)){
                UserApp.showToast("自己不能回复自己评论！");
                return true;
            }
            if (frg_wxreply != null)
                frg_wxreply.wxMsgPubHelper.itemPID = TypeUtil.ObjectToInt(m.get("ID"));

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            EditText et_content=(EditText) CtActEnvHelper.findViewOfCtName(this,"et_content");
            View View_onLoad=findViewById(R.id.banjiquan_shuru);
            View View_unLoad = findViewById(R.id.footer);
            View_unLoad.setVisibility(View.GONE);
            View_onLoad.setVisibility(View.VISIBLE);
            Button btn=(Button)CtActEnvHelper.findViewOfCtName(this,"btn_send");
            Button show_choose=(Button)CtActEnvHelper.findViewOfCtName(this,"show_choose");
            btn.setVisibility(View.VISIBLE);
            show_choose.setVisibility(View.GONE);
            et_content.requestFocus();
            et_content.setHint("回复"+TypeUtil.ObjectToString(m.get("作者名称")) + ":");
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
            final View faceLayout= CtActEnvHelper.findViewOfCtName(this,"face_ly");
            faceLayout.setVisibility(View.GONE);
            // The _CTPGLIST_ITEM_INDEX value is passed to setSelection without any adjustment for
            // the header view the list holds.
            final int idx = TypeUtil.ObjectToInt(m.get("_CTPGLIST_ITEM_INDEX"));
            // Posted on the face layout with a 400 ms delay, so the scroll to the tapped row runs
            // after the visibility and focus changes above instead of at once.
            faceLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                   frgWxReplyList.xListView.setSelection(idx);
                }
            },400);

            return true;
        }else if (cmdUrl.startsWith("cmd://touch/")) {
            // Collapses the input area only when it is on screen: the footer comes back and the
            // keyboard is hidden through the input area's window token. onBackPressed and the list
            // touch listener repeat the same steps.
            final View View_onLoad=findViewById(R.id.banjiquan_shuru);
            if (View_onLoad.isShown()){
                View View_unLoad = findViewById(R.id.footer);
                View_unLoad.setVisibility(View.VISIBLE);
                View_onLoad.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(View_onLoad.getWindowToken(),0);
            }
            return true;
        }else if (cmdUrl.startsWith("cmd://doReplyMsgPubbed/")) {

            // Runs after a reply has been published: the input is cleared and closed, then the
            // whole load chain is forced to refresh. The cache is turned off with
            // disableCache(30000) first, and loadWxInfo's success turns it back on with
            // enableCache.
            if (frg_wxreply != null)
                frg_wxreply.doClearInput();

            final View View_onLoad=findViewById(R.id.banjiquan_shuru);
            if (View_onLoad.isShown()){
                View View_unLoad = findViewById(R.id.footer);
                View_unLoad.setVisibility(View.VISIBLE);
                View_onLoad.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(View_onLoad.getWindowToken(),0);
            }

            UserApp.curApp().disableCache(30000);
            loadWxInfo(true);
            return true;
        }
        return false;
    }

    /**
     * Posts a like, favourite or unfavourite hit for itemId to the server's hit action. The
     * callbacks report through the op label, and success reloads only the like list, which then
     * redraws the header and reloads the replies.
     */
    private void doWxHit(int hitType, final String op) {
        CtUrlDataLoader ctUrlLoader = new CtUrlDataLoader();
        CtDataLoader.OnCtDataEvent evt = new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataCanceled() {
                UserApp.showToast(op + "操作中止");
            }

            @Override
            public void onDataError(String msg) {
                UserApp.showMessage(WxMsgInfoActivity.this, op, msg);
            }

            @Override
            public void onDataLoaded(CtDataLoader dataLoader) {
                UserApp.showMessage(WxMsgInfoActivity.this, op, op + "操作成功");
                loadZanList(true);
            }

            @Override
            public void afterFetchData() {

            }
        };
        ctUrlLoader.setCtDataEvt(evt);
        ctUrlLoader.custDataUrl = UserApp.getBaServerUrl()+"ctweixun.nx?action=hit";
        Map postParams = new HashMap();
        // devInfo and appInfo are each three values joined with "::", for example device type,
        // device id and device info.
        postParams.put("userId", TypeUtil.ObjToStr(UserApp.curApp().getBaUserId()));
        postParams.put("devInfo", UserApp.curApp().getDeviceType() + "::" + UserApp.curApp()
                .getDeviceId_2()+ "::" + UserApp.curApp().getDeviceInfo());
        postParams.put("appInfo", UserApp.getAppType() + "::" + UserApp.getAppPkgName()
                + "::" + UserApp.getAppSysVer());
        postParams.put("itemId", itemId);
        postParams.put("hitType", hitType);
        postParams.put("hitTypeName", op);
        // tk carries the current time in milliseconds, so its value differs on every request.
        postParams.put("tk", Long.toString(System.currentTimeMillis()));
        ctUrlLoader.postParams = postParams;
        ctUrlLoader.init(this, 1);
        ctUrlLoader.loadData();

    }

    @Override
    protected void onResume() {
        BaseActivityHelper.onResume(this);
        super.onResume();
        // Called after super.onResume so the fragments looked up in checkInitUI are attached by
        // the time they are used.
        checkInitUI();

    }

    @Override
    protected void onPause() {
        BaseActivityHelper.onPause(this);
        super.onPause();
    }


    /**
     * On the first call, wires the fragments and starts the load chain without a forced refresh.
     * On later calls, reloads with the cache off only when the "WXBBS" count has changed; the
     * counter itself is updated in loadReplies at the end of that chain.
     */
    private void checkInitUI() {
        if (uiInited) {
            int cnt = UserApp.curApp().getDataUpdateCount("WXBBS");
            if (wxbbsUpdateCounter != cnt) {
                UserApp.curApp().disableCache(30000);
                loadWxInfo(true);
            }
            return;
        }

        uiInited = true;
        frgWxReplyList = (WxReplyListFragment) this.findCtListFragmentById(R.id.frg_wxreplylist);
        // The list is first started with "type=1"; loadReplies later re-inits it with the
        // message's itemId once the header data has arrived.
        frgWxReplyList.initPgList("type=1");
        frgWxReplyList.loadFirstPage(true);

        //设置评论之前的内容为表头，随评论滚动
        frgWxReplyList.xListView.addHeaderView(headerView);

        // Commands raised from reply rows (wx_answer, touch) reach doExecUrlEx through this shared
        // handler.
        frgWxReplyList.theUrlEvt = urlEvt;

        frgWxReplyList.xListView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final View View_onLoad=findViewById(R.id.banjiquan_shuru);
                if (View_onLoad.isShown()) {
                    View View_unLoad = findViewById(R.id.footer);
                    View_unLoad.setVisibility(View.VISIBLE);
                    View_onLoad.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(View_onLoad.getWindowToken(), 0);
                }
                // Returning false leaves the touch to the list, so scrolling still works while the
                // input area is being collapsed.
                return false;
            }
        });

        // The reply fragment may be absent, so every later use of frg_wxreply is null-checked.
        frg_wxreply = (WxReplyFragment) this.findCtFragmentById(R.id.frg_reply);
        if (frg_wxreply != null)
            frg_wxreply.wxMsgPubHelper.theUrlEvt = urlEvt;

        loadWxInfo(false);
    }

    /**
     * Loads the message into wxInfoLoader, reusing the loader across calls; bRefresh picks
     * refreshData over loadData and is passed on to loadZanList. Errors and cancels stop the
     * chain, so the header and replies are then left as they were.
     */
    private void loadWxInfo(final boolean bRefresh) {
        if (wxInfoLoader == null)
            wxInfoLoader = new WxMsgInfoLoader();
        // The parameter URL is reset on each call, so the loader always targets the current
        // itemId.
        wxInfoLoader.initLoaderParamUrl(this, "itemId=" + itemId);
        CtDataLoader.OnCtDataEvent evt = new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataCanceled() {
                UserApp.showToast("操作中止");
            }

            @Override
            public void onDataError(String msg) {
                UserApp.showMessage(WxMsgInfoActivity.this, "错误", msg);
            }

            @Override
            public void onDataLoaded(CtDataLoader dataLoader) {
                // Turns the cache back on after the reload that disableCache preceded, before the
                // like list is fetched.
                UserApp.curApp().enableCache();
                loadZanList(bRefresh);
            }

            @Override
            public void afterFetchData() {

            }
        };
        wxInfoLoader.setCtDataEvt(evt);
        if (bRefresh)
            wxInfoLoader.refreshData();
        else
            wxInfoLoader.loadData();
    }


    /**
     * Rebuilds the header from both loaders' data, so it must only run after wxInfoLoader and
     * wxZanInfoLoader have both loaded; its one caller is the like-list success callback, which is
     * the last step of the chain.
     */
    protected void refreshHeader() {
        Map dataMap = wxInfoLoader.dataMap;
        Map dataMap2 = wxZanInfoLoader.dataMap;
        //创建显示界面
        headerView.setTag(dataMap);
        //判断是否有附件及附件的数量，并进行布局上的处理
        CtActEnvHelper.createCtTagUIEx(WxMsgInfoActivity.this, headerView, dataMap, urlEvt);
        // A null attachment entry leaves the grid as it was; the string "[]" hides it; anything
        // else is turned into picture URLs.
        Object obj = dataMap.get("附件信息");

        if (obj != null) {
            String picObj = obj.toString();
            final NoScrollGridView gridview = (NoScrollGridView) headerView.findViewById(R.id.infogridview);
            if (!picObj.equals("[]")) {
                gridview.setVisibility(View.VISIBLE);
                List picList = TypeUtil.convertMapWmListToList_SO(dataMap, null, "附件信息", "附件信息");
                final ArrayList<String> list = new ArrayList<String>();
                final ArrayList<String> list2 = new ArrayList<String>();
                final ArrayList<String> list3 = new ArrayList<String>();
                for (int i = 0; i < picList.size() ; i++) {
                    // Each attachment ID gives three URLs of the same picture that differ only in
                    // sizeType 1, 2 and 3. For two pictures, list, list2 and list3 each end up
                    // with two entries, index-aligned by attachment.
                    String pic = UserApp.getBaServerUrl() + "ctweixun.nx?action=getPic" + "&" + "picId=" + ((Map)picList.get(i)).get("ID") + "&sizeType=1"+ "&loadingImgRes=pic_ico";
                    String pic2 = UserApp.getBaServerUrl() + "ctweixun.nx?action=getPic" + "&" + "picId=" + ((Map)picList.get(i)).get("ID") + "&sizeType=2"+ "&loadingImgRes=pic_ico";
                    String pic3 = UserApp.getBaServerUrl() + "ctweixun.nx?action=getPic" + "&" + "picId=" + ((Map)picList.get(i)).get("ID") + "&sizeType=3" + "&loadingImgRes=pic_ico";
                    list.add(pic);
                    list2.add(pic2);
                    list3.add(pic3);
                }
                // A single picture is shown in one column at sizeType 2. When it is already
                // cached, it is bound at once; otherwise a fetch is started and LoadImageTask
                // binds the grid later.
                if (list.size() == 1) {
                    dra = CtWebImageLoader.loadImageOfUrlFromCache(list2.get(0), null);
                    gridview.setNumColumns(1);
                    if (dra == null) {
                        CtWebImageLoader.loadImageUrlToView(WxMsgInfoActivity.this, null, list2.get(0));
                        new LoadImageTask(WxMsgInfoActivity.this, gridview, list2, list3).execute();
                    } else {
                        gridview.setVisibility(View.VISIBLE);
                        gridview.setNumColumns(1);
                        gridview.setAdapter(new NoScrollGridAdapter(WxMsgInfoActivity.this, list2,41));
                        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                Intent intent = new Intent(WxMsgInfoActivity.this, ImageActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("images", list2);
                                bundle.putStringArrayList("images2", list3);
                                bundle.putString("type", "net");
                                // pos is 1-based: tapping the only cell (i = 0) opens
                                // ImageActivity at pos 1, with the size-2 and size-3 lists.
                                bundle.putInt("pos", i + 1);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    }
                } else {
                    gridview.setVisibility(View.VISIBLE);
                    gridview.setNumColumns(3);
                    // With exactly four pictures, a "kong" placeholder is inserted at index 2. In
                    // three columns this lays them out as two rows of two: pic0, pic1, blank, then
                    // pic2, pic3.
                    if (list.size() == 4) {
                        final ArrayList<String> arrayList = new ArrayList<String>();
                        arrayList.add(list.get(0));
                        arrayList.add(list.get(1));
                        arrayList.add("kong");
                        arrayList.add(list.get(2));
                        arrayList.add(list.get(3));

                        gridview.setAdapter(new NoScrollGridAdapter(WxMsgInfoActivity.this, arrayList, 41));
                    } else {
                        gridview.setAdapter(new NoScrollGridAdapter(WxMsgInfoActivity.this, list, 41));
                    }
                    // The click position is passed as i + 1, so ImageActivity receives a 1-based
                    // index. In the four-picture layout grid positions after the placeholder are
                    // mapped back onto the list that is passed on.
                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Tapping the placeholder does nothing. For example, grid position 3
                            // is pic2: i becomes 2 and ImageActivity gets pos 3, which is
                            // list.get(2).
                            if (list.size() == 4 && i == 2) return;
                            if (list.size() == 4 && i > 2) i = i - 1;
                            Intent intent = new Intent(WxMsgInfoActivity.this, ImageActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("images", list);
                            bundle.putStringArrayList("images2", list3);
                            bundle.putString("type", "net");
                            bundle.putInt("pos", i + 1);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }

            } else {
                gridview.setVisibility(View.GONE);
            }
        }
        // Content type "15" shows the share block with a link, an image and a title; any other
        // type hides it. Each of the three is set only when its value is non-empty.
        String type = TypeUtil.ObjectToString(dataMap.get("消息内容类型"));

        LinearLayout shareBlock = (LinearLayout) headerView.findViewById(R.id.share_block);
        if (type != null && type.equals("15")){
            if( shareBlock != null){

                shareBlock.setVisibility(View.VISIBLE);
                final String url=TypeUtil.ObjectToString(dataMap.get("clicklink"));
                shareBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (url!=null&&url.length()>0){
                            if(url.startsWith("http://")){
                                UserApp.callAppURL(WxMsgInfoActivity.this,"app://sqweb/?url="+url);
                            }else{
                                UserApp.gotoURL(WxMsgInfoActivity.this,url);
                            }
                        }
                    }
                });

                ImageView shareImg=(ImageView)headerView.findViewById(R.id.shareImg);
                String urlImg=TypeUtil.ObjectToString(dataMap.get("imgurl"));
                if(!(urlImg==null||urlImg.length()<=0)) {
                    CtWebImageLoader.loadImageUrlToView(this, shareImg, urlImg);
                }
                TextView shareText=(TextView)headerView.findViewById(R.id.shareText);
                String str = TypeUtil.ObjectToString(dataMap.get("标题"));
                if (str!=null&&str.length()>0)
                    shareText.setText(str);
            }
        }else{
            if(shareBlock!=null) {
                shareBlock.setVisibility(View.GONE);
            }
        }

        ((TextView) headerView.findViewById(R.id.inf_item_message)).setText(dataMap.get("评论次数").toString());
        String msg = TypeUtil.ObjectToString(dataMap.get("内容"));
        inf_itemContent = (TextView) headerView.findViewById(R.id.inf_itemContent);
        // The title and position views are shown or hidden by the text they hold after
        // createCtTagUIEx has run; empty text hides them.
        TextView rb = (TextView) headerView.findViewById(R.id.inf_itemTitle);
        if (((String) rb.getText()).length() > 0) {
            rb.setVisibility(View.VISIBLE);
        } else {
            rb.setVisibility(View.GONE);
        }
        rb = (TextView) headerView.findViewById(R.id.inf_tvMyPos);
        if (((String) rb.getText()).length() > 0) {
            rb.setVisibility(View.VISIBLE);
        } else {
            rb.setVisibility(View.GONE);
        }
        View zanly =headerView.findViewById(R.id.zan_ly);
        TextView zanView = (TextView) headerView.findViewById(R.id.zan_gv);
        // The like area is hidden when the like data prints as an empty map or an empty itemList.
        // Otherwise its text is made from the map's printed form: it is split on "]," and the
        // third comma-separated field of every piece after the first is appended.
        if (dataMap2.toString().equals("{}")||dataMap2.toString().equals("{itemList=[]}"))
            zanly.setVisibility(View.GONE);
        else {
            String str ="" +" ";
            String[] strs = dataMap2.toString().split("],");
            for (int i=1;i<strs.length;i++){
                String[] s = strs[i].split(",");
                str += s[2];
            }
            zanView.setText(str);
            zanly.setVisibility(View.VISIBLE);
        }


        // When present, the body text is converted by FaceConversionUtil with size 26 before it is
        // set; an empty body leaves the view's previous text.
        if (msg != null && msg.length() > 0) {
            FaceConversionUtil faceConversionUtil = new FaceConversionUtil();
            SpannableString spannableString = faceConversionUtil.getSizeExpressionString(WxMsgInfoActivity.this, msg, 26);
            inf_itemContent.setText(spannableString);
        }

        // The line count is read in onPostExecute, after the empty background step, on the main
        // thread rather than in the current call.
        GetLinesAsyncTask getLinesAsyncTask = new GetLinesAsyncTask(tv,more);
        getLinesAsyncTask.execute();

        TextView timeView = (TextView) headerView.findViewById(R.id.time_inf);
        // Without a time view the method stops here, after every other part of the header has been
        // updated.
        if (timeView == null) return;
        String strTm = TypeUtil.ObjectToString(dataMap.get("发表时间"));
        TimeHandle timeHandle = new TimeHandle();
        timeView.setText(timeHandle.timeToDay(strTm));
    }
    /**
     * Points the reply list at this message and forces a refresh only when the "WXBBS" count moved
     * since the last snapshot; saving the new count afterwards keeps the next resume from
     * reloading again.
     */
    protected void loadReplies() {
        frgWxReplyList.initPgList("itemId=" + itemId);
        int cnt = UserApp.curApp().getDataUpdateCount("WXBBS");
        boolean bForceRefresh = (wxbbsUpdateCounter != cnt);
        frgWxReplyList.loadFirstPage(bForceRefresh);
        wxbbsUpdateCounter = cnt;
    }


    /**
     * Binds the single-picture grid when the picture was not in the cache. As constructed in
     * refreshHeader, list holds the sizeType-2 URL and list2 the sizeType-3 URL.
     */
    public class LoadImageTask extends AsyncTask<String, Void, String> {

        ArrayList<String> list;
        NoScrollGridView gridview;
        ArrayList<String> list2;
        Context context;

        private Drawable loadedDrawable;
        public LoadImageTask(Context context, NoScrollGridView gridview, ArrayList<String> list,ArrayList<String> list2){
            this.context = context;
            this.gridview = gridview;
            this.list = list;
            this.list2 = list2;
        }
        @Override
        protected String doInBackground(String... arg0) {
            do
            {
                new Runnable(){
                    @Override
                    public void run() {
                        try{
                            Thread.sleep(500);
                        }catch(InterruptedException e){
                            e.printStackTrace();
                        }
                    }
                };
            } while(loadedDrawable!=null);
            return "ok";
        }

        protected void onProgressUpdate(){
            loadedDrawable = dra;
        }
        @Override
        protected void onPostExecute(final String result) {
            if(result.equals("ok")) {
                gridview.setVisibility(View.VISIBLE);
                NoScrollGridAdapter adapter = new NoScrollGridAdapter(context, list, 78);
                gridview.setAdapter(adapter);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent intent = new Intent(WxMsgInfoActivity.this, ImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("images", list);
                        bundle.putStringArrayList("images2", list2);
                        bundle.putString("type", "net");
                        bundle.putInt("pos", i + 1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        final View View_onLoad=findViewById(R.id.banjiquan_shuru);
        if (View_onLoad.isShown()){
            View View_unLoad = findViewById(R.id.footer);
            View_unLoad.setVisibility(View.VISIBLE);
            View_onLoad.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(View_onLoad.getWindowToken(),0);
        }else{
            super.onBackPressed();
        }
    }
    /**
     * Loads the like list for itemId into a reused loader, with bRefresh choosing refreshData or
     * loadData. On success it redraws the header and reloads the replies, which makes it the last
     * step of both the full load chain and the hit flow.
     */
    public void loadZanList(final boolean bRefresh) {
        if (wxZanInfoLoader == null)
            wxZanInfoLoader = new WxMsgZanInfoLoader();
        wxZanInfoLoader.initLoaderParamUrl(this, "itemId=" + itemId);
        CtDataLoader.OnCtDataEvent evt = new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataCanceled() {
                UserApp.showToast("操作中止");
            }

            @Override
            public void onDataError(String msg) {
                UserApp.showMessage(WxMsgInfoActivity.this, "错误", msg);
            }

            @Override
            public void onDataLoaded(CtDataLoader dataLoader) {
                refreshHeader();
                loadReplies();
            }

            @Override
            public void afterFetchData() {

            }
        };
        wxZanInfoLoader.setCtDataEvt(evt);
        if (bRefresh)
            wxZanInfoLoader.refreshData();
        else
            wxZanInfoLoader.loadData();
    }

    /**
     * Shows the "more" toggle when the body text has 8 or more lines and hides it otherwise; the
     * work is done in onPostExecute, because the background step returns null at once.
     */
    private class GetLinesAsyncTask extends AsyncTask<Void,Void,Void>{
        TextView textview;
        TextView more;

        public GetLinesAsyncTask(TextView textview, TextView more) {
            this.textview = textview;
            this.more = more;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            int lines = textview.getLineCount();
            // For example, 7 lines hide the toggle, while 8 lines show it; 8 is also the line cap
            // the collapse branch of info_readmore applies.
            if (lines >= 8){
                more.setVisibility(View.VISIBLE);
            }else{
                more.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            return null;
        }
    }

}
