package com.lorrazo.weixun.msgview.location;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.weixun.msgview.R;
import com.lorrazo.weixun.msgview.WxMsgViewHelper;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WxLocationMsgViewHelper extends WxMsgViewHelper {
	
	@Override
	public void loadItemView(Map<String, Object> msgMap, View contentView) {
        // A null message returns before any view is touched, so the row's visibility stays as it
        // was.
        if (msgMap == null)
            return;
        View location_item = CtActEnvHelper.findSubviewOfCtName(contentView, "wxmv_location");
        if (location_item == null)
            return;
        int itemType = TypeUtil.ObjectToInt(msgMap.get("内容类型"));
        switch(itemType) {
        case 3: {
            location_item.setVisibility(View.VISIBLE);
            TextView tv = (TextView) CtActEnvHelper.findSubviewOfCtName(contentView, "wxmsg_loc");
            // Returning here leaves the section visible but without text or a click handler.
            if (tv == null)
                return;
            String text = TypeUtil.ObjectToString(msgMap.get("内容"));
            // Null or empty content clears the view instead of keeping earlier text.
            if (text != null && text.length() > 0) {
            	tv.setText(getExpressionString(theAct, text));
            }else {
            	tv.setText("");
			}
            Map<String, String> extraMap = TypeUtil.CastToMap_SS(TypeUtil.initStrParamMap(TypeUtil.ObjectToString(msgMap.get("额外信息"))));
            String addr = extraMap.get("addr");
            String lon = extraMap.get("lon");
            String lat = extraMap.get("lat");
            // Only addr is URL-encoded, while lon and lat go in as given; e.g. lon 116.4 and lat
            // 39.9 give "...&POI_X=116.4&POI_Y=39.9".
            final String url = "act://showPoiMap/?title="+NetUtil.urlEncode(addr)+"&POI_X="+lon+"&POI_Y="+lat;
            location_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    UserApp.callAppURL(theAct,url);
                }
            });
            
            break;
        }

        default: {
            location_item.setVisibility(View.GONE);
            break;
        }
        }
    }
	
	/**
	* 获取带位置图标的SpannableString
	*
	* @param context
	* @param expressString
	*            待处理的字符串
	* @return SpannableString
	*/
	public SpannableString getExpressionString(Context context, String expressString){
		SpannableString spannableString = new SpannableString(expressString);
		String zhengze = "\\[[^\\]]+\\]"; // 正则表达式，用来判断消息内是否有方括号标记
		Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		try{
			// Text with no bracketed tag makes dealExpression throw. The error is logged and the
			// unmodified text is returned.
			spannableString = dealExpression(context, spannableString, sinaPatten, 0); // 通过正则匹配把标记替换为位置图标
		}catch (Exception e){
			Log.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}

	/**
	 * 对spannableString进行正则匹配，将开头处与匹配等长的部分以位置图标代替；
	 * 没有匹配时抛出异常
	 *
	 * @param mContext
	 * @param spannableString
	 * @param patten
	 * @param start
	 * @throws Exception
	 */
	private SpannableString dealExpression(Context mContext, SpannableString spannableString, Pattern patten, int start) throws Exception{
		Matcher matcher = patten.matcher(spannableString);
		// The result of find() is not checked; with no match, group() throws
		// IllegalStateException, and getExpressionString depends on that to fall back.
		matcher.find();
		String key = matcher.group();
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_location);
		// The icon is 19 by 24 dip, converted to pixels so it keeps the same physical size on
		// every density.
		drawable.setBounds(0, 0, dip2px(mContext, 19), dip2px(mContext, 24));
		ImageSpan imageSpan = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
		// The span always starts at index 0 and is as long as the match, wherever the match was
		// found; for "[pin] Park Rd" the 5-character "[pin]" is drawn as the icon.
		spannableString.setSpan(imageSpan, 0, key.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		return spannableString;
	}
	
	/**
     * dip转化成px
     *
     * @param context
     * @param dip
     * @return
     */
    public static int dip2px(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 19 dip at density 1.5 gives
        // 28.5 + 0.5 = 29 px.
        return (int) (dip * scale + 0.5f);
    }


}
