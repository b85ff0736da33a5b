/*
 * At app init, adds the Class objects of seven message-view helpers (text, image, location, voice,
 * link, portrait and share) to WxMsgViewMainHelper.regHelpers, in the order listed. Classes are
 * registered, not instances, and no other hook is overridden.
 */
package com.lorrazo.ba.lib_loader;

import com.lorrazo.weixun.msgview.WxMsgViewMainHelper;
import com.lorrazo.weixun.msgview.image.WxImageMsgViewHelper;
import com.lorrazo.weixun.msgview.image.WxPortraitMsgViewHelper;
import com.lorrazo.weixun.msgview.link.WxLinkMsgViewHelper;
import com.lorrazo.weixun.msgview.link.WxShareMsgViewHelper;
import com.lorrazo.weixun.msgview.location.WxLocationMsgViewHelper;
import com.lorrazo.weixun.msgview.text.WxTextMsgViewHelper;
import com.lorrazo.weixun.msgview.voice.WxVoiceMsgViewHelper;

public class MsgViewLibLoader extends AppLibLoader {
    @Override
    public void onAppInit() {
        WxMsgViewMainHelper.regHelpers.add(WxTextMsgViewHelper.class);
        WxMsgViewMainHelper.regHelpers.add(WxImageMsgViewHelper.class);
        WxMsgViewMainHelper.regHelpers.add(WxLocationMsgViewHelper.class);
        WxMsgViewMainHelper.regHelpers.add(WxVoiceMsgViewHelper.class);
        WxMsgViewMainHelper.regHelpers.add(WxLinkMsgViewHelper.class);
        WxMsgViewMainHelper.regHelpers.add(WxPortraitMsgViewHelper.class);
        WxMsgViewMainHelper.regHelpers.add(WxShareMsgViewHelper.class);
    }
}
