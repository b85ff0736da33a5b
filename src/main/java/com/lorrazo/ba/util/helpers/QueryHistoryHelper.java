/*
 * Loads, records and displays recent queries of one history type as a row of clickable links. init
 * finds the history layout and text view in the activity and stores the callback.
 * getHistoryQueries fills histQueries from the cache for the current city, and addNewBusQueryHist
 * moves an entry to the front and saves it. refreshHistoryList shows the links or hides the
 * layout; tapping link i calls onRecallHistory(i), and a long press opens a dialog to delete one
 * or all entries, after which onReloadHistory asks the owner to reload.
 */
package com.lorrazo.ba.util.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QueryHistoryHelper {
    public static interface OnHistoryRecallEvent {
        public void onRecallHistory(int selectIndex);
        public void onReloadHistory();
    }

    public Activity theAct;
    public String histType;
    public int maxCount;
    public List<QueryHistoryInfo> histQueries = new ArrayList<QueryHistoryInfo>();
    public OnHistoryRecallEvent recallEvt;
    protected RelativeLayout history_layout;
    protected HistTextView history_query_content;
    public static final String TABLE_COMMON_QUERY_HISTORY = "common_query_history";
    /**
     * Static, so a long press in one helper also blocks link taps in every other helper until it
     * is reset.
     */
    public static boolean isLongClick = false;

    public void init(Activity act, OnHistoryRecallEvent evt) {
        this.theAct = act;
        // findViewById returns null when the layout lacks these ids, and refreshHistoryList checks
        // both views for null before using them.
        this.history_layout = (RelativeLayout) theAct.findViewById(AppUrlManager.getHistoryLayoutId());
        this.history_query_content = (HistTextView) theAct.findViewById(AppUrlManager.getHistoryContentId());
        this.recallEvt = evt;
    }

    /**
     * Sets histType and maxCount after the two-argument init, and getHistoryQueries and
     * addNewBusQueryHist both rely on them.
     */
    public void init(Activity act, String histType, int maxCnt, OnHistoryRecallEvent evt) {
        init(act, evt);
        this.histType = histType;
        this.maxCount = maxCnt;
    }

    public void getHistoryQueries() {
        // Cleared first, so if the cache call returns anything other than a List the history ends
        // up empty rather than stale.
        histQueries.clear();
        // The history type is appended as the URL-encoded param9 query parameter to the cache URL
        // built for this table, city and maximum count.
        String queryUrl = QueryHistoryInfo.getLoadCacheUrl(TABLE_COMMON_QUERY_HISTORY,
                UserApp.curApp().getCurCityCode(), maxCount) + "&param9=" + NetUtil.urlEncode(histType);
        Object ret = UserApp.curApp().executeCacheUrl(queryUrl);
        if (ret instanceof List<?>) {
            List<Map<String, Object>> list = TypeUtil.CastToList_SO(ret);
            for (Map<String, Object> m : list){
                QueryHistoryInfo info = new QueryHistoryInfo();
                info.loadFromMap(m);
                histQueries.add(info);
            }
        }
    }

    public void addNewBusQueryHist(QueryHistoryInfo info) {
        List<QueryHistoryInfo> delList = null;
        // Matches are gathered first and removed after the loop, because removing inside a
        // for-each over the same list would throw ConcurrentModificationException.
        for (QueryHistoryInfo qi : histQueries)
            if (qi.getId().equals(info.getId())) {
                if (delList == null) delList = new ArrayList<QueryHistoryInfo>();
                delList.add(qi);
            }
        if (delList != null)
            for (QueryHistoryInfo qi : delList)
                histQueries.remove(qi);
        // The newest query goes first; for example [A,B,C] plus a new B gives [B,A,C].
        histQueries.add(0, info);
        // An entry with an empty param9 takes this helper's histType before saving, so it carries
        // the same param9 that getHistoryQueries sends.
        if (info.param9==null || info.param9.length()==0) info.param9 = histType;
        info.saveToCache();
    }

    /**
     * The parameter shadows the histQueries field, so any list can be shown. The layout is visible
     * only when the list is non-empty and both views were found; otherwise it is hidden if it
     * exists.
     */
    public void refreshHistoryList(List<QueryHistoryInfo> histQueries) {
        if (histQueries.size() > 0 && history_layout != null && history_query_content != null) {
            history_layout.setVisibility(View.VISIBLE);
            showTextLink(history_query_content, histQueries);
        } else if (history_layout != null) history_layout.setVisibility(View.GONE);
    }

    protected void showTextLink(HistTextView textView, final List<?> list) {
        // Builds HTML like label<a href="A">A</a>,&nbsp <a href="B">B</a>, where each name serves
        // as both the link text and the href.
        StringBuffer sb = new StringBuffer("历史查询：");
        for (int i = 0; i < list.size(); i++) {
            QueryHistoryInfo qi = (QueryHistoryInfo) list.get(i);
            if (i > 0)
                sb.append(",&nbsp ");
            sb.append("<a href=\"" + qi.getName() + "\">" + qi.getName() + "</a>");
        }
        // Html.fromHtml turns each anchor into a URLSpan, and LinkMovementMethod makes those spans
        // respond to taps.
        textView.setText(Html.fromHtml(sb.toString()));
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // The text is copied into a new builder with all spans cleared, so the URLSpans, which
            // would open the name as a URL, are replaced by the spans set below.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (int i = 0; i < urls.length; i++) {
                final URLSpan span = urls[i];
                span.getURL();
                // MyURLSpan(i) passes i, its position in the getSpans array, to onRecallHistory
                // when tapped, so the index is reported rather than the href.
                style.setSpan(new MyURLSpan(i), sp.getSpanStart(span),
                        sp.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // 设置URL字符串颜色的代码：
                int color = Color.rgb(58, 147, 199);
                // A separate foreground span over the same range draws the link in RGB 58,147,199.
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                        color);
                style.setSpan(colorSpan, sp.getSpanStart(span),
                        sp.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(style);
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Set before the dialog is shown so that a link click fired by the same touch
                    // is ignored. Both dialog buttons and cancelling the dialog reset it.
                    isLongClick = true;
                    // Dialog row 0 is delete-all, and row k shows list entry k-1.
                    String[] singleChoiceItems = ListToString(list);
                    AlertDialog.Builder builder = UserApp.createAlertDlgBuilder(theAct);
                    builder.setTitle("历史记录删除");
                    builder.setItems(singleChoiceItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserApp.hideDialog(dialog);
                            isLongClick = false;
                            // which 0 is the delete-all row and asks for confirmation first; any
                            // other value maps to list index which-1, so which 2 removes the
                            // second entry.
                            if (which == 0) {
                                AlertDialog.Builder builer = UserApp.createAlertDlgBuilder(theAct);
                                builer.setTitle("提示");
                                builer.setMessage("您确定要删除所有历史记录吗？");
                                builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Each shown entry is removed from the cache. The
                                        // in-memory lists are left as they are, and refreshQueryUI
                                        // lets the owner reload them.
                                        for (int i = 0; i < list.size(); i++) {
                                            QueryHistoryInfo qi = (QueryHistoryInfo) list.get(i);
                                            qi.removeFromCache();
                                        }
                                        refreshQueryUI();
                                        UserApp.hideDialog(dialog);
                                    }
                                });
                                builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        UserApp.hideDialog(dialog);
                                    }
                                });
                                UserApp.showDialog(builer.create());
                            } else {
                                QueryHistoryInfo qi = (QueryHistoryInfo) list.get(which - 1);
                                qi.removeFromCache();
                                refreshQueryUI();
                            }

                        }
                    });
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserApp.hideDialog(dialog);
                            isLongClick = false;
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            isLongClick = false;
                        }
                    });
                    UserApp.showDialog(builder.create());

                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
        }
    }

    public void refreshQueryUI() {
        if (recallEvt != null)
            recallEvt.onReloadHistory();
    }

    /**
     * Returns list.size()+1 names; for example, entries [A,B] give [delete-all label, A, B].
     */
    public String[] ListToString(List<?> list) {
        String[] histNames = new String[list.size() + 1];

        histNames[0] = "删除所有历史记录";
        for (int i = 1; i < list.size() + 1; i++) {
            QueryHistoryInfo qi = (QueryHistoryInfo) list.get(i - 1);
            histNames[i] = qi.getName();
        }
        return histNames;
    }

    /**
     * Clickable span that carries the link's position in the shown list.
     */
    protected class MyURLSpan extends ClickableSpan {
        private int index;

        MyURLSpan(int i) {
            index = i;
        }

        @Override
        public void onClick(View widget) {
            // Does nothing when no callback is set or while a long press has set isLongClick.
            if (recallEvt != null && !isLongClick)
                recallEvt.onRecallHistory(index);
        }
    }
}
