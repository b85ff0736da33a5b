/*
 * Base activity whose onCreate runs a fixed chain of hooks: read the intent, inflate the subclass
 * layout, attach the tag UI with the URL handler, then initClass, initHelper, initView, initEvent
 * and afterInit. initClass loads two typefaces from assets, and afterInit walks the whole content
 * tree applying them to TextViews. Subclasses fill in the empty hooks and doExecUrlEx; overriding
 * initClass or afterInit without calling super skips font loading or font application.
 */
package com.lorrazo.hkhd_common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.fragment.CtFragmentActivity;

public abstract class BaseFontActivity extends CtFragmentActivity
{
	/**
	 * Assigned in initClass and read by setTextStyleInLayout, so the font pass depends on
	 * initClass having run first.
	 */
	Typeface tf_regular, tf_medium;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initIntent();
		setContentView(getLayoutId());
		// urlExt is already set here because field initializers run when the object is built,
		// before onCreate.
		CtActEnvHelper.createCtTagUI(this, null, urlExt);
		initClass();
		initHelper();
		initView();
		initEvent();
		afterInit();
	}
	
	protected void initIntent(){};
	protected abstract int getLayoutId();
	protected void initClass(){
		AssetManager mgr = getAssets();//得到AssetManager
		tf_regular = Typeface.createFromAsset(mgr, "fonts/PingFang-SC-Regular.otf");//根据路径得到Typeface
		tf_medium = Typeface.createFromAsset(mgr, "fonts/PingFang-SC-Semibold.ttf");//根据路径得到Typeface
	};
	protected void initHelper(){};
	protected void initView(){};
	protected void initEvent(){};
	protected void afterInit(){
		// Running last means views added by the earlier hooks are also covered by the font pass.
		setTextStyle();
	}
	
	protected void setTextStyle(){

	    ViewGroup layout = (ViewGroup)findViewById(android.R.id.content);
	    setTextStyleInLayout(layout);
	}
	
	void setTextStyleInLayout(ViewGroup layout){
		for(int i=0;i<layout.getChildCount();i++){
	        View v = layout.getChildAt(i);
	        // Containers are recursed into rather than styled, so nested TextViews at any depth
	        // are reached.
	        if (v instanceof ViewGroup){
	            setTextStyleInLayout((ViewGroup)v);
	        }
	        else if (v instanceof TextView){
	        	// The title and right-layout views get the semibold face; every other TextView
	        	// gets the regular one.
	        	if(v.getId() == R.id.middle_title || v.getId() == R.id.right_layout){
	        		((TextView)v).setTypeface(tf_medium);
	        	}else{
	        		((TextView)v).setTypeface(tf_regular);
	        	}
	        }
	    }
	}
	
    protected CtActEnvHelper.OnCtViewUrlExecEvent urlExt = new CtActEnvHelper.OnCtViewUrlExecEvent()
    {
        @Override
        public boolean doExecUrl(Activity pActivity,View pNowView,String pUrl)
        {
            return doExecUrlEx(pNowView,pUrl);
        }
    };
    
    @SuppressLint("NewApi")
    protected boolean doExecUrlEx(View pNowView,String pUrl)
    {
        return false;
    }
	
}
