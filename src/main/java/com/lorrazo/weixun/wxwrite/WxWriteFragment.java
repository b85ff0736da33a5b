package com.lorrazo.weixun.wxwrite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.chatface.WxFaceFragment;
import com.lorrazo.chatvoice.ContentUtils;
import com.lorrazo.chatvoice.SoundRecorderUtils;
import com.lorrazo.chatvoice.VoiceInfo;
import com.lorrazo.chatvoice.VoicePubHelper;
import com.lorrazo.fragment.CtFragment;
import com.lorrazo.weixun.R;
import com.lorrazo.weixun.utils.PhotoFileSelector;
import com.lorrazo.weixun.wxpub.utils.WxChatMsgPubHelper;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class WxWriteFragment extends CtFragment{
	
	
    private int NUM_ITEMS = 5;
    private boolean isSelectFace = false;
    private boolean isSelectImg = true;
    public WxChatMsgPubHelper wxMsgPubHelper;
    public WxFaceFragment wxFaceFragment;
    private View rootView;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    private View face_ly;
    private View image_ly;
    private EditText et_content;
    private Button send_but,choose_but;
    private InputMethodManager inputMethodManager;
    private ImageView iv_choose_face;//选表情
    private ImageView iv_choose_img;//选图片
    private Activity act;
    private PhotoFileSelector chooseFile;//选择图片
    //语音
    private Button say,write;//说话，写字按钮
    private View edt,saying;//文字编辑框，录音框  
    private View iv_image;//录音框中 麦克风
    private LinearLayout press_talk_ly;//按住说话(作为父容器改变额背景色)
    private TextView voice_notice_tv;//按住说话字样
    private ImageView iv_write_voice;//对话框中按住说的那个麦克风
    //录音提示与时间=====
    private PopupWindow talkPopupWindow,talkFailPopupWindow;
    private  long startRecordTime,stopRecordTime;
    //===============
    private VoiceInfo voice;//语音
    public VoicePubHelper vh=new VoicePubHelper();//语音发送辅助类
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act=getActivity();
        wxMsgPubHelper = new WxChatMsgPubHelper(act);
        wxMsgPubHelper.theAct=act;
 		// A missing or non-numeric chatId falls back to 0 through the default argument.
 		wxMsgPubHelper.chatId= TypeUtil.ObjectToIntDef(act.getIntent().getStringExtra("chatId"),0);
 		wxMsgPubHelper.chatMode=true;
 		wxMsgPubHelper.groupId=TypeUtil.ObjectToInt(act.getIntent().getStringExtra("groupId"));
 		
 		
        chooseFile = new PhotoFileSelector(getActivity());
        // The callback must be set before any chooser is shown; each selected image Uri is
        // uploaded with contentType 2.
        chooseFile.selEvt=new PhotoFileSelector.PhotoFileSelectorEvent() {
			@Override
			public void OnPhotoFileSelected(Uri uri) {
				wxMsgPubHelper.contentType = 2;//上传
				wxMsgPubHelper.doUploadUri(uri);
			}
		};
        manager = getFragmentManager();
        transaction = manager.beginTransaction();
        wxFaceFragment = new WxFaceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", "et_content");
        wxFaceFragment.setArguments(bundle);
        transaction.add(R.id.chatface,wxFaceFragment);
        transaction.commit();
        
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.frg_wxwrite, null, false);
    	findView(rootView);
    	initdata(rootView);
    	setListener();
    	// Runs after findView because the watcher toggles send_but and choose_but, which findView
    	// assigns.
    	setEditTextListeres();
        return rootView;
    }
    
    @Override
   	public void onActivityCreated(Bundle savedInstanceState) {
   		super.onActivityCreated(savedInstanceState);
   		CtActEnvHelper.createCtTagUIEx(getActivity(),rootView, null, urlEvt);
   	}

   	CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
         public boolean doExecUrl(Activity act, View v, String url) {
           	return doExecUrlEx(v,url);
         }
    };
    
    public boolean doExecUrlEx(View v, String url) { 
		if (url.startsWith("cmd://edittextmsg/")) {
			return true;
		}
		if (url.startsWith("cmd://sendmsg/")) {
			doWeiXunPub();
			return true;
		}
		if (url.startsWith("cmd://choose_pic/")) {
			// The picked file comes back through onActivityResult, which forwards it to chooseFile
			// and then to OnPhotoFileSelected.
			chooseFile.showImgFileChooser();
			return true;
		}
		if (url.startsWith("cmd://take_photo/")) {
			chooseFile.showCamera();
			return true;
		}
		if (url.startsWith("cmd://get_my_position/")) {
			// contentType is set before getMyPosition, so the helper publishes whatever it obtains
			// as a location message.
			wxMsgPubHelper.contentType=3;//地理位置
			wxMsgPubHelper.getMyPosition();
			return true;
		}
		// The face and image panels are mutually exclusive: showing one hides the other and the
		// keyboard, and a second tap on the same command hides it again.
		if (url.startsWith("cmd://showface/")){
			if(face_ly.isShown()){
				face_ly.setVisibility(View.GONE);
			}else{
				inputMethodManager.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				image_ly.setVisibility(View.GONE);
				face_ly.setVisibility(View.VISIBLE);	  
			}
			return true;
		}
		if (url.startsWith("cmd://add_more/")){
			if(image_ly.isShown()){
				image_ly.setVisibility(View.GONE);
			}else{
				inputMethodManager.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				face_ly.setVisibility(View.GONE);	
				image_ly.setVisibility(View.VISIBLE);
			}
			return true;
		}
		// Acts only while the say button is visible, i.e. in text mode. It swaps the editor for
		// the recording area, hides both panels and shows choose instead of send, since there is
		// no text to send in voice mode.
		if(url.startsWith("cmd://say/")){
			if(say.isShown()){
				inputMethodManager.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				say.setVisibility(View.GONE);//说话
				write.setVisibility(View.VISIBLE);//写字
				edt.setVisibility(View.GONE);//编辑框
				saying.setVisibility(View.VISIBLE);
				
				face_ly.setVisibility(View.GONE);//表情
				image_ly.setVisibility(View.GONE);//图片
				
				send_but.setVisibility(View.GONE);
				choose_but.setVisibility(View.VISIBLE);
			}
			return true;
		}
		// Returns to text mode. The send/choose choice follows the same rule as the text watcher,
		// e.g. a box holding "hi" shows send and an empty box shows choose; focus then moves to
		// the editor and the keyboard is toggled on.
		if(url.startsWith("cmd://write/")){
			if(write.isShown()){
				write.setVisibility(View.GONE);//写字
				say.setVisibility(View.VISIBLE);//说话
				edt.setVisibility(View.VISIBLE);//编辑框
				saying.setVisibility(View.GONE);
				
				face_ly.setVisibility(View.GONE);//表情
				image_ly.setVisibility(View.GONE);//图片
				
				 if (et_content.getText().toString()==null
						 ||et_content.getText().toString().length()==0){
					 send_but.setVisibility(View.GONE);//发送
					 choose_but.setVisibility(View.VISIBLE);//选择
				 }else{
					 send_but.setVisibility(View.VISIBLE);
					 choose_but.setVisibility(View.GONE);
				 }
				
				et_content.requestFocus();
				inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.SHOW_FORCED);
			}
			return true;
		}
	   	return false;
	}
    
    /**
	 * 发布文字消息
	 */
	private void doWeiXunPub() {
		// Unlike the reply box, the text is not trimmed, so input such as "  " passes the length
		// check and is published.
		wxMsgPubHelper.content=et_content.getText().toString();
		if(wxMsgPubHelper.content==null||wxMsgPubHelper.content.length()==0){
			UserApp.showToast("请输入内容");
			return;
		}
		wxMsgPubHelper.contentType = 1;//文字
		wxMsgPubHelper.doWeiXunPub();
	}
    /**
	 * 清空输入框，隐藏表情
	 */
	public void doClearInput(){
		et_content.setText("");
		inputMethodManager.hideSoftInputFromWindow(et_content.getWindowToken(), 0);	 
		image_ly.setVisibility(View.GONE);	  
		face_ly.setVisibility(View.GONE);	  
	}
    //设置监听
    private void setListener(){
    	 et_content.setOnTouchListener(new View.OnTouchListener() {
    		    @SuppressLint("ClickableViewAccessibility")
				@Override
    		    public boolean onTouch(View arg0, MotionEvent arg1) {
    				boolean ifOpen=inputMethodManager.showSoftInput(arg0, InputMethodManager.SHOW_FORCED);
    				if(ifOpen){
    					face_ly.setVisibility(View.GONE);
    					image_ly.setVisibility(View.GONE);
    				}
    				return false;
    		    }
    		 });
    } 
    
    /**
	 * 根据输入内容切换发送与选择按钮
	 */
	private void setEditTextListeres() {
		// Only afterTextChanged does work. Typing the first character shows send and hides choose;
		// deleting the last character reverses it.
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String str = et_content.getText().toString();
				if (str!=null&&str.length()!=0){
					send_but.setVisibility(View.VISIBLE);//发送
					choose_but.setVisibility(View.GONE);//选择
				}else{
					send_but.setVisibility(View.GONE);
					choose_but.setVisibility(View.VISIBLE);
				}
			}
		});
  	}
    
    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
    	super.onActivityResult(arg0, arg1, arg2);
        // Only successful results are forwarded, with the request code, so chooseFile can match
        // its own request; cancelled pickers are ignored.
        if (arg1 == Activity.RESULT_OK) {
  		    chooseFile.onActivityResultForUpload(arg0, arg2);
        } 	
    }
    
    
    private void initdata(View v){
    	wxMsgPubHelper.theAct=getActivity();
    	inputMethodManager=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
    	
    }
    
    private void findView(View v){
   	    et_content=(EditText)v.findViewById(R.id.et_content);
   	    face_ly=v.findViewById(R.id.face_ly);
   	    image_ly=v.findViewById(R.id.image_ly);
   	    send_but=(Button)v.findViewById(R.id.btn_send);
   	    choose_but=(Button)v.findViewById(R.id.show_choose);
   	    
   	    //语音
   	    say=(Button)v.findViewById(R.id.say);
   	    write=(Button)v.findViewById(R.id.write);
   	    edt=v.findViewById(R.id.edt);
   	    saying=v.findViewById(R.id.saying);
   	    
   	    press_talk_ly=(LinearLayout)v.findViewById(R.id.press_talk_ly);
   	    voice_notice_tv=(TextView)v.findViewById(R.id.voice_notice_tv);
   	    iv_write_voice=(ImageView)v.findViewById(R.id.iv_write_voice);
	   	 
	   	 press_talk_ly.setVisibility(View.VISIBLE);
    	 recordListener();
		        
	    //========添加按，说话时显示状态===========
		 //录音时弹出的显示状态(正在说话)
		 talkPopupWindow=ContentUtils.createVoiceNoticePop(act, R.drawable.voice_noticebg_big, R.drawable.voice_smoll_talk, R.string.notice_please_talk,true);
		 //取消时弹出的显示状态(再次说话)
		 talkFailPopupWindow=ContentUtils.createVoiceNoticePop(act, R.drawable.voice_noticebg_big, R.drawable.voice_smoll_talk_fail, R.string.notice_please_talk_again,false);
		
    }
    
    /**
     * 点击录音监听
     */
    private void recordListener(){
    	press_talk_ly.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Screen coordinates of the press area place the popups at y = top - density*300,
				// e.g. a top of 1500 px at density 2 gives y = 900.
				int[] location=new int[2];
				v.getLocationOnScreen(location);
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
			        	voice_notice_tv.setText(getString(R.string.loosen_stop_talk));
			        	//设置显示状态
		        		if(talkFailPopupWindow!=null){talkFailPopupWindow.dismiss();}
						//录音中的popWindow
						if(talkPopupWindow!=null){
							talkPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0 , location[1]-(int)(act.getResources().getDisplayMetrics().density*300));
						}
			        	// Built from the user id and the current milliseconds plus ".amr", so
			        	// successive presses produce different file names.
			        	vh.voiceName=String.valueOf(UserApp.curApp().getBaUserId())+String.valueOf(System.currentTimeMillis())+".amr";
			        	try {
			        		//录音开始
							startRecordTime = SoundRecorderUtils.startRecord(vh.voiceName);
						} catch (IllegalStateException e) {
							//录音取消
		        			if(talkFailPopupWindow!=null){
	        					talkFailPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0 , location[1]-(int)(act.getResources().getDisplayMetrics().density*300));
		        				dismissTalkFailPup();
		        			}
			        		if(talkPopupWindow!=null){talkPopupWindow.dismiss();}
							e.printStackTrace();
						} catch (IOException e) {
							//录音取消
							if(talkFailPopupWindow!=null){
	        					talkFailPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0 , location[1]-(int)(act.getResources().getDisplayMetrics().density*300));
		        				dismissTalkFailPup();
		        			}
			        		if(talkPopupWindow!=null){talkPopupWindow.dismiss();}
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_UP:
					// UP and CANCEL are handled alike, so a gesture taken over by a parent view
					// still stops the recorder and may publish.
					case MotionEvent.ACTION_CANCEL:
			        	try {
			        		//录音(发布时)
			        		stopRecordTime = SoundRecorderUtils.stopRecord();//返回的毫秒数
			        		if(talkPopupWindow!=null){talkPopupWindow.dismiss();}
			        		if(talkFailPopupWindow!=null){talkFailPopupWindow.dismiss();}
		        			// Whole seconds, truncated: 1900 ms gives 1 and is discarded, 2500 ms
		        			// gives 2 and is published.
		        			vh.voiceTime=(int)((stopRecordTime-startRecordTime)/1000);
			        		if(vh.voiceTime<2){
			        			//录音取消
			        			if(talkFailPopupWindow!=null){
				        			 	talkFailPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0 , location[1]-(int)(act.getResources().getDisplayMetrics().density*300));
				        				dismissTalkFailPup();
				        			}
		    		        	press_talk_ly.setVisibility(View.VISIBLE);
		    		        	press_talk_ly.setBackgroundColor(Color.WHITE);
		    		        	voice_notice_tv.setText(getString(R.string.pressed_to_talk));
		    		        	iv_write_voice.setBackgroundResource(R.drawable.write_voice);//恢复按住说话
		    		        	// Clearing time and name marks the short recording as discarded
		    		        	// before the next press.
		    		        	vh.voiceTime=0;
		    		        	vh.voiceName="";
			        		}else{
			        			//录音发布
			        			press_talk_ly.setBackgroundColor(Color.WHITE);
			        			voice_notice_tv.setText(getString(R.string.pressed_to_talk));
			        			iv_write_voice.setBackgroundResource(R.drawable.write_voice);//发布之后，恢复按住说话
			        			wxMsgPubHelper.contentType=4;
			        			// The path must match where SoundRecorderUtils saved the file,
			        			// namely the app temp path, "/.record/" and the generated name.
			        			wxMsgPubHelper.doUploadVoiceFileEx(UserApp.getAppTempFilePath()+"/.record/"+vh.voiceName,vh.voiceTime);
			        		}
						} catch (Exception e) {
							//录音取消
							if(talkFailPopupWindow!=null){
	        					talkFailPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0 , location[1]-(int)(act.getResources().getDisplayMetrics().density*300));
		        				dismissTalkFailPup();
		        			}
		        			press_talk_ly.setBackgroundColor(Color.WHITE);
		    	        	voice_notice_tv.setText(getString(R.string.pressed_to_talk));
		    	        	iv_write_voice.setBackgroundResource(R.drawable.write_voice);//恢复按住说话
							e.printStackTrace();
						}
					
					
						break;
				
				
				}
				// Consuming every event keeps the gesture with this view, so UP or CANCEL arrives
				// and recording is always stopped.
				return true;
			}
			@SuppressLint("HandlerLeak")
			private synchronized void dismissTalkFailPup() {
				Handler handler_dis=new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 1) { 
							if(talkFailPopupWindow!=null){
			    				try {
			    					talkFailPopupWindow.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
			    			}
						
						}
					}
				};
				TimerTask task = new TimerTask() {  
					@Override  
					public void run() {  
				        handler_dis.sendEmptyMessage(1);  
					}  
				};  
				new Timer().schedule(task,1100);
			}
		});
    }
    	
}
