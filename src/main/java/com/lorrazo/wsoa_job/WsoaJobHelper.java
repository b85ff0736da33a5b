/*
 * Message view helper subclass that passes item binding straight to WxMsgViewHelper without
 * change.
 */
package com.lorrazo.wsoa_job;

import android.view.View;

import com.lorrazo.weixun.msgview.WxMsgViewHelper;

import java.util.Map;

public class WsoaJobHelper extends WxMsgViewHelper {
    @Override
    public void loadItemView(Map<String, Object> wxData, View vItem) {
        super.loadItemView(wxData, vItem);
    }
}
