/*
 * Item view helper for approval lists; loadItemView hands every row to WxMsgViewHelper unchanged,
 * so rows bind exactly as the parent binds them.
 */
package com.lorrazo.wsoa_approval;

import android.view.View;

import com.lorrazo.weixun.msgview.WxMsgViewHelper;

import java.util.Map;

public class WsoaApprovalHelper extends WxMsgViewHelper {

    @Override
    public void loadItemView(Map<String, Object> theItemDataRow, View theItemView) {
        super.loadItemView(theItemDataRow, theItemView);
    }
}
