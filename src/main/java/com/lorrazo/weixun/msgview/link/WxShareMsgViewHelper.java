/*
 * Fills the share card of a message row after the base helper has bound the common parts. The card
 * shows only when 内容类型 is the string "5" and 额外信息 yields a map. Every other message hides it. The
 * parsed map supplies the click target, image, title and summary text. The click handler keeps
 * that map and reads the link from it on each tap.
 */
package com.lorrazo.weixun.msgview.link;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.weixun.msgview.WxMsgViewHelper;

import java.util.Map;

public class WxShareMsgViewHelper extends WxMsgViewHelper {
    @Override
    public void loadItemView(Map<String, Object> msgMap, View contentView) {
        // The base binding runs first, so the share card is filled in on top of what it set up.
        super.loadItemView(msgMap, contentView);
        // Rows whose layout has no share_block are left as the base call set them.
        LinearLayout share_block = (LinearLayout) CtActEnvHelper.findSubviewOfCtName(contentView, "share_block");
        if (share_block != null) {
            String itemType = TypeUtil.ObjectToString(msgMap.get("内容类型"));
            // The type is compared as a string, so values such as "05" or " 5" do not match.
            if (itemType != null && itemType.equals("5")) {
                // ObjToStrNotNull gives initStrParamMap a non-null string, but the parsed result
                // is still checked for null below.
                final Map<String, String> extraMap = TypeUtil.CastToMap_SS(TypeUtil.initStrParamMap(TypeUtil.ObjToStrNotNull(msgMap.get("额外信息"))));
                if (extraMap != null) {
                    share_block.setVisibility(View.VISIBLE);
                    share_block.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The link is read from the captured map at click time; a missing or
                            // empty clicklink makes the tap do nothing.
                            String curCmd = TypeUtil.ObjectToString(extraMap.get("clicklink"));
                            if (curCmd != null && curCmd.length() > 0) {
                                if (curCmd.startsWith("http://")) {
                                    UserApp.callAppURL(theAct, "app://sqweb/?url=" + curCmd);
                                } else {
                                    UserApp.gotoURL(theAct,curCmd);
                                }
                            }

                        }
                    });

                    ImageView photo = (ImageView) CtActEnvHelper.findSubviewOfCtName(contentView, "shareImg");
                    String imgurl = TypeUtil.ObjectToString(extraMap.get("imgurl"));
                    if (imgurl != null && imgurl != null) {
                        CtWebImageLoader.loadImageUrlToView(theAct, photo, imgurl);
                    }
                    TextView titleTV = (TextView) CtActEnvHelper.findSubviewOfCtName(contentView, "shareText");
                    String title = TypeUtil.ObjectToString(extraMap.get("title"));
                    if (title != null && title != null) {
                        titleTV.setText(title);
                    }

                    TextView contentTV = (TextView) CtActEnvHelper.findSubviewOfCtName(contentView, "shareContext");
                    String content = TypeUtil.ObjectToString(extraMap.get("content"));
                    // Image and title are set whenever their values exist, while the summary also
                    // requires the shareContext view to be present.
                    if (contentTV != null && content != null) {
                        contentTV.setText(content);
                    }
                }else {
                    // Visibility is decided on every bind, so a message whose extra info does not
                    // parse shows no card.
                    share_block.setVisibility(View.GONE);
                }
            } else {
                share_block.setVisibility(View.GONE);
            }
        }

    }
}
