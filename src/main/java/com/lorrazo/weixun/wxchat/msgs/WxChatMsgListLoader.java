/*
 * Paged chat-message loader with a long-lived cache. After the superclass parses a response, each
 * message is tagged with whether its time should be shown. Refresh is allowed only while hasMore
 * is true, yet isHasMore always reports true.
 */
package com.lorrazo.weixun.wxchat.msgs;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.fragment.pglist.CtPgDataListLoader;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WxChatMsgListLoader extends CtPgDataListLoader {
	public static final String CT_WX_LIST_CACHE_TABLENAME = "ctsys_wx_chatmsglist";

	public WxChatMsgListLoader() {
		super();
        cacheTableName = CT_WX_LIST_CACHE_TABLENAME;
        // The L suffix makes the product a long: 10×365×24×60×60×1000 = 315,360,000,000 ms, which
        // would overflow an int.
        cacheExpireTm = 10*365L*24*60*60*1000;
	}

    ///仅在还有更多数据时可刷新
    @Override
    public boolean isMayRefresh(){
        return hasMore;
    }

    @Override
    public void parseJsonData(JSONObject jsonObj)
            throws JSONException {
        //增加处理是否需要展示时间逻辑
        super.parseJsonData(jsonObj);

        // Each item is compared with the one after it. If the post time is less than 180,000 ms (3
        // minutes) later, the item gets "0", otherwise "1". For example, 10:05:00 against 10:03:30
        // is a 90,000 ms gap, so the result is "0". A negative difference also gives "0". The
        // final item has no successor and is always "1".
        if (wxDataList.size()>0){
            for (int i=0;i<wxDataList.size()-1;i++){
                Map<String,Object> cItem = wxDataList.get(i);
                Map<String,Object> nItem = wxDataList.get(i+1);
                Date cTime = TypeUtil.ObjectToDate(cItem.get("发表时间"));
                Date nTime = TypeUtil.ObjectToDate(nItem.get("发表时间"));
                if (cTime.getTime() - nTime.getTime()<60*3*1000)
                    cItem.put("NeedDisplayDate","0");
                else
                    cItem.put("NeedDisplayDate","1");
            }
            wxDataList.get(wxDataList.size()-1).put("NeedDisplayDate","1");
        }
    }
    /**
     * Always returns true, whatever the loaded data.
     */
    @Override
    public boolean isHasMore(){
        return true;
    }
}
