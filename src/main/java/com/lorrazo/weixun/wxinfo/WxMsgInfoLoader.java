/*
 * URL loader for a single message view. getDataUrl rebuilds the request from the server base URL,
 * the current user id and itemId on every call. initLoaderParams sets itemId from the "itemId"
 * parameter before the base initialisation runs.
 */
package com.lorrazo.weixun.wxinfo;

import android.content.Context;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtUrlDataLoader;

import java.util.Map;

public class WxMsgInfoLoader extends CtUrlDataLoader {

	public static final String CT_WX_INFO_CACHE_TABLENAME = "ctsys_wx_info";
    protected int itemId=0;
	public WxMsgInfoLoader() {
		super();
		cacheTableName = CT_WX_INFO_CACHE_TABLENAME;
	}
	
	@Override
    public void init(Context context, int appMode) {
		super.init(context, appMode);
	}

    @Override
    public String getDataUrl(){
        custDataUrl = UserApp.getBaServerUrl_ne()+
                "/ctweixun.nx?action=msgView&userId="+ UserApp.curApp().getBaUserId()+"&itemId="+itemId;
        return super.getDataUrl();
    }

    @Override
    public void initLoaderParams(Context context, Map<String,String> params){
        int iid = TypeUtil.ObjectToInt(params.get("itemId"));
        // Only a positive id replaces itemId. A missing, zero or negative value keeps the previous
        // one, which starts at 0.
        if (iid>0)
            itemId = iid;
        super.initLoaderParams(context,params);
    }

}
