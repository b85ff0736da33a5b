/*
 * Binds tag strings on Android views to behaviour, and expands placeholder tokens such as ${...},
 * ${PARAM[...]} and $[[...]] against app, intent, loader and map data. createCtTagUI builds one
 * CtEnvViewEvents of shared listeners, then walks the view tree depth first, expanding each view's
 * text and applying its newline-separated name=value tag items (initval, visible_when, imgurl,
 * click targets and so on). Clicks, editor actions and focus changes later go through
 * doSimpleViewClicked and doUrlBlockExec, which expand each tag line as a URL and pass it to the
 * caller's hook or to AppUrlManager. Value getters and setters map widget state to strings, and
 * save/restore helpers copy templates or values into tags or a map so a view tree can be reset.
 * One static click guard is shared by every view.
 */
package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.ba.util.HanziToPinyin;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Static-only helper whose only mutable state is the three click-guard fields, so every screen and
 * every view in the process shares them.
 */
public class CtActEnvHelper {
	/**
	 * Prefix tried as a fallback key when a name is missing from a map; getCtFieldViewId
	 * hard-codes its length of 9.
	 */
	public static final String CHILD_DATABAND_NAME_PREFIX="DataBand_";
	/**
	 * Prefix of the map key that holds the option rows for a ${DROPDOWNVALUE[name]} lookup, e.g.
	 * DROPDOWNSQL_CITY for the name CITY.
	 */
	public static final String DROP_DOWN_SQL_HEADER="DROPDOWNSQL_";

