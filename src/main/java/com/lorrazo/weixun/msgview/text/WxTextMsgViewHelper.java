/*
 * Binds a text message row. It first fills the optional time label and unread badge. It then uses
 * 内容类型 to decide whether the text section shows, and sets the content with face codes converted. A
 * task is queued whose completion reads the line count to show or hide the "more" view. In
 * activities whose class name ends with .WxChatMsgListActivity, a long press copies the text. The
 * more and tv fields are overwritten on every bind, so the task is given its own references;
 * full2Half and half2Full convert between full-width forms and ASCII.
 */
package com.lorrazo.weixun.msgview.text;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.chatface.FaceConversionUtil;
import com.lorrazo.weixun.msgview.TimeHandle;
import com.lorrazo.weixun.msgview.WxMsgViewHelper;

import java.util.Map;

public class WxTextMsgViewHelper extends WxMsgViewHelper {
    @Override
    public void loadItemView(Map<String, Object> msgMap, View contentView) {
        if (msgMap == null)
            return;
        TextView time_item = (TextView) CtActEnvHelper.findSubviewOfCtName(contentView, "msg_item_time");
        // Time and badge are bound only when the row has a msg_item_time view; rows without it
        // skip both.
        if (time_item != null) {
            TextView jpush_msgTV = (TextView) CtActEnvHelper.findSubviewOfCtName(contentView, "jpush_msg");
            String timestamp = TypeUtil.ObjectToString(msgMap.get("最新消息时间"));
            if (timestamp != null && timestamp.length() > 0) {
                // A missing or empty timestamp leaves the previous label text in place.
                time_item.setText(new TimeHandle().timeToMonthDay(timestamp));
            }
            String userId = TypeUtil.ObjectToString(msgMap.get("ID"));
            String noReadNum = TypeUtil.ObjectToString(msgMap.get("未读条数"));
            // This brace-less if governs the whole if/else below, so without a badge view neither
            // branch runs.
            if (jpush_msgTV != null)
                if (noReadNum != null) {
                    // The count must be a decimal integer string; anything else throws
                    // NumberFormatException out of this method. For example, 150 shows "99+", 7
                    // shows "7", and 0 or less hides the badge.
                    int num = Integer.valueOf(noReadNum);
                    jpush_msgTV.setVisibility(View.VISIBLE);
                    if (num > 99) {
                        jpush_msgTV.setText("99+");
                    } else if (num <= 0) {
                        jpush_msgTV.setText("");
                        jpush_msgTV.setVisibility(View.GONE);
                    } else {
                        jpush_msgTV.setText(num + "");
                    }
                } else {
                    jpush_msgTV.setVisibility(View.GONE);
                }
        }
        View text_item = CtActEnvHelper.findSubviewOfCtName(contentView, "wxmv_text");
        if (text_item != null) {
            int itemType = TypeUtil.ObjectToInt(msgMap.get("内容类型"));
            // Type 0 leaves the section's visibility as it was and type 1 shows it. Any other type
            // hides it and returns before the text is bound. Without a wxmv_text view, binding
            // continues for every type.
            switch (itemType) {
                case 0:
                    break;
                case 1: {
                    text_item.setVisibility(View.VISIBLE);
                    break;
                }

                default: {
                    text_item.setVisibility(View.GONE);
                    return;
                }
            }
        }
        more = (TextView) CtActEnvHelper.findSubviewOfCtName(contentView, "more");
        tv = (TextView) CtActEnvHelper.findSubviewOfCtName(contentView, "wxmsg_text");
        if (tv == null)
            return;
        final String text = TypeUtil.ObjectToString(msgMap.get("内容"));
        // Null or empty content keeps whatever text the view already holds.
        if (text != null && text.length() > 0) {
            FaceConversionUtil faceConversionUtil = new FaceConversionUtil();
            //把普通文本转换为可现实表情的字符串
            SpannableString spannableString1 = faceConversionUtil.getSizeExpressionString(theAct, text, 30);
            tv.setText(spannableString1);
        }
        if (more != null) {
            // onPostExecute runs on the main thread after the empty background step, which lets
            // layout happen before the line count is read.
            new GetLinesAsyncTask(tv, more).execute();
        }

        ActivityManager am = (ActivityManager)theAct.getSystemService(theAct.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        // The check matches on the class-name suffix, so only that chat list screen gets copy on
        // long press.
        if (theAct.getClass().getName().endsWith(".WxChatMsgListActivity")) {
            tv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    ClipboardManager cmb = (ClipboardManager) theAct.getSystemService(theAct.CLIPBOARD_SERVICE);
                    // Copies the text captured at bind time, not whatever the view shows later.
                    cmb.setText(text);
                    UserApp.showToast("已成功复制到剪贴板");
                    // Returning false leaves the long press unconsumed, so other long-click
                    // handling can still run.
                    return false;
                }
            });
        }
    }

    /**
     * Moves the full-width forms U+FF01–U+FF5E down by 0xFEE0 to ASCII 0x21–0x7E and turns the
     * ideographic space U+3000 into a plain space; e.g. U+FF21 becomes 'A' (U+0041). All other
     * characters, and an empty string, pass through unchanged.
     */
    public static final String full2Half(String text) {
        if (text.length() == 0)
            return text;
        char c[] = text.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] >= 0xFF01 && c[i] <= 0xFF5E) {
                c[i] -= 0xFEE0;
            } else if (c[i] == 0x3000) {
                c[i] = 0x0020;
            }
            c[i] = (char) (c[i]);
        }
        String strNew = new String(c);
        return strNew;
    }

    /**
     * Works in the reverse direction: a space becomes U+3000 and every other char below 0x7F is
     * raised by 0xFEE0, e.g. 'A' becomes U+FF21. Control characters are shifted as well, so a
     * newline (0x0A) becomes U+FEEA.
     */
    public static final String half2Full(String text) {
        if (text.length() == 0)
            return text;
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 0x0020) {
                c[i] = (char) 0x3000;
            } else if (c[i] < 0x7F) {
                c[i] += (char) 0xFEE0;
            }
        }
        String strNew = new String(c);
        return strNew;
    }

    /**
     * Per-bind references that are replaced on every loadItemView call.
     */
    private TextView more;

    private TextView tv;

    /**
     * Keeps its own view references, so a later bind that reassigns the fields does not change
     * which views this task checks.
     */
    private class GetLinesAsyncTask extends AsyncTask<Void, Void, Void> {
        TextView textview;
        TextView more;

        public GetLinesAsyncTask(TextView textview, TextView more) {
            this.textview = textview;
            this.more = more;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            int line = textview.getLineCount();
            more.setVisibility(line >= 8 ? View.VISIBLE : View.GONE);
            more.setTag("cmd://readmore/");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }
    }

    /**
     * 获取聊天界面未读消息条数
     */
    private String getChatUnreadNum(Context context, String userId) {
        // Counts are stored in a private preferences file whose name ends with the BA user id.
        // Each count is keyed by the chat user id, and null means there is no entry.
        SharedPreferences sp = context.getSharedPreferences("netted_jupsh_chat" + UserApp.curApp().getBaUserId(), Context.MODE_PRIVATE);
        String num = sp.getString(userId, null);
        return num;
    }
}
