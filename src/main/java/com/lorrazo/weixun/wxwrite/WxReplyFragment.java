package com.lorrazo.weixun.wxwrite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.chatface.WxFaceFragment;
import com.lorrazo.fragment.CtFragment;
import com.lorrazo.weixun.R;
import com.lorrazo.weixun.wxpub.utils.WxReplyTextMsgPubHelper;

public class WxReplyFragment extends CtFragment{
	
	
    private int NUM_ITEMS = 5;
    private boolean isSelectFace = false;
    public WxReplyTextMsgPubHelper wxMsgPubHelper;
    public WxFaceFragment wxFaceFragment;
    private View rootView;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    private View face_ly;
    private EditText et_content;
    private Button send_but;
    private InputMethodManager inputMethodManager;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity act=getActivity();
        wxMsgPubHelper = new WxReplyTextMsgPubHelper(act);
        wxMsgPubHelper.theAct=act;
        
        manager = getFragmentManager();
        // The commit is asynchronous, so the face fragment is attached only when the host runs
        // pending transactions, not before this method returns.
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
        return rootView;
    }
    
    @Override
   	public void onActivityCreated(Bundle savedInstanceState) {
   		super.onActivityCreated(savedInstanceState);
   		// Must come after onCreateView, because rootView is assigned there; the null argument and
   		// urlEvt are passed as-is to the helper.
   		CtActEnvHelper.createCtTagUIEx(getActivity(),rootView, null, urlEvt);
   	}

   	CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
         public boolean doExecUrl(Activity act, View v, String url) {
           	return doExecUrlEx(v,url);
         }
    };
    
    /**
     * Returns true when the URL prefix was handled here and false otherwise, so the caller knows
     * whether the URL was consumed.
     */
    public boolean doExecUrlEx(View v, String url) { 
		// Consumed with no action, so this URL has no effect.
		if (url.startsWith("cmd://edittextmsg/")) {
			return true;
		}
		if (url.startsWith("cmd://sendmsg/")) {
			doWeiXunPub();
			return true;
		}
		if (url.startsWith("cmd://showface/")){
			if(face_ly.isShown()){
				face_ly.setVisibility(View.GONE);
			}else{
				// The keyboard is hidden before the face panel is shown, so the two do not appear
				// together.
				inputMethodManager.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				face_ly.setVisibility(View.VISIBLE);	  
			}
			return true;
		}
	   	return false;
	}
    
    /**
	 * 发布文字消息
	 */
	private void doWeiXunPub() {
		// Trimming means whitespace-only input such as "   " becomes empty and is rejected with
		// the toast instead of being published.
		wxMsgPubHelper.content=et_content.getText().toString().trim();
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
		// Depends on findView and initdata having run; before onCreateView these fields are still
		// null.
		et_content.setText("");
		inputMethodManager.hideSoftInputFromWindow(et_content.getWindowToken(), 0);	 
		face_ly.setVisibility(View.GONE);	 
	}
    //设置监听
    private void setListener(){
	  et_content.setOnTouchListener(new View.OnTouchListener() {
		    @SuppressLint("ClickableViewAccessibility")
			@Override
		    public boolean onTouch(View arg0, MotionEvent arg1) {
				// Forces the keyboard open on any touch; only when it actually opens is the face
				// panel hidden, and returning false lets the EditText still handle the touch for
				// focus and cursor placement.
				boolean ifOpen=inputMethodManager.showSoftInput(arg0, InputMethodManager.SHOW_FORCED);
				if(ifOpen){
					face_ly.setVisibility(View.GONE);
				}
				return false;
		    }
	  });
    } 
    
    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
    	super.onActivityResult(arg0, arg1, arg2);
    }
    private void initdata(View v){
    	wxMsgPubHelper.theAct=getActivity();
    	inputMethodManager=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
    	
    }
    
    private void findView(View v){
   	    et_content=(EditText)v.findViewById(R.id.et_content);
   	    (v.findViewById(R.id.say)).setVisibility(View.GONE);
   	    face_ly=v.findViewById(R.id.face_ly);
   	    send_but=(Button)v.findViewById(R.id.btn_send);
    }
    
}