	/**
	 * Id and time of the last accepted click. There is one pair for the whole process, so a click
	 * on a different view always passes and replaces them.
	 */
	private static int lastClickViewId;
	private static long lastClickTick;
	/**
	 * Default guard window in milliseconds, used when a view's tag has no click_delay item.
	 */
	private static int clickDelayTime=1000;
	public static void setClickDelayTime(int delayTime) {
		clickDelayTime=delayTime;
	}
	/**
	 * Rejects a repeat click on the same view id within the window. The tag text is searched for
	 * click_delay=N; a newline is appended so that a last item still has an end. E.g. the tag
	 * 'click_delay=300' gives p1=0, p2=15 and substring 12..15, which is '300'. A non-numeric
	 * value makes Long.parseLong throw. Only accepted clicks update the stored id and time.
	 */
	public static boolean canViewClick(View v) {
		long ct=System.currentTimeMillis();
		long delayTime=clickDelayTime;
		if (v.getTag()!=null) {
			String s=v.getTag().toString()+"\n";
			int p1=s.indexOf("click_delay=");
			if (p1>=0) {
				int p2=s.indexOf("\n", p1);
				if (p2>=0) delayTime=Long.parseLong(s.substring(p1+12, p2));
			}			
		}
		if (lastClickViewId==v.getId() && ct-lastClickTick<delayTime) return false;
		lastClickViewId=v.getId();
		lastClickTick=ct;
		return true;
	}
	/**
	 * Hook that can take over a URL before the default handler. Returning true stops
	 * AppUrlManager.gotoURL from being called.
	 */
	public static interface OnCtViewUrlExecEvent {
		boolean doExecUrl(Activity activity,View v, String url);
	}
	public static void createCtTagUI(final Activity activity,final Map<String, Object> paramMap,final OnCtViewUrlExecEvent urlEvent) {
		createCtTagUIEx(activity,null,paramMap,urlEvent);
	}
	/**
	 * When no root is given, the activity's content view is used. paramMap becomes its tag only if
	 * the tag is empty, so getDataMapOfView can reach the map from any descendant that has no
	 * closer Map tag.
	 */
	public static void createCtTagUIEx(final Activity activity,View lv,final Map<String, Object> paramMap,final OnCtViewUrlExecEvent urlEvent) {
		if (activity==null) return;
		CtEnvViewEvents evt=createCtTagUIEvt(activity,paramMap,urlEvent);
		if (lv==null) {
			lv=activity.findViewById(android.R.id.content);
			if (lv.getTag()==null) lv.setTag(paramMap);
		}
		checkViewTextTags(activity, lv, evt, null, paramMap);
	}
	/**
	 * Set of listeners built once per screen and shared by every view the tag walk wires up. The
	 * fields are package-visible and are read by execViewTagInitCmd.
	 */
	public static class CtEnvViewEvents {
		View.OnClickListener clickListener;
		TextView.OnEditorActionListener editorActionListener;
		View.OnFocusChangeListener focusChangeListener;
		OnCtViewUrlExecEvent urlExecEvent;
	}
	/**
	 * Returns null for a null activity, and execViewTagInitCmd then skips all listener wiring.
	 * Each listener captures the activity, paramMap and urlEvent passed in here.
	 */
	public static CtEnvViewEvents createCtTagUIEvt(final Activity activity,final Map<String, Object> paramMap,final OnCtViewUrlExecEvent urlEvent) {
		if (activity==null) return null;
		CtEnvViewEvents res=new CtEnvViewEvents();
		res.clickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CtActEnvHelper.canViewClick(v)) doSimpleViewClicked(activity,paramMap,v,urlEvent);
			}};
		res.editorActionListener=new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// The shared click guard also throttles editor actions. Every path returns false,
				// which leaves the key event to the widget's default handling.
				if (!canViewClick(view)) return false;
				// edit_target_view names another view whose tag URL runs as if that view were
				// clicked. The name is expanded first against the nearest Map-tagged ancestor's
				// map, or against paramMap when there is none.
				String s=getTagItemValue(view,"edit_target_view");
				if (s!=null && s.length()>0) {
					Map<String, Object> paraMapX = getDataMapOfView(view);
					if (paraMapX==null) paraMapX = paramMap;
					s = checkSpecValue(activity, s, null, paraMapX);
					View lv2=CtActEnvHelper.findActSubviewOfCtName(activity, view, s);
					if (lv2!=null) {
						doSimpleViewClicked(activity,paramMap,lv2,urlEvent);
					}
				}				
				return false;
			}
		};
		res.focusChangeListener=new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Losing focus reads onexit_target_view and gaining focus reads
				// onenter_target_view; both then use the same lookup and click path.
				String s;
				if (!hasFocus) 
					s=getTagItemValue(view,"onexit_target_view");
				else 
					s=getTagItemValue(view,"onenter_target_view");
				if (s!=null && s.length()>0) {
					Map<String, Object> paraMapX = getDataMapOfView(view);
					s = checkSpecValue(activity, s, null, paraMapX);
					View lv2=CtActEnvHelper.findActSubviewOfCtName(activity, view, s);
					if (lv2!=null) {
						doSimpleViewClicked(activity,paramMap,lv2,urlEvent);
					}
				}
			}
		};
		res.urlExecEvent=urlEvent;
		return res;
	}
	/**
	 * 执行指定view的点击事件
	 * @param activity
	 * @param paramMap
	 * @param v
	 * @param urlEvent
	 */
	public static void doSimpleViewClicked(final Activity activity,final Map<String, Object> paramMap,
			final View v,final OnCtViewUrlExecEvent urlEvent) {
		// Only a String tag is a command. A Map tag (a data holder) or no tag does nothing.
		if (v==null) return;
		Object tag=v.getTag();
		if (!(tag instanceof String)) return;
		doUrlBlockExec(activity,paramMap,v,urlEvent,(String)tag);
	}
	public static void doUrlBlockExec(Activity activity,Map<String, Object> paramMap,
    		View v, OnCtViewUrlExecEvent urlEvent, String url) {
		String url2=url;
		if (url==null) return;
		try {
			url2=url.trim();
			// A multi-line tag runs each line in order as its own URL. A CtRuntimeCancelException
			// thrown by any line stops the remaining lines.
			if (url2.indexOf('\n')>0) {
				String[] urls=url2.split("\n");
				for (String s:urls) doSimpleUrlExec(activity,paramMap,urlEvent,v,s);
				return;
			}
			doSimpleUrlExec(activity,paramMap,urlEvent,v,url2);
		} catch (CtRuntimeCancelException cex) {
			// A cancel whose message is ABORT is silent. Any other cancel is printed and shown as
			// an error dialog that includes the URL. Other exception types are not caught here.
			if ("ABORT".equals(cex.getMessage())) return;
			cex.printStackTrace();
			UserApp.showMessage(activity, 
					UserApp.getResString("ba_msg_error"), 
					UserApp.getResStringFmt("ba_appurl_exec_url_error", "执行URL出错 - %s ：%s",url2,cex.getMessage()));
		}
    }
	
    public static void doSimpleUrlExec(Activity activity,Map<String, Object> paramMap,
    		OnCtViewUrlExecEvent urlEvent, View v,String url) {
    	// Expansion uses uc=true, so substituted values go through NetUtil.urlEncode wherever the
    	// replacer applies it.
    	if (url==null) return;
    	Map<String, Object> lv_Map = getDataMapOfView(v);
		if (lv_Map==null) lv_Map = paramMap;
		// Tokens resolve against the nearest Map-tagged ancestor of v, falling back to paramMap.
		url = checkSpecValueEx(activity, url, null, lv_Map, true).trim();
    	if (url.length()==0) return;
    	// Lines that do not form a URL command after expansion are skipped, e.g. plain items such
    	// as initval=....
    	if (!hasUrlCmd(url)) return;
    	// The caller's hook sees the expanded URL first.
    	if (urlEvent!=null 
    			&& urlEvent.doExecUrl(activity,v, url)) return;
    	AppUrlManager.gotoURL(activity, v, url);
    	return;
    }
    
    /**
     * 获取缺省命名规范的控件的ID
     * @param cn
     * @return
     */
	public static int getCtFieldViewId(String cn) {
    	if (cn.startsWith(CHILD_DATABAND_NAME_PREFIX)) cn = cn.substring(9);
    	cn=HanziToPinyin.getPinYin(cn).toLowerCase();
    	return AppUrlManager.getAndroidResourceIdOfURL("res://id/ct_field_"+cn);
    }
    /**
     * 查找并检查控件，替换表示特定值的标识。
     */
    public static void checkViewTextTags(Activity activity, View v, CtEnvViewEvents evt, CtDataLoader loader, Map<String, Object> paramMap) {
    	// Pre-order walk: a view's own text and tag commands are handled before its children, so
    	// an inittagval or visibility change on a parent is already in place when its children are
    	// processed.
    	if (v==null) return;
    	checkViewText(activity, v, loader, paramMap);
    	// Tag commands run only for String tags; Map tags mark data scopes and are left alone.
    	if (v.getTag()==null || !(v.getTag() instanceof String))
    		;
    	else {
    		execViewTagInitCmd(activity,v,evt,loader,paramMap);
    	}
    	if (v instanceof ViewGroup) {
    		ViewGroup vg=(ViewGroup)v;
    		int vcount=vg.getChildCount();
    		for (int i=0; i<vcount; i++) {
    			View lv2=vg.getChildAt(i);
    			checkViewTextTags(activity, lv2, evt, loader, paramMap);
    		}
    	}
    }
	/**
	 * 执行每个控件的初始化设置，包括值设置，点击事件设置等
	 * @param activity
	 * @param v
	 * @param evt
	 * @param loader
	 * @param paramMap
	 */
	public static void execViewTagInitCmd(final Activity activity, View v, 
			CtEnvViewEvents evt, CtDataLoader loader, Map<String, Object> paramMap) {
		if (v==null) return;
		String cmd;
		// initval sets the view's value after expansion. setCtViewValue also updates an item_value
		// tag item if one is present.
		cmd = getTagItemValue(v,"initval"); 
		if (cmd!=null && cmd.length()>0) {
			cmd = CtActEnvHelper.checkSpecValue(activity, cmd,loader,paramMap);
			setCtViewValue(activity,v,null,cmd,loader,paramMap);
		}
		// inittagval replaces the whole tag with its expanded text. Every later item in this
		// method (visible_when, imgurl, the click URL and so on) is therefore read from the new
		// tag, not the original.
		cmd = getTagItemValue(v,"inittagval"); 
		if (cmd!=null && cmd.length()>0) {
			cmd = checkSpecValue(activity, cmd,loader,paramMap);
			if (v!=null) {
				v.setTag(cmd);
			}
		}
		// visible_when, enable_when and selected_when follow one pattern: strip the $[[ wrapper
		// with trimExprVal, expand the tokens, then evaluate the result to a boolean. A false
		// visibility result uses GONE, so the view takes no layout space.
		cmd = getTagItemValue(v,"visible_when");
		if (cmd!=null && cmd.length()>0) {
			cmd = trimExprVal(cmd);
			cmd = CtActEnvHelper.checkSpecValue(activity, cmd,loader,paramMap);
			if (CtAcExprHelper.evalExpr(cmd)) 
				v.setVisibility(View.VISIBLE);
			else
				v.setVisibility(View.GONE);
		}
		cmd = getTagItemValue(v,"enable_when");
		if (cmd!=null && cmd.length()>0) {
			cmd = trimExprVal(cmd);
			cmd = CtActEnvHelper.checkSpecValue(activity, cmd,loader,paramMap);
			if (CtAcExprHelper.evalExpr(cmd)) 
				v.setEnabled(true);
			else
				v.setEnabled(false);
		}
		cmd = getTagItemValue(v,"selected_when");
		if (cmd!=null && cmd.length()>0) {
			cmd = trimExprVal(cmd);
			cmd = CtActEnvHelper.checkSpecValue(activity, cmd,loader,paramMap);
			if (CtAcExprHelper.evalExpr(cmd)) 
				v.setSelected(true);
			else
				v.setSelected(false);
		}
		// request_focus=1 requests focus, and request_focus=0 hides the soft keyboard for this
		// view's window; any other value does nothing.
		cmd = getTagItemValue(v,"request_focus");
		if (cmd!=null && cmd.length()>0) {
			cmd = CtActEnvHelper.checkSpecValue(activity, cmd,loader,paramMap);
			if ("1".equals(cmd)) {
				v.requestFocus();
			} else if ("0".equals(cmd)) {
				InputMethodManager imm = 
						(InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}		
		// The imgurl item is applied to every view during init, not only on an explicit reload.
		checkReloadImgUrlEx(activity,v,loader,paramMap);
		// The editor listener is attached only to TextViews that name a target view.
		cmd = getTagItemValue(v,"edit_target_view"); 
		if (cmd!=null && cmd.length()>0 
				&& (v instanceof TextView) && evt!=null && evt.editorActionListener!=null) {
			((TextView)v).setOnEditorActionListener(evt.editorActionListener);
		}
		// One focus listener serves both items. It is attached when either item is set, and it
		// decides at event time which item to read.
		cmd = getTagItemValue(v,"onenter_target_view"); 
		if (cmd==null || cmd.length()==0) 
			cmd = getTagItemValue(v,"onexit_target_view");
		if (cmd!=null && cmd.length()>0 
				&& evt!=null && evt.focusChangeListener!=null) {
			v.setOnFocusChangeListener(evt.focusChangeListener);
		}
		// A click listener is set only on String tags that hold a URL command and lack the
		// [NO_CT_CMD] marker. The tag is read again here because inittagval may have replaced it.
		Object tag=v.getTag();
		if (tag==null || !(tag instanceof String)) ;
		else {
			String s=(String)tag;
			if (hasUrlCmd(s) 
					&& s.indexOf("[NO_CT_CMD]")<0
					&& evt!=null && evt.clickListener!=null)
				v.setOnClickListener(evt.clickListener);
		}
	}
	/**
	 * 检查并重新加载图片资源
	 * @param activity
	 * @param ctName
	 */
	public static void checkReloadImgUrl(Activity activity, String ctName) {
		// Looks the view up by name across the whole activity and re-runs its imgurl item with no
		// loader or map. Only tokens from app settings, the intent, views and user props can
		// resolve.
		if (activity==null) return;
		View lv = findViewOfCtName(activity, ctName);
		if (lv==null) return;
		checkReloadImgUrlEx(activity, lv, null, null);
	}
	public static void checkReloadImgUrlEx(Activity activity, View v, CtDataLoader loader, Map<String, Object> paramMap) {
		String cmd=getTagItemValue(v,"imgurl");
		if (cmd!=null && cmd.length()>0) {
			cmd = CtActEnvHelper.checkSpecValue(activity, cmd,loader,paramMap);
			// If expansion yields empty text, the load is skipped and the current image stays.
			if (cmd.length()>0)
				CtWebImageLoader.loadImageUrlToViewEx(activity, v, cmd,true);
		}
	}
	public static boolean hasUrlCmd(String s) {
		if (s==null || !s.contains("://")) return false;
		String[] urls = s.split("\n");
		for (String s2:urls) {
			int p1 = s2.indexOf("://");
			if (p1<0) continue;
			int p2 = s2.indexOf("=");
			if (p2<0 || p2>p1) return true;
		}
		return false;
	}
	/**
	 * Drops the leading $[ and the final ] of a $[[...]] value; e.g. '$[[a>1]]' (length 8) becomes
	 * substring(2,7), which is '[a>1]'. Any other text is returned unchanged.
	 */
	public static String trimExprVal(String s) {
		if (s.startsWith("$[[") && s.endsWith("]]"))
			return s.substring(2, s.length()-1);
		else 
			return s;
	}
	
	/**
	 * Reads one item from a String tag; a Map tag or a missing tag gives null.
	 */
	public static String getTagItemValue(View v, String tagItem) {
		if (v==null) return null;
		Object tag=v.getTag();
		if (tag==null || !(tag instanceof String)) return null;
		return getTagStringValue((String)tag, tagItem);
	}
	/**
	 * The tag text is a list of name=value lines. The fast path wraps the text in newlines and
	 * finds '\nname='; +2 skips the newline and the first letter, then name.length() skips the
	 * remaining letters plus '='. E.g. tag 'a=1\nimgurl= x ' with item imgurl yields ' x ', which
	 * trims to 'x'. Otherwise a line with leading spaces is matched after trimming, and its value
	 * is returned untrimmed. An absent item gives null.
	 */
	public static String getTagStringValue(String tag, String tagItem) {
		if (tag==null || tagItem==null || tagItem.length()==0) return null;
		String s = "\n"+tag+"\n";
		if (s.indexOf("\n"+tagItem+"=")>=0) {
			s=s.substring(s.indexOf("\n"+tagItem+"=")+2);
			s=s.substring(tagItem.length());
			int pos=s.indexOf("\n");
			if (pos==-1) return s.trim();
			else return s.substring(0, pos).trim();
		} else if (s.indexOf(tagItem+"=")>=0) {
			String[] lines = s.split("\n");
			for (String s2:lines) {
				if (s2.indexOf(tagItem+"=")<0) continue;
				s2 = s2.trim();
				if (s2.indexOf(tagItem+"=")!=0) continue;
				s2 = s2.substring(tagItem.length()+1);
				return s2;
			}
			return null;
		}
		return null;
	}
	/**
	 * Throws CtRuntimeException when the tag holds a non-String object, so a Map data tag is never
	 * overwritten. A null tag starts a new item list.
	 */
	public static void setTagItemValue(View v, String tagItem, String tagVal) {
		if (v==null || tagItem==null) return;
		if (v.getTag()!=null && !(v.getTag() instanceof String)) {
			throw new CtRuntimeException("View Tag is in use");
		}
		String tag = (String)v.getTag();
		v.setTag(setTagStringValue(tag, tagItem, tagVal));
	}
	/**
	 * An item that follows a newline is replaced in place up to the next newline. A name found
	 * elsewhere, such as an item on the first line, makes the text be rebuilt line by line,
	 * replacing lines whose trimmed form starts with name=. Otherwise '\nname=value' is appended,
	 * e.g. tag 'a=1' with b=2 becomes 'a=1\nb=2'. Leading newlines are then stripped, so a null
	 * tag yields 'b=2'. A null value is stored as empty.
	 */
	private static String setTagStringValue(String tag, String tagItem, String tagVal) {
		if (tag==null) tag="";
		if (tagVal==null) tagVal="";
		String s=tag;
		String s2="\n"+tagItem+"=";
		String sres;
		if (s.indexOf("\n"+tagItem+"=")>=0) {
			int p=s.indexOf("\n"+tagItem+"=");
			int p1=s.indexOf('\n',p+s2.length());
			if (p1>0)
				sres=s.substring(0,p)+s2+tagVal+s.substring(p1);
			else
				sres=s.substring(0,p)+s2+tagVal;
		} else if (s.indexOf(tagItem)>=0) {
			sres="";
			String[] lines = s.split("\n");
			for (String s3:lines) {				
				String s4=s3;
				String sbuf=sres+"\n";
				s2 = s3.trim();
				if (s2.startsWith(tagItem+"=")) s4=tagItem+"="+tagVal; 
				sres=sbuf+s4;
			}
		} else
			sres=s+s2+tagVal;
		while (sres.startsWith("\n")) sres=sres.substring(1);
		return sres;
	}
	/**
	 * Returns the tag without the named item when that item follows a newline. A null tag is
	 * treated as empty.
	 */
	private static String removeTagStringValue(String tag, String tagItem) {
		if (tag==null) tag="";
		String s=tag;
		String s2="\n"+tagItem+"=";
		String sres=tag;
		if (s.indexOf("\n"+tagItem+"=")>=0) {
			int p=s.indexOf("\n"+tagItem+"=");
			int p1=s.indexOf('\n',p+s2.length());
			if (p1>0)
				sres=s.substring(0,p)+s.substring(p1+1);
			else
				sres=s.substring(0,p);
		}
		if (sres.startsWith("\n")) sres=sres.substring(1);
		return sres;
	}
	/**
	 * 替换View上的表达式
	 * @param activity
	 * @param v
	 * @param loader
	 * @param paramMap
	 */
	public static void checkViewText(Activity activity, View v, CtDataLoader loader, Map<String, Object> paramMap) {
    	// Subclasses are tested before their base classes (EditText, ToggleButton, CheckBox,
    	// RadioButton and CheckedTextView all extend TextView, most of them through Button), so
    	// each widget reaches its own branch. Only text containing ${ or $[[ is rewritten; it is
    	// expanded and then formatted by the view's date_format and number_format items.
    	if (v instanceof EditText) {
			EditText lv_ET = (EditText) v;
			String s=lv_ET.getText().toString();
			if (hasExprVal(s)) {
    			lv_ET.setText(checkTagFormatSpecValue(activity,v,s,loader,paramMap));
    			return;
			}
			
		} else if (v instanceof ToggleButton) {
			ToggleButton lv_ET = (ToggleButton) v;
			String s=lv_ET.getTextOn().toString();
			if (hasExprVal(s)) {
    			lv_ET.setTextOn(checkTagFormatSpecValue(activity,v,s,loader,paramMap));
			}
			s=lv_ET.getTextOff().toString();
			if (hasExprVal(s)) {
    			lv_ET.setTextOff(checkTagFormatSpecValue(activity,v,s,loader,paramMap));
    			return;
			}
		} else if (v instanceof CheckBox) {
			CheckBox lv_ET = (CheckBox) v;
			String s=lv_ET.getText().toString();
			if (hasExprVal(s)) {
				lv_ET.setText(checkTagFormatSpecValue(activity,v,s,loader,paramMap));
				return;
			}
		} else if (v instanceof RadioButton) {
			RadioButton lv_ET = (RadioButton) v;
			String s=lv_ET.getText().toString();
			if (hasExprVal(s)) {
				lv_ET.setText(checkTagFormatSpecValue(activity,v,s,loader,paramMap));
				return;
			}
		} else if (v instanceof CheckedTextView) {
			CheckedTextView lv_ET = (CheckedTextView) v;
			String s=lv_ET.getText().toString();
			if (hasExprVal(s)) {
				lv_ET.setText(checkTagFormatSpecValue(activity,v,s,loader,paramMap));
				return;
			}
		} else if (v instanceof Button) {
			Button lv_ET = (Button) v;
			String s=lv_ET.getText().toString();
			if (hasExprVal(s)) {
				lv_ET.setText(checkTagFormatSpecValue(activity,v,s,loader,paramMap));
				return;
			}
		} else if (v instanceof TextView) {
			TextView lv_ET = (TextView) v;
			String s=lv_ET.getText().toString();
			if (hasExprVal(s)) {
				lv_ET.setText(checkTagFormatSpecValue(activity,v,s,loader,paramMap));
				return;
			}
		}
	}

	/**
	 * Cheap test for any placeholder, used by callers to skip expansion entirely. Null and empty
	 * strings give false.
	 */
	public static boolean hasExprVal(String s) {
		if (s==null) return false;
		if (s.length()==0) return false;
		return s.indexOf("${")>=0 || s.indexOf("$[[")>=0 ;
	}

	/**
	 * 设置一个View Ui控件的数据项值，如果tag中定义了item_value也会一并赋值
	 * @param activity
	 * @param v
	 * @param ctName view的名字
	 * @param v2 赋的值
	 * @param loader 数据加载对象
	 * @param paramMap数据MAP
	 */
	public static void setCtViewValue(Activity activity, View v, String ctName, Object v2, 
			CtDataLoader loader, Map<String, Object> paramMap) {
		// The value is converted to text, expanded and formatted for the widget. If the tag
		// already has an item_value item, that item gets the same expansion.
		setUiViewVal(v,checkTagFormatSpecValue(activity, v, TypeUtil.ObjectToString(v2), loader, paramMap));
		if (v.getTag() instanceof String && getTagItemValue(v,"item_value")!=null) {
			setTagItemValue(v,"item_value",checkTagFormatSpecValue(activity, v, TypeUtil.ObjectToString(v2), loader, paramMap));
		} 
	}
	/**
	 * Inverse of getCtViewValue. Checkable widgets treat 1 as checked (a ToggleButton also accepts
	 * true) and anything else as unchecked. A RadioGroup takes a child index: a negative index
	 * clears it, and an index that is out of range or not a RadioButton is ignored. Null becomes
	 * empty.
	 */
	public static void setUiViewVal(View v, String s) {
		if (s==null) s="";
    	if (v instanceof EditText) {
		    ((EditText)v).setText(s);
    	} else if (v instanceof ToggleButton) {
		    ((ToggleButton)v).setChecked("1".equals(s)||"true".equalsIgnoreCase(s));
    	} else if (v instanceof CheckBox) {
    		CheckBox lv_dv = (CheckBox)v;
		    lv_dv.setChecked("1".equals(s));
    	} else if (v instanceof RadioGroup) {
			int lv_iType = TypeUtil.ObjectToInt(s);
			if (lv_iType < 0) {
				((RadioGroup) v).clearCheck();
			} else {
				ViewGroup lv_vg = (ViewGroup)v;
				if (lv_iType < lv_vg.getChildCount()
						&& lv_vg.getChildAt(lv_iType) instanceof RadioButton) {
					((RadioButton) lv_vg.getChildAt(lv_iType)).setChecked(true);
				}
			}
    	} else if (v instanceof RadioButton) {
			((RadioButton) v).setChecked("1".equals(s)); // 检查是否选中一个radiobutton
		} else if (v instanceof CheckedTextView) {
			((CheckedTextView)v).setText(s);
		} else if (v instanceof Spinner) {
			((Spinner)v).setSelection(TypeUtil.ObjectToInt(s)); // 设置下拉列表选中项
		} else if (v instanceof ImageView) {
			// An ImageView or Button treats 1, 0 and empty text as selected state. Any other text
			// leaves an ImageView unchanged and becomes a Button's label.
			if ("1".equals(s)) ((ImageView)v).setSelected(true);
			if (s==null || s.length()==0 || "0".equals(s)) ((ImageView)v).setSelected(false);
		} else if (v instanceof Button) {
			if ("1".equals(s)) ((Button)v).setSelected(true);
			else if (s==null || s.length()==0 || "0".equals(s)) ((Button)v).setSelected(false);
			else ((Button)v).setText(s);
		} else if (v instanceof TextView) {
			((TextView)v).setText(s);
		}

	}
	/**
	 * 获取当前控件能表达的当前值,主要是业务应用里的UI数据输入控件部分，包括如下：
	 * 编辑文本：EditText<br/>
	 * 开关按钮：ToggleButton<br/>
	 * 复选框：CheckBox<br/>
	 * 单选组：RadioGroup <br/>
	 * 单选按钮：RadioButton <br/>
	 * 多层次文本 ：CheckedTextView<br/>
	 * 组合选择 ：Spinner <br/>
	 * 按钮 ：Button<br/>
	 * 普通文本 ：TextView<br/>
	 * @param viewId
	 * @return 控件当前值的字符串形式
	 */
	public static String getCtViewValue(Activity activity, int viewId) {
		if (activity==null) return null;
		View lv = activity.findViewById(viewId);
		if (lv==null) return null;
		return getCtViewValue(activity, lv);
	}
	public static String getCtViewValue(Activity activity, String ctName) {
		if (activity==null) return null;
		View view=findActSubviewOfCtName(activity, null, ctName);
		if (view==null) return null;
		return getCtViewValue(activity, view);
	}
	/**
	 * Checkable widgets report 1 or 0. A RadioGroup reports the index of its first checked
	 * RadioButton, counted over all of its children, or -1. A CheckedTextView reports its text
	 * only when checked, and a Spinner its selected position. A null view gives empty text, and a
	 * view that is not a TextView falls back to its item_value tag item.
	 */
	public static String getCtViewValue(Activity activity, View v) {
		String value = "";
		if (v==null) return "";
		if (v instanceof EditText) {
			value = ((EditText) v).getText().toString();
		} else if (v instanceof ToggleButton) {
			if (((ToggleButton) v).isChecked())
				value = "1";
			else
				value = "0";
		} else if (v instanceof CheckBox) {
			if (((CheckBox) v).isChecked())
				value = "1";
			else
				value = "0";
		} else if (v instanceof RadioGroup) {
			int ii = -1;
			ViewGroup vg = (ViewGroup) v;
			for (int j = 0; j < vg.getChildCount(); j++) {
				if (vg.getChildAt(j) instanceof RadioButton) {
					if (((RadioButton) vg.getChildAt(j)).isChecked()) {
						ii = j;
						break;
					}
				}
			}
			value = Integer.toString(ii);
		} else if (v instanceof RadioButton) {
			if (((RadioButton) v).isChecked())
				value = "1";
			else
				value = "0";
		} else if (v instanceof CheckedTextView) {
			if (((CheckedTextView) v).isChecked()) {
				value = ((CheckedTextView) v).getText().toString();
			}
		} else if (v instanceof Spinner) {
			value = TypeUtil.ObjectToString(((Spinner) v).getSelectedItemPosition());
		} else if (v instanceof Button) {
			value = ((Button) v).getText().toString();
		} else if (v instanceof TextView) {
			value = ((TextView) v).getText().toString();
		} else if (v.getTag() instanceof String) {
			String s = getTagItemValue(v, "item_value");
			if (s!=null)
				value = s;
		} 
		return value;
	}
	/**
	 * date_format parses the value as a date and reformats it; number_format then converts the
	 * value to a double and applies a DecimalFormat pattern, e.g. pattern 0.00 turns 3.14159 into
	 * 3.14 (with a '.' decimal separator). Both may apply in turn. A failing format is printed and
	 * the value kept.
	 */
	public static String formatTagValue(String value, View v) {
		if (v==null || value==null || value.length()==0) return value;
		String tv=getTagItemValue(v,"date_format"); 
		if (tv!=null && tv.length()>0) {
    		Date dt = TypeUtil.DateTimeConverter.StrToDateTime(value);
    		if (value != null) {
    			try {
    				value = TypeUtil.formatDate(dt, tv);
    			} catch (Throwable e) {
    				e.printStackTrace();
    			}
    		}
		}
		tv=getTagItemValue(v,"number_format"); 
		if (tv!=null && tv.length()>0) {
			double dtn = TypeUtil.ObjectToDouble(value);
			try {
				DecimalFormat df = new DecimalFormat(tv);
				value = df.format(dtn);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	/**
	 * 根据view自身或者View的上级的数据MAP
	 * @param v
	 * @return
	 */
	public static Map<String, Object> getDataMapOfView(View v) {
		// Walks from v up through its parents and returns the first tag that is a Map, so a row or
		// sub-panel tagged with its own map shadows the screen's map. Returns null when no
		// ancestor has one.
		while (v!=null) {
			if (v.getTag()!=null && (v.getTag() instanceof Map))
				return TypeUtil.CastToMap_SO(v.getTag());
			if (!(v.getParent() instanceof View)) break;
			v = (View)v.getParent();
		}
		return null;
		
	}
    /**
     * Replaces every occurrence of ostr. With uc, the replacement goes through NetUtil.urlEncode
     * first. If anything throws, including String.replace on a null replacement, the trace is
     * printed and str comes back unchanged.
     */
    public static String replaceStr(String str,String ostr,String rstr, boolean uc) {
    	if (str==null) return null;
		if (str.indexOf(ostr)>=0) try {
			String s = uc && rstr!=null?NetUtil.urlEncode(rstr):rstr;
			str = str.replace(ostr, s);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return str;
    }
	/**
	 * For ${DROPDOWNVALUE[ lookups that have a list under DROPDOWNSQL_<name>, the result defaults
	 * to the first row's VALUE, or its TEXT when that row has no VALUE key. It becomes the stored
	 * value only when some row's VALUE/TEXT equals it as text; e.g. rows [{VALUE:1},{VALUE:2}]
	 * with stored 2 give 2, and with stored 5 give 1. Any other prefix, or no list, returns
	 * dm.get(sp) directly.
	 */
	@SuppressWarnings("unchecked")
	private static Object GetMapPropertyValue(Map<?, ?> dm, String sp,String sPreStr){
    	if (dm==null) return null;
    	Object obj = null;
    	Object dmval=null;
    	dmval = dm.get(sp);
		if ("${DROPDOWNVALUE[".equalsIgnoreCase(sPreStr)) {
			Object sqlval = dm.get(DROP_DOWN_SQL_HEADER+sp);
			if(sqlval instanceof List<?>){
				List<Map<String, Object>> lstValues = TypeUtil.CastToList_SO(sqlval);
	    		if (lstValues != null && lstValues.size() > 0) {
		    		if (lstValues.get(0).containsKey("VALUE"))
		    			obj = lstValues.get(0).get("VALUE");
		    		else
		    			obj = lstValues.get(0).get("TEXT");
	    		}
				if (dmval!=null&& !"".equals(dmval) && lstValues!=null && lstValues.size()>0) {
					for (Map<String, Object> m : lstValues) {
						String sv;
						if (m.containsKey("VALUE")) 
							sv = TypeUtil.ObjectToString(m.get("VALUE"));
						else 
							sv = TypeUtil.ObjectToString(m.get("TEXT"));
						if (sv==null || !sv.equals(dmval.toString())) continue;
						obj = dmval;
						break;
					}
				}
			}else{
				obj = dmval;
			}
    	} else
    		obj = dmval;
    	return obj;
    }
	/**
	 * 检查给定的属性路径是否有效，如果是，查找、分析该属性路径所属的Map和属性名称，以及对应的List对象:也可能没有
	 * @param dm
	 * @param sp
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> GetMapPropertyInfo(Map<String, Object> dm,String sp) {
		if (dm==null || sp==null || "".equals(sp)) return null;
    	List<Object> lstData=null;
		sp = new String(sp);
    	while (sp.indexOf('.')>0 && (dm==null || dm.get(sp)==null)) {
    		int p1= sp.indexOf('.');
    		String s2=sp.substring(0,p1);
    		sp=sp.substring(p1+1);
    		if (dm!=null) {
       			Object ob = dm.get(s2);
       			// A segment missing from the map falls back to a DataBand_ child of that name.
       			if(ob==null&&!dm.containsKey(s2)&&dm.containsKey(CHILD_DATABAND_NAME_PREFIX+s2))
       				ob = dm.get(CHILD_DATABAND_NAME_PREFIX+s2);
           		if (ob instanceof Map<?, ?>) {
           			dm=TypeUtil.CastToMap_SO(ob);
           			lstData=null;
           		} else if (ob instanceof List<?>) {
           			lstData=(List<Object>)ob;
           			dm=null;
           		} else
           			return null;
       		} else if (lstData!=null) {
       			Object ob=null;
       			if (s2.indexOf("ITEMS[")==0 && s2.lastIndexOf(']')==s2.length()-1) {
       				int pn=TypeUtil.ObjectToInt(s2.substring(6, s2.length()-1));
       				// An index of 0, a negative index or one past the end leaves ob null, and the
       				// whole path then fails with null.
       				if (pn>0 && pn<=lstData.size()) ob = lstData.get(pn-1);
       			}
       			if (ob instanceof Map<?, ?>) {
               		dm=TypeUtil.CastToMap_SO(ob);
               		lstData=null;
           		} else if (ob instanceof List<?>) {
           			lstData=(List<Object>)ob;
           			dm=null;
           		} else
           			return null;
       		} else
       			return null;
    	}
    	Map<String, Object> result=new HashMap<String, Object>();
    	if (lstData!=null) {
    		result.put("RESULT_LIST", lstData);
    		result.put("RESULT_KEY", sp);
    	} else {
    		if (dm==null)
    			return null;
    		result.put("RESULT_MAP", dm);
    		// The last segment also gets the DataBand_ fallback when the plain key is absent.
    		if (!dm.containsKey(sp) && dm.containsKey(CHILD_DATABAND_NAME_PREFIX+sp))
    			sp = CHILD_DATABAND_NAME_PREFIX+sp;   		
    		result.put("RESULT_KEY", sp);
    	}
		return result;	
	}
    /**
     * 将str中的前缀和后缀中间的字符串替换成Map中的值
	 */
	@SuppressWarnings("unchecked")
	public static String checkRepMapValue(String str,Map<String, Object> paramMap,String sPreStr, String sPostStr,boolean uc) {
		if (str == null || "".equals(str)) {
			return str;
		} else {	
			if (paramMap == null) return str;
			if (str.indexOf(sPreStr)<0) return str;
			
			if (str.indexOf(sPreStr)>=0 && "]}".equals(sPostStr)) {
				String sVal;
				// 处理${PARAM[xxxx]}的替换
				int pre=0;
				int p1, p2;
	    		// Each pass replaces the leftmost marker. The cap of 500 passes bounds the loop
	    		// when a substituted value itself contains the prefix.
	    		while (pre<500) {
	    			pre++;
	        		p1 = str.indexOf(sPreStr);
					if (p1==-1) break;
					p2 = str.indexOf(sPostStr, p1);
					// An unclosed marker ends the loop.
					if (p2<=p1) break;
					if (p2 > p1) {
						String sp = str.substring(p1 + sPreStr.length(), p2);
						if(sPreStr.equals("${PARAM[") && !paramMap.containsKey(sp) && !sp.startsWith("PARAM_")) {
							/* 如果paramMap中没有对应的值则加上前缀("PARAM_")再试一次 */
							sp = "PARAM_" + sp;
			        	}
						// A plain name tries the exact key, then its upper-case form, then
						// DataBand_ plus the name. List values render as empty text.
						if (sp.indexOf('.')==-1) {
							if(!paramMap.containsKey(sp)&&paramMap.containsKey(sp.toUpperCase()))
								sp=sp.toUpperCase();
							else if(!paramMap.containsKey(sp)&&paramMap.containsKey(CHILD_DATABAND_NAME_PREFIX+sp))
								sp=CHILD_DATABAND_NAME_PREFIX+sp;
							Object o = GetMapPropertyValue(paramMap,sp,sPreStr);
							if (o == null)
								sVal = "";
							else if (o instanceof java.util.List<?>)								
								sVal = "";
							else {
								sVal = TypeUtil.ObjectToString(o);
							}
						} else {
							// For a dotted path, a list result renders COUNT as the list size; any
							// other key renders the named field of every row that has it, joined
							// by commas, e.g. LINES.NAME over rows A and B gives 'A,B'. A map
							// result renders its field as a plain name would, and an unresolved
							// path renders as empty.
							Map<String, Object> result=GetMapPropertyInfo(paramMap,sp);
							if (result==null) {
								sVal=null;
							} else {
								String resultKey=(String)result.get("RESULT_KEY");
								List<Object> lstData=(List<Object>)result.get("RESULT_LIST");
								Map<String, Object> resultMap=(Map<String, Object>)result.get("RESULT_MAP");
								if (lstData!=null) {
									if ("COUNT".equalsIgnoreCase(resultKey)) {
										sVal=Integer.toString(lstData.size());
									} else {
										sVal="";
										List<Map<String, Object>> lstData2=TypeUtil.CastToList_SO(lstData);
										for (Map<String, Object> m:lstData2) {
											if (m.containsKey(resultKey)) {
												if (sVal.length()>0) sVal+=",";
												sVal+=TypeUtil.ObjectToString(m.get(resultKey));
											}
										}
									}
								} else if (resultMap!=null) {
									Object obj=GetMapPropertyValue(resultMap,resultKey,sPreStr);
									if (obj==null)
										sVal="";
									else if (obj instanceof java.util.List<?>)								
										sVal="";
									else {
										sVal = TypeUtil.ObjectToString(obj);
									}
								} else
									sVal=null;
							}
						}
						if (sVal == null)
							sVal = "";
						// With uc the value is encoded after lookup and before it is spliced in.
						// p2+2 skips the two-character ]} suffix, which this branch guarantees.
						if (uc)	sVal = NetUtil.urlEncode(sVal);
						// 替换属性名称
	                	str = str.substring(0, p1) + sVal+ str.substring(p2+2);
	            	}
	        	}
			} else {
				// Every key is tried. Strings pass through, null becomes empty, a Date uses
				// yyyy-MM-dd HH:mm:ss, and other objects use toString.
				Iterator<String> itTor = paramMap.keySet().iterator();
				while (itTor.hasNext()) {
					String sp = itTor.next();
					Object o = paramMap.get(sp);
					String sVal;
					if (o instanceof String) {
						sVal = (String) o;
					} else if (o == null) {
						sVal = "";
					} else if (o instanceof Date) {
						sVal = TypeUtil.formatDate(
								(Date) o, "yyyy-MM-dd HH:mm:ss");
					} else
						sVal = o.toString();
					str = replaceStr(str, sPreStr + sp + sPostStr, sVal, uc);
				}
			}
    		// Any marker still present whose name consists of word characters or CJK ideographs is
    		// removed, so it does not reach the view or the URL as text.
    		if (str.indexOf(sPreStr)>=0 && "]}".equals(sPostStr)) {
        		// 将最后多余的属性名称都去掉
        		try {
        			Pattern pt = Pattern.compile(Pattern.quote(sPreStr) + "([\\w|\\u4e00-\\u9fa5]+)" + Pattern.quote(sPostStr),java.util.regex.Pattern.CASE_INSENSITIVE);
        			str = pt.matcher(str).replaceAll("");
        		} catch (Throwable e) {
        			e.printStackTrace();
        		}
        	} 
			return str;
		}

	}

    /**
     * Object-returning twin of the ]} mode. Only the first marker is looked up, and its raw value
     * is returned rather than spliced in, so a list stays a list (or becomes its size as text for
     * COUNT). Returns null when there is no marker, the suffix is not ]}, the marker is unclosed
     * or nothing resolves.
     */
    @SuppressWarnings("unchecked")
    public static Object checkRepMapObjValue(String str,Map<String, Object> paramMap,String sPreStr, String sPostStr) {
		if (str == null || "".equals(str)) {
			return null;
		} else {	
			if (paramMap == null) return null;
			if (str.indexOf(sPreStr)<0) return null;
			
			if (str.indexOf(sPreStr)>=0 && "]}".equals(sPostStr)) {
				// 处理${PARAM[xxxx]}的替换
				int p1, p2;
				{
		    		p1 = str.indexOf(sPreStr);
					p2 = str.indexOf(sPostStr, p1);
					if (p2 > p1) {
						String sp = str.substring(p1 + sPreStr.length(), p2);
						if(sPreStr.equals("${PARAM[") && !paramMap.containsKey(sp) && !sp.startsWith("PARAM_")) {
							/* 如果paramMap中没有对应的值则加上前缀("PARAM_")再试一次 */
							sp = "PARAM_" + sp;
			        	}
						if (sp.indexOf('.')==-1) {
							if(!paramMap.containsKey(sp)&&paramMap.containsKey(sp.toUpperCase()))
								sp=sp.toUpperCase();
							else if(!paramMap.containsKey(sp)&&paramMap.containsKey(CHILD_DATABAND_NAME_PREFIX+sp))
								sp=CHILD_DATABAND_NAME_PREFIX+sp;
							Object o = GetMapPropertyValue(paramMap,sp,sPreStr);
							return o;
						} else {
							Map<String, Object> result=GetMapPropertyInfo(paramMap,sp);
							if (result==null) {
								return null;
							} else {
								String resultKey=(String)result.get("RESULT_KEY");
								List<Object> lstData=(List<Object>)result.get("RESULT_LIST");
								Map<String, Object> resultMap=(Map<String, Object>)result.get("RESULT_MAP");
								if (lstData!=null) {
									if ("COUNT".equalsIgnoreCase(resultKey))
										return Integer.toString(lstData.size());
									else
										return lstData;
								} else if (resultMap!=null) {
									Object obj=GetMapPropertyValue(resultMap,resultKey,sPreStr);
									return obj;
								} else
									return null;
							}
						}
					}
				}
			}
			return null;
		}
    }
	/**
	 * Replaces each ${SHAREPREF[name]} with the shared preference value, defaulting to empty,
	 * until no marker is left or one is unclosed.
	 */
	public static String checkRepSharePrefValue(Context act,String str,String sPreStr, String sPostStr,boolean uc) {
		if (str == null || "".equals(str)) {
			return str;
		} else {			
			if (str.indexOf(sPreStr)<0) return str;
			
			if (str.indexOf(sPreStr)>=0 && "]}".equals(sPostStr)) {
				int p1,p2;
				String sVal;
	    		while (true) {
	        		p1 = str.indexOf(sPreStr);
	    			if (p1==-1) break;
	        		p2 = str.indexOf(sPostStr, p1);
	    			if (p2<=p1) break;
					if (p2 > p1) {
						String sp = str.substring(p1 + sPreStr.length(), p2);
						sVal = UserApp.curApp().getSharePrefParamValue(sp, "");
						// Encodes only when the value contains '%'; other characters are left as
						// they are. The same rule applies to resource strings.
						if (uc && sVal.indexOf('%')>=0) sVal=NetUtil.urlEncode(sVal);
	                	str = str.substring(0, p1) + sVal+ str.substring(p2+2);
	            	}
	        	}
			}
    		if (str.indexOf(sPreStr)>=0 && "]}".equals(sPostStr)) {
        		// 将最后多余的属性名称都去掉
    			try {
    				Pattern pt = Pattern.compile(Pattern.quote(sPreStr) + "([\\w|\\u4e00-\\u9fa5]+)" + Pattern.quote(sPostStr),java.util.regex.Pattern.CASE_INSENSITIVE);
    				str = pt.matcher(str).replaceAll("");
    			} catch (Throwable e) {
    				e.printStackTrace();
    			}
        	} 
			return str;
		}

	}
	/**
	 * Same loop as the SharePref variant, taking values from
	 * AppUrlManager.getAndroidResourceString for the named resource.
	 */
	public static String checkRepResStrValue(Context act,String str,String sPreStr, String sPostStr,boolean uc) {
		if (str == null || "".equals(str)) {
			return str;
		} else {			
			if (str.indexOf(sPreStr)<0) return str;
			
			if (str.indexOf(sPreStr)>=0 && "]}".equals(sPostStr)) {
				int p1,p2;
				String sVal;
	    		while (true) {
	        		p1 = str.indexOf(sPreStr);
	    			if (p1==-1) break;
	        		p2 = str.indexOf(sPostStr, p1);
	    			if (p2<=p1) break;
					if (p2 > p1) {
						String sp = str.substring(p1 + sPreStr.length(), p2);
						sVal = AppUrlManager.getAndroidResourceString(act, sp);
						if (uc && sVal.indexOf('%')>=0) sVal=NetUtil.urlEncode(sVal);
	                	str = str.substring(0, p1) + sVal+ str.substring(p2+2);
	            	}
	        	}
			}
    		if (str.indexOf(sPreStr)>=0 && "]}".equals(sPostStr)) {
        		// 将最后多余的属性名称都去掉
    			try {
    				Pattern pt = Pattern.compile(Pattern.quote(sPreStr) + "([\\w|\\u4e00-\\u9fa5]+)" + Pattern.quote(sPostStr),java.util.regex.Pattern.CASE_INSENSITIVE);
    				str = pt.matcher(str).replaceAll("");
    			} catch (Throwable e) {
    				e.printStackTrace();
    			}
        	} 
			return str;
		}

	}

    /**
     * Replaces each ${VIEW[name]} with getCtViewValue of the view found by that name in the
     * activity; a missing view gives empty text. With uc every value is encoded, unlike the
     * resource and SharePref variants, which encode only values containing '%'.
     */
    public static String checkRepViewValue(Activity activity,String str,String sPreStr, String sPostStr,boolean uc) {
		if (str == null || "".equals(str)) {
			return str;
		} else {			
			if (str.indexOf(sPreStr)<0) return str;
			
			if (str.indexOf(sPreStr)>=0 && "]}".equals(sPostStr)) {
				int p1,p2;
				String sVal;
	    		while (true) {
	        		p1 = str.indexOf(sPreStr);
	    			if (p1==-1) break;
	        		p2 = str.indexOf(sPostStr, p1);
	    			if (p2<=p1) break;
					if (p2 > p1) {
						String sp = str.substring(p1 + sPreStr.length(), p2);
						View v = CtActEnvHelper.findViewOfCtName(activity, sp);
						if (v!=null)
							sVal=getCtViewValue(activity, v);
						else
							sVal=null;
						if (sVal==null) sVal="";
						if (uc) sVal=NetUtil.urlEncode(sVal);
	                	str = str.substring(0, p1) + sVal+ str.substring(p2+2);
	            	}
	        	}
			}
    		if (str.indexOf(sPreStr)>=0 && "]}".equals(sPostStr)) {
        		// 将最后多余的属性名称都去掉
    			try {
    				Pattern pt = Pattern.compile(Pattern.quote(sPreStr) + "([\\w|\\u4e00-\\u9fa5]+)" + Pattern.quote(sPostStr),java.util.regex.Pattern.CASE_INSENSITIVE);
    				str = pt.matcher(str).replaceAll("");
    			} catch (Throwable e) {
    				e.printStackTrace();
    			}
        	} 
			return str;
		}

	}
    
	public static View findViewOfCtName(Activity activity, String ctName) {
		String s=HanziToPinyin.getPinYin(ctName);
    	int vid=AppUrlManager.getAndroidResourceIdOfURL("res://id/"+s);
		if (vid>0) {
	    	View lv = activity.findViewById(vid);
	    	if (lv!=null) return lv;
		}
    	if (vid<=0) {
        	vid=AppUrlManager.getAndroidResourceIdOfURL("res://id/ct_field_"+s);
    		if (vid>0) {
    			View lv = activity.findViewById(vid);
    			if (lv!=null) return lv;
    		}
    	}
		return null;
	}
	/**
	 * Searches under the nearest ancestor (or v itself) whose tag is a Map, so a name resolves
	 * inside the current row or sub-form first. If no such ancestor exists, the search starts at
	 * v. The id is resolved as in findViewOfCtName.
	 */
	public static View findSubviewOfCtName(View v, String ctName) {
		View lv=null;
		lv=v;
		while (lv!=null) {
			if (lv.getTag()!=null) {
				if (lv.getTag() instanceof Map<?,?>) {
					v=lv;
					break;
				}
			}
			if ((lv.getParent() instanceof View)) 
				lv = (View)lv.getParent();
			else 
				break;
		}
		String s=HanziToPinyin.getPinYin(ctName);
    	int vid=AppUrlManager.getAndroidResourceIdOfURL("res://id/"+s);
		if (vid<=0) {
			vid=AppUrlManager.getAndroidResourceIdOfURL("res://id/ct_field_"+s);
		}
		if (vid>0) {
			lv = v.findViewById(vid);
			return lv;
		} else
			return null;
	}
    /**
     * 根据给定的控件名称找到对应的View
     * @param activity
     * @param v
     * @param ctName
     * @return
     */
	public static View findActSubviewOfCtName(Activity activity, View v, String ctName) {
		// Tries the scoped search from v first, then the whole activity.
		if (ctName==null) return null;
		View lv=null;
		if (v!=null) lv = findSubviewOfCtName(v,ctName);
		if (lv==null) lv = findViewOfCtName(activity, ctName);
		return lv;
	}
	
	/*
	 * 根据Id进行Show和Hide
	 */
	public static void ShowOrHideViewById(Activity activity, View v,String id,int nOpt){
		View vById = findActSubviewOfCtName(activity, v, id);
		if(vById!=null){
			if(nOpt == 1){
				vById.setVisibility(View.VISIBLE);
			}else{
				vById.setVisibility(View.GONE);
			}
		}
		// 查找可能存在的listview
		lstv: while (v!=null) {
			if (!(v.getParent()instanceof View)) {
				break lstv;
			}
			if (v.getParent()instanceof android.widget.ListView) {
				View lv = (View) v.getParent();
				for (int ii = 0; ii < ((ListView) v.getParent()).getChildCount(); ii++) {
					if (((ListView) v.getParent()).getChildAt(ii) == null)
						continue;
					View vix = CtActEnvHelper.findActSubviewOfCtName(activity, ((ListView) v.getParent()).getChildAt(ii), id);
					if (vix != null) {
						if(nOpt == 1){
							vix.setVisibility(View.VISIBLE);
						}else{
							vix.setVisibility(View.GONE);
						}
					}
				}
				v = lv;
			} else if (v.getParent() instanceof View) {
				v = (View) v.getParent();
				View vById2 = CtActEnvHelper.findActSubviewOfCtName(activity,v,id);
				if(vById2!=null){
					if(nOpt == 1){
						vById2.setVisibility(View.VISIBLE);
					}else{
						vById2.setVisibility(View.GONE);
					}
				}
			} else
				break lstv;
		}
	}
	
    /**
     * 根据tag找出目标view, 查找指定的view和它的上级.
     * @param v
     * @param tag
     * @return
     */

	public static View findViewByTag(View v, String tag) {
    	// Climbs from v. A Map-tagged view is searched with findViewWithTag first; a ListView
    	// parent is searched itself and then row by row; any other parent is searched, and the
    	// climb continues only while nothing is found. Returns the first match, or null.
    	View viewFocus = null;
    	lstv : while(true){
    		if(v == null)
    			break lstv;
    		if (v.getTag() != null && (v.getTag() instanceof Map<?,?>)) {
    			viewFocus = v.findViewWithTag(tag);
    			if (viewFocus != null)
    				return viewFocus;
			} 
    		if ((v.getParent() instanceof View)) {
    			if(v.getParent() instanceof ListView){
    				v = (View)v.getParent();
    				viewFocus = ((ListView)v).findViewWithTag(tag);
    				if(viewFocus == null){
    					for (int ii = 0; ii < ((ListView)v).getChildCount(); ii++) {
    						if (((ListView)v).getChildAt(ii) == null)
								continue;
    						viewFocus = ((ListView)v).getChildAt(ii).findViewWithTag(tag);
    						if(viewFocus == null)
    							continue;
    						else
    							break;
						}
    					if(viewFocus != null)
    						break lstv;
    					continue;
    				}
    			}else if(v.getParent() instanceof View){
    				v = (View) v.getParent();
    				viewFocus = v.findViewWithTag(tag);
    				if(viewFocus == null)
    					continue;
    			}
    			break lstv;
    		}
    		break lstv;
    	}
    	return viewFocus;
	}

	/**
	 * 最常用的检查表达式的函数
	 * @param c
	 * @param value
	 * @return
	 */
    public static String checkSpecValueC(Context c,String value) {
    	return checkSpecValueEx(c, value, null, null,false);
    }
    /**
     * Expansion followed by the view's date_format and number_format items. v may be null, which
     * skips formatting.
     */
    public static String checkTagFormatSpecValue(Context act,View v, String value,CtDataLoader loader,Map<String, Object> dataMap) {
    	value = checkSpecValueEx(act,value,loader,dataMap,false);
    	if (v!=null) value=formatTagValue(value, v);
    	return value;
    }
    /**
     * Evaluates each $[[expr]] from left to right with CtAcExprHelper.calExpr and splices the
     * result in place. Under uc the expression is decoded first if it contains '%', and the result
     * is encoded. Escapes in the result map #44 to ',', #40 to '(', #41 to ')' and #13 to a
     * newline, e.g. 'a#44b' becomes 'a,b'. Stops at the first marker without a closing ]].
     */
    public static String checkRepExprValue(String value, boolean uc) {
    	if (value == null || "".equals(value)) {
			return value;
		}
    	String sPreStr="$[[", sPostStr="]]";
    	if (value.indexOf(sPreStr)<0) return value;
    	while (true) {
    		int p1 = value.indexOf(sPreStr);
    		if (p1<0) break;
    		int p2 = value.indexOf(sPostStr, p1);
    		if (p2<0) break;
    		String s1=value.substring(0,p1);
    		String s2=value.substring(p1+sPreStr.length(),p2);
    		String s3=value.substring(p2+sPostStr.length());
    		if (uc && s2.indexOf('%')>=0) s2=NetUtil.urlDecode(s2);
    		s2=CtAcExprHelper.calExpr(s2);
    		if (s2.indexOf('#')>=0)
    			s2=s2.replaceAll("#44", ",").replaceAll("#40", "(")
    			.replaceAll("#41", ")").replaceAll("#13", "\n");
    		if (uc) s2 = NetUtil.urlEncode(s2);
    		value=s1+s2+s3;
    	}
    	return value;
    }
    /**
     * #13 in the incoming value becomes a newline before it is set. No loader or map is passed, so
     * only global tokens expand.
     */
    public static void setViewValue(Activity activity, String ctName, String value) {
    	if (activity==null) return;
    	View curView = CtActEnvHelper.findActSubviewOfCtName(activity, null, ctName);
    	if (curView!=null)
    		CtActEnvHelper.setCtViewValue(activity, curView, ctName, value.replaceAll("#13", "\n"), null, null);		
    }
    public static void setViewValue(Activity activity, int viewId, String value) {
    	if (activity==null) return;
    	View curView = activity.findViewById(viewId);
    	if (curView!=null)
    		CtActEnvHelper.setCtViewValue(activity, curView, null, value.replaceAll("#13", "\n"), null, null);		
    }
    
    /**
     * 通过服务器端的命令来设置ct框架里的控件
     * 格式为:(id可以为空，也可以是Android的native id，比如：@+id/xxx)
     * idtag=id:tag1=valueX1\ntag1=valueX2...... &idtag=id:tag2=.......
     * idvalue=ctrlname:ctvalue &idvalue=ctrlname:ctvalue ......
     * @param activity
     * @param v
     * @param initCmd
     * @param loader
     * @param paramMap
     * @param evt
     */
    public static void execSetViewCmd(Activity activity, View v,String initCmd, CtDataLoader loader, 
    		Map<String, Object> paramMap, CtEnvViewEvents evt) {
		// Consumes idvalue parameters one at a time, removing each after use so the loop ends when
		// none is left. Entries without ':' or with an empty name before it are skipped but still
		// removed. All idvalue entries run before any idtag entry.
		String cmd;
		for (;;) {
			cmd=NetUtil.getUrlParamValue(initCmd, "idvalue");
			if (cmd == null) break;
			int p1=cmd.indexOf(':');
			if (p1>0) {
				String sName=cmd.substring(0, p1);
				cmd=cmd.substring(p1+1);
				View lv2=CtActEnvHelper.findActSubviewOfCtName(activity, v, sName);
				if (lv2!=null) 
					CtActEnvHelper.setCtViewValue(activity, lv2, sName, cmd.replaceAll("#13", "\n"), loader, paramMap);	
			}
			initCmd = NetUtil.removeOneUrlParam(initCmd, "idvalue");
		}
		for (;;) {
			cmd=NetUtil.getUrlParamValue(initCmd, "idtag");
			if (cmd == null) break;
			int p1=cmd.indexOf(':');
			if (p1>0) {
				String sName=cmd.substring(0, p1);
				cmd=cmd.substring(p1+1);
				View lv2=CtActEnvHelper.findActSubviewOfCtName(activity, v, sName);
				if (lv2!=null) {
					// idtag replaces the whole tag and reruns the tag init items on that view,
					// including listener wiring from evt.
					lv2.setTag(cmd);
					execViewTagInitCmd(activity, lv2, evt, loader, paramMap);
				}
			}
			initCmd = NetUtil.removeOneUrlParam(initCmd, "idtag");
		}
    }
	
	/**
	 * Parses idvalue entries as execSetViewCmd does, but stores them in destMap: text expansion
	 * when objCmd is false, otherwise checkSpecObjValue. With checkSpecObjValue, plain text is
	 * kept and text with a placeholder that has none of its four prefixes becomes null.
	 */
	public static void execSetMapCmd(Activity activity, View v,String initCmd, CtDataLoader loader, 
			Map<String, Object> paramMap, Map<String, Object> destMap, boolean objCmd) {
		if (destMap==null) return;
		String cmd;
		for (;;) {
			cmd=NetUtil.getUrlParamValue(initCmd, "idvalue");
			if (cmd == null) break;
			int p1=cmd.indexOf(':');
			if (p1>0) {
				String sName=cmd.substring(0, p1);
				cmd=cmd.substring(p1+1);
				if (!objCmd)
					destMap.put(sName, CtActEnvHelper.checkSpecValue(activity, cmd,loader,paramMap));	
				else
					destMap.put(sName, CtActEnvHelper.checkSpecObjValue(activity, cmd,loader,paramMap));	
			}
			initCmd = NetUtil.removeOneUrlParam(initCmd, "idvalue");
		}
	}
	/**
	 * Each idvalue entry is expanded and put as a String extra on the activity's current intent,
	 * the same intent that checkSpecValueEx reads for ${INTENT[...]} tokens.
	 */
	public static void execSetIntentCmd(Activity activity, View v,String initCmd, CtDataLoader loader, 
			Map<String, Object> paramMap) {
    	if (activity==null) return;
		String cmd;
		for (;;) {
			cmd=NetUtil.getUrlParamValue(initCmd, "idvalue");
			if (cmd == null) break;
			int p1=cmd.indexOf(':');
			if (p1>0) {
				String sName=cmd.substring(0, p1);
				cmd=cmd.substring(p1+1);
				cmd = CtActEnvHelper.checkSpecValue(activity, cmd,loader,paramMap);	
				activity.getIntent().putExtra(sName, cmd);
			}
			initCmd = NetUtil.removeOneUrlParam(initCmd, "idvalue");
		}
	}
	/**
	 * Each entry is expanded and written with setSharePrefParamValue, the counterpart of the
	 * getSharePrefParamValue call used for ${SHAREPREF[...]}.
	 */
	public static void execSetSharePrefCmd(Activity activity, View v,String initCmd, CtDataLoader loader, 
			Map<String, Object> paramMap) {
		String cmd;
		for (;;) {
			cmd=NetUtil.getUrlParamValue(initCmd, "idvalue");
			if (cmd == null) break;
			int p1=cmd.indexOf(':');
			if (p1>0) {
				String sName=cmd.substring(0, p1);
				cmd=cmd.substring(p1+1);
				cmd = CtActEnvHelper.checkSpecValue(activity, cmd,loader,paramMap);	
				UserApp.curApp().setSharePrefParamValue(sName, cmd);
			}
			initCmd = NetUtil.removeOneUrlParam(initCmd, "idvalue");
		}
	}
	
	/**
	 * Saves each view's unexpanded text (when it contains a placeholder) into view_value_template
	 * and its tag into view_tag_saved, both URL-encoded so the newline-delimited item format
	 * survives, then recurses into the children. Must run before checkViewTextTags replaces the
	 * text, because afterwards no placeholder is left to save.
	 */
	public static void saveViewValueTemplate(Activity activity, View v) {
		if (v==null) return;
		String s = getViewValueTemplateText(activity, v);
		if (s!=null)
			setTagItemValue(v, "view_value_template", NetUtil.urlEncode(s));
		if (v.getTag() instanceof String) { 
			// 保存去掉view_tag_saved之后的tag
			setTagItemValue(v, "view_tag_saved", "");
			setTagItemValue(v, "view_tag_saved",
					NetUtil.urlEncode(removeTagStringValue((String)v.getTag(), "view_tag_saved")));
		} 
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;
			int vcount=vg.getChildCount();
			for (int i=0; i<vcount; i++) {
				View v2=vg.getChildAt(i);
				saveViewValueTemplate(activity, v2);
			}
		}
    }
	/**
	 * A ToggleButton packs both labels as on + '\nTextOff:' + off, which setViewValueTemplateText
	 * splits again; other widgets return their text. Returns null when no label contains a
	 * placeholder.
	 */
	public static String getViewValueTemplateText(Activity activity, View v) {
    	if (v instanceof EditText) {
			String s = ((EditText) v).getText().toString();
			if (hasExprVal(s)) return s;
			
		} else if (v instanceof ToggleButton) {
			String s = ((ToggleButton) v).getTextOn().toString();
			String s2 = ((ToggleButton) v).getTextOff().toString();
			if (hasExprVal(s) || hasExprVal(s2)) return s+"\nTextOff:"+s2;
			
		} else if (v instanceof CheckBox) {
			String s = ((CheckBox) v).getText().toString();
			if (hasExprVal(s)) return s;
			
		} else if (v instanceof RadioButton) {
			String s = ((RadioButton) v).getText().toString();
			if (hasExprVal(s)) return s;
			
		} else if (v instanceof CheckedTextView) {
			String s = ((CheckedTextView) v).getText().toString();
			if (hasExprVal(s)) return s;
			
		} else if (v instanceof Button) {
			String s = ((Button) v).getText().toString();
			if (hasExprVal(s)) return s;
			
		} else if (v instanceof TextView) {
			String s = ((TextView) v).getText().toString();
			if (hasExprVal(s)) return s;
    	}
    	return null;
    }
	
	/**
	 * Reverses saveViewValueTemplate for recycled views. A Map tag is first swapped for the String
	 * tag stored under ListView.item.convertView.Tag; then the saved tag and the text template are
	 * decoded and restored, the parent before its children.
	 */
	public static void restoreViewValueTemplate(Activity activity, View v) {
		if (v==null) return;
		Object o=v.getTag();
		if (o instanceof Map<?,?>) {
			v.setTag(((Map<?,?>)o).get("ListView.item.convertView.Tag")); 
		}
		String s = getTagItemValue(v, "view_tag_saved");
		if (s!=null && s.length()>0) v.setTag(NetUtil.urlDecode(s)); 
		s = getTagItemValue(v, "view_value_template");
		if (s!=null) {
			setViewValueTemplateText(activity, v, NetUtil.urlDecode(s));
		}
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;
			int vcount=vg.getChildCount();
			for (int i=0; i<vcount; i++) {
				View v2=vg.getChildAt(i);
				restoreViewValueTemplate(activity, v2);
			}
		}
	}
	/**
	 * A ToggleButton string without exactly one \nTextOff: separator is ignored.
	 */
	public static void setViewValueTemplateText(Activity activity, View v, String s) {
    	if (v instanceof EditText) {
			((EditText) v).setText(s);
			return;
		} else if (v instanceof ToggleButton) {
			String[] ss=s.split("\nTextOff:");
			if (ss.length==2) {
				((ToggleButton) v).setTextOn(ss[0]);
				((ToggleButton) v).setTextOff(ss[1]);
				return;
			}
		} else if (v instanceof CheckBox) {
			((CheckBox) v).setText(s);
			return;
		} else if (v instanceof RadioButton) {
			((RadioButton) v).setText(s);
			return;
		} else if (v instanceof CheckedTextView) {
			((CheckedTextView) v).setText(s);
			return;
		} else if (v instanceof Button) {
			((Button) v).setText(s);
			return;
		} else if (v instanceof TextView) {
			((TextView) v).setText(s);
			return;
    	}
    }
	
	/**
	 * Stores each view's value under VAL_<id> when it is non-empty and, for views with an
	 * item_value item, also under TAG_<id>. Views without a positive id are skipped, but their
	 * children are still visited. The two history views return early, so nothing below them is
	 * saved.
	 */
	public static void saveUiValueMap(Activity activity, View v, Map<String, Object> vmap) {
		if (v==null) return;
		if (v.getId()>0) {
			if (v.getId()==AppUrlManager.getHistoryTagId() || v.getId()==AppUrlManager.getHistoryLayoutId()) 
				return;
			String val = getCtViewValue(activity, v);
			if (val!=null && val.length()>0)
				vmap.put("VAL_"+Integer.toString(v.getId()), val);
			if (v.getTag()!=null && getTagItemValue(v, "item_value")!=null) {
				vmap.put("TAG_"+Integer.toString(v.getId()), val);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;
			int vcount=vg.getChildCount();
			for (int i=0; i<vcount; i++) {
				View v2=vg.getChildAt(i);
				saveUiValueMap(activity, v2, vmap);
			}
		}
	}
	/**
	 * Mirror of saveUiValueMap: VAL_ entries go back through setUiViewVal, and TAG_ entries go
	 * into item_value. The same history views and their subtrees are skipped. Entries must be
	 * Strings, as the casts require.
	 */
	public static void restoreUiValueMap(Activity activity, View v, Map<String, Object> vmap) {
		if (v==null) return;
		if (v.getId()>0) {
			if (v.getId()==AppUrlManager.getHistoryTagId() || v.getId()==AppUrlManager.getHistoryLayoutId()) 
				return;
			String s = (String)vmap.get("VAL_"+Integer.toString(v.getId()));
			if (s!=null && s.length()>0)
				setUiViewVal(v, s);
			s = (String)vmap.get("TAG_"+Integer.toString(v.getId()));
			if (s!=null)
				setTagItemValue(v, "item_value", s);
		}
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;
			int vcount=vg.getChildCount();
			for (int i=0; i<vcount; i++) {
				View v2=vg.getChildAt(i);
				restoreUiValueMap(activity, v2, vmap);
			}
		}
	}
    /**
     * Expansion without encoding, used for tag items throughout this class.
     */
    public static String checkSpecValue(Context c,String value,CtDataLoader loader,Map<String, Object> dataMap) {
    	return checkSpecValueEx(c, value,loader,dataMap,false);
    }
    /**
     * Runs the replacers in a fixed order, each on the previous output: fixed app, device and time
     * tokens; global params; server URLs; resources; shared prefs; then, for an Activity, view
     * values and intent extras; then loader tokens, PARAM, MAIN, MAP and bare ${key} from the data
     * map; user props; PURVIEW; HIST; and finally $[[...]] expressions. Text without ${ or $[[ is
     * returned as is.
     */
    public static String checkSpecValueEx(Context c,String value,CtDataLoader loader,Map<String, Object> dataMap,boolean uc) {
		if (!hasExprVal(value)) {
			return value;
		}
		if (value.indexOf("${USERID}") >= 0)
			value = replaceStr(value, "${USERID}",
					Integer.toString(UserApp.curApp().getBaUserId()),uc);
		// 替换其他一些APPID,APPNAME,DEVICEID等特殊值
		if (value.indexOf("${APPNAME}") >= 0)
			value = replaceStr(value, "${APPNAME}",
					UserApp.getAppName(),uc);
		if (value.indexOf("${APPTYPE}") >= 0)
			value = replaceStr(value, "${APPTYPE}",
					UserApp.getAppType(),uc);
		if (value.indexOf("${APPVER}") >= 0)
			value = replaceStr(value, "${APPVER}",
					UserApp.getAppSysVer(),uc);
		if (value.indexOf("${APPID}") >= 0)
			value = replaceStr(value, "${APPID}",
					UserApp.getAppPkgName(),uc);

		if (value.indexOf("${DEVICEID}") >= 0)
			value = replaceStr(value, "${DEVICEID}",
					UserApp.curApp().getDeviceId_2(),uc);
		if (value.indexOf("${SYSINFO}") >= 0)
			value = replaceStr(value, "${SYSINFO}",
					UserApp.curApp().getDeviceInfo(),uc);
		if (value.indexOf("${DATE}") >= 0)
			value = replaceStr(value, "${DATE}",
					TypeUtil.getCurDateStr(),uc);
		if (value.indexOf("${TIME}") >= 0)
			value = replaceStr(value, "${TIME}",
					TypeUtil.getCurTimeStr(),uc);
		if (value.indexOf("${NOW}") >= 0)
			value = replaceStr(value, "${NOW}",
					TypeUtil.getCurDateTimeStr(),uc);

		if (value.indexOf("${TICK}") >= 0)
			value = replaceStr(value, "${TICK}",
					Long.toString(System.currentTimeMillis()),uc);
		value=checkRepMapValue(value,UserApp.curApp().getGParamMap(),"${GPARAM[","]}",uc);
		// CONTEXTPATH and WEBURL are never encoded, even under uc.
		if (value.indexOf("${CONTEXTPATH}") >= 0)
			value = replaceStr(value, "${CONTEXTPATH}",
					UserApp.getBaServerUrl_ne(), false);
		if (value.indexOf("${WEBURL}") >= 0)
			value = replaceStr(value, "${WEBURL}",
					UserApp.getBaServerUrl_ne(), false);
		if (value.indexOf("${CVURL}") >= 0)
			value = replaceStr(value, "${CVURL}", UserApp.getBaServerCvUrl(),uc);
		if (value.indexOf("${WEBCVURL}") >= 0)
			value = replaceStr(value, "${WEBCVURL}", UserApp.getBaServerWebCvUrl(), uc);
		if (value.indexOf("${CVTURL}") >= 0)
			value = replaceStr(value, "${CVTURL}",
					UserApp.getBaServerCvtUrl(),uc);
		// 替换资源字符串
		value = checkRepResStrValue(c, value, "${RESSTR[", "]}",uc);
		// 替换共享参数:SharePref
		value = checkRepSharePrefValue(c, value, "${SHAREPREF[", "]}",uc);
		// View and intent tokens need an Activity; with any other Context they are left for later
		// steps or the final cleanup.
		if (c instanceof Activity) {
			// 替换View:UI值
			value = checkRepViewValue(((Activity) c), value, "${VIEW[", "]}",uc);

			Activity act=(Activity) c;
			Intent itn=act.getIntent();
			// Intent extras are copied into a fresh map on each call, so extras added since the
			// previous call are seen.
			if (itn.getExtras() != null) {
				Map<String, Object> itm = new HashMap<String, Object>();
				AppUrlManager.putIntentToParamMap(itn, itm);
				value=checkRepMapValue(value, itm, "${INTENT[", "]}",uc);
			}			
		}
		Map<String, Object> destPlMap=null;
		Map<String, Object> destDataMap=null;
		Map<String, Object> destDataMap2=null;
		Map<String, Object> destPurview=null;
    	// The loader type chooses the data sources. A CvDataLoader also supplies id, name, item
    	// and title tokens, a purview map and the CV_HISTMAP history map; a CvtDataLoader supplies
    	// its tree tokens; any other loader supplies only its paraMap and dataMap. A null dataMap
    	// defaults to the loader's data map, and without a loader the passed map also serves as
    	// the MAIN source.
    	if (loader!=null) {
    		if (loader instanceof CvDataLoader) {
    			CvDataLoader cvLoader = (CvDataLoader)loader;
    			value = replaceStr(value, "${CELLVIEWID}", TypeUtil.ObjectToString(cvLoader.cvId),uc);
    			value = replaceStr(value, "${CELLVIEWNAME}", cvLoader.dataName,uc);
    			value = replaceStr(value, "${CURITEMID}", TypeUtil.ObjectToString(cvLoader.itemId),uc);
    			value = replaceStr(value, "${TITLE}", cvLoader.getCurTitle(),uc);
    			destDataMap = cvLoader.getCurrentDataMap();
    			destPlMap = cvLoader.paraMap;
    			destPurview = cvLoader.purviewMap;
    			if (dataMap==null) dataMap=destDataMap;
    			destDataMap2 = TypeUtil.CastToMap_SO(destDataMap.get("CV_HISTMAP"));
    		} else if (loader instanceof CvtDataLoader) {
    			CvtDataLoader cvtLoader = (CvtDataLoader)loader;
    			value = replaceStr(value, "${CELLVIEWTREEID}", TypeUtil.ObjectToString(cvtLoader.cvtId),uc);
    			value = replaceStr(value, "${CELLVIEWID}", TypeUtil.ObjectToString(cvtLoader.cvId),uc);
    			value = replaceStr(value, "${TITLE}", cvtLoader.cvtTitle,uc);
    			destPlMap = cvtLoader.paraMap;
    			destDataMap = cvtLoader.dataMap;
    			if (dataMap==null) dataMap=destDataMap;
    		} else {
    			destPlMap = loader.paraMap;
    			destDataMap = loader.dataMap;
    			if (dataMap==null) dataMap=destDataMap;
    		}
    	} else {
    		destDataMap = dataMap;
    	}
    	if (destPlMap!=null)
    		value=checkRepMapValue(value,destPlMap,"${PARAM[","]}",uc);
    	if (destDataMap!=null)
    		value=checkRepMapValue(value,destDataMap,"${MAIN[","]}",uc);
    	// The data map is applied twice, as ${MAP[name]} and as bare ${name}, the latter matching
    	// exact keys only. User props follow with the same pair, so a data-map key takes
    	// precedence over a user prop of the same name.
    	if (dataMap!=null) {
    		value=checkRepMapValue(value,dataMap,"${MAP[","]}",uc);
    		value=checkRepMapValue(value,dataMap,"${","}",uc);
    	}
		value=checkRepMapValue(value,UserApp.curApp().getUserProps(),"${USERPROP[","]}",uc);
		value=checkRepMapValue(value,UserApp.curApp().getUserProps(),"${","}",uc);
		if (destPurview!=null)
			value=checkRepMapValue(value,destPurview,"${PURVIEW[","]}",uc);
		if (destDataMap2!=null)
			value=checkRepMapValue(value,destDataMap2,"${HIST[","]}",uc);
		// Expressions come last, so their operands are already plain values.
		if (value.indexOf("$[[")>=0)
			value=checkRepExprValue(value, uc); //式子
		
    	return value;
    }
    /**
     * Returns a raw object rather than text. GPARAM, PARAM, MAIN and MAP are tried in that order,
     * and the last prefix present in the string wins, each looking only at its first marker. Text
     * without a placeholder is returned unchanged; a placeholder with none of these prefixes gives
     * null.
     */
    public static Object checkSpecObjValue(Context act,String obj,CtDataLoader loader,Map<String, Object> dataMap) {
    	if (!hasExprVal(obj)) {
			return obj;
		}
    	Map<String, Object> destPlMap=null;
		Map<String, Object> destDataMap=null;
    	if (loader!=null) {
    		if (loader instanceof CvDataLoader) {
    			CvDataLoader cvLoader = (CvDataLoader)loader;
    			destDataMap = cvLoader.getCurrentDataMap();
    			destPlMap = cvLoader.paraMap;
    			if (dataMap==null) dataMap=destDataMap;
    		} else if (loader instanceof CvtDataLoader) {
    			CvtDataLoader cvtLoader = (CvtDataLoader)loader;
    			destPlMap = TypeUtil.CastToMap_SO(cvtLoader.paraMap);
    			destDataMap = cvtLoader.dataMap;
    			if (dataMap==null) dataMap=destDataMap;
    		} else {
    			destPlMap = loader.paraMap;
    			destDataMap = loader.dataMap;
    			if (dataMap==null) dataMap=destDataMap;
    		}
    	} else {
    		destDataMap = dataMap;
    	}
    	Object res=null;
    	if (obj.indexOf("${GPARAM[")>=0)
    		res=checkRepMapObjValue(obj,UserApp.curApp().getGParamMap(),"${GPARAM[","]}");
    	if (obj.indexOf("${PARAM[")>=0 && destPlMap!=null)
    		res=checkRepMapObjValue(obj,destPlMap,"${PARAM[","]}");
    	if (obj.indexOf("${MAIN[")>=0 && destDataMap!=null)
    		res=checkRepMapObjValue(obj,destDataMap,"${MAIN[","]}");
    	if (obj.indexOf("${MAP[")>=0 && dataMap!=null)
    		res=checkRepMapObjValue(obj,dataMap,"${MAP[","]}");
    	return res;
    }
}
