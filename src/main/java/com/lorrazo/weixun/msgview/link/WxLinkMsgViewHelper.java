/*
 * Adds no members, so it behaves exactly as the inherited WxMsgViewHelper.
 */
package com.lorrazo.weixun.msgview.link;

import com.lorrazo.weixun.msgview.WxMsgViewHelper;

public class WxLinkMsgViewHelper extends WxMsgViewHelper {

}
