package com.lorrazo.common.select;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlParserIntf;
import com.lorrazo.ba.ctact.CtAcExprHelper;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CvActivity;
import com.lorrazo.common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtListViewHelper {
    private Activity activity;

    /**
     * Reads all options from the URL query. It returns without showing anything when the
     * cv_execwhen expression is false, and when no rows are found it shows the emptyHint toast if
     * one is given.
     */
    public void init(Activity activity, String sURL) {
        this.activity = activity;

        // The condition is trimmed by the env helper before it is evaluated; when cv_execwhen is
        // absent, init always goes on.
        String sExecWhen = NetUtil.getUrlParamValue(sURL, "cv_execwhen");
        if (sExecWhen != null && !CtAcExprHelper.evalExpr(CtActEnvHelper.trimExprVal(sExecWhen)))
            return;

        String selObj = NetUtil.getUrlParamValue(sURL, "itemlist");
        String textfield = NetUtil.getUrlParamValue(sURL, "textfield");
        String valuefield = NetUtil.getUrlParamValue(sURL, "valuefield");
        String groupfield = NetUtil.getUrlParamValue(sURL, "filterfield");
        String imagefield = NetUtil.getUrlParamValue(sURL, "imagefield");
        String needtrim = NetUtil.getUrlParamValue(sURL, "needtrim"); //重新去空格
        String expandall = NetUtil.getUrlParamValue(sURL, "expandall"); //是否默认打开所有组
        String gResultName = NetUtil.getUrlParamValue(sURL, "gResultName");
        String title = NetUtil.getUrlParamValue(sURL, "title");

        // An absent or empty expandall becomes "1". needtrim counts as on only when it is exactly
        // "1", so "true" or " 1" leave trimming off.
        if (expandall == null || expandall.equals(""))
            expandall = "1";//默认打开所有
        boolean okNeedTrim = (needtrim != null && needtrim.equals("1")) ? true : false;

        List<Map<String, Object>> listData = null;
        if (selObj != null && selObj.length() > 0) {
            // Inline form: comma-separated items written key=text or key:text, each optionally
            // followed by :group. For example {a=Apple:Fruit,b} gives the rows {VALUE=a,
            // TEXT=Apple, GROUP=Fruit} and {TEXT=b}. The text field is forced to TEXT, and the
            // value field becomes VALUE once any item has a key.
            if (selObj.startsWith("{") && selObj.endsWith("}")) {
                listData = new ArrayList<Map<String, Object>>();
                String s = selObj.substring(1, selObj.length() - 1);
                valuefield = "TEXT";
                Map<String, Object> listItem;
                while (s != null && !"".equals(s)) {
                    String curItem = s;
                    String newString;
                    // Splits off the first item; when no comma is left, this is the last item and
                    // the loop ends after it. A trailing comma leaves an empty remainder, which
                    // also ends the loop.
                    int p = curItem.indexOf(',');
                    if (p >= 0) {
                        curItem = s.substring(0, p);
                        newString = s.substring(p + 1);
                    } else
                        newString = null;
                    s = newString;
                    String tf = null, vf = null, gf = "";
                    // '=' is preferred as the separator and ':' is used only when there is no '='.
                    // So in x:y the ':' splits key from text and no group is read, while in x=y:g
                    // the ':' after '=' marks the group.
                    p = curItem.indexOf('=');
                    if (p < 0)
                        p = curItem.indexOf(':');
                    if (p >= 0) {
                        tf = curItem.substring(0, p);
                        newString = curItem.substring(p + 1);
                        int groupPos = newString.indexOf(':');
                        if (groupPos >= 0) {
                            gf = newString.substring(groupPos + 1);// group
                            newString = newString.substring(0, groupPos);
                        }
                    } else
                        newString = curItem;
                    vf = newString;
                    listItem = new HashMap<String, Object>();
                    if (!okNeedTrim || vf == null)
                        listItem.put("TEXT", vf);
                    else
                        listItem.put("TEXT", vf.trim());
                    // As soon as one item names a group, the whole list is shown grouped by GROUP.
                    if (gf != null && !gf.equals("")) {
                        listItem.put("GROUP", gf);
                        groupfield = "GROUP";
                    }
                    if (p >= 0) {
                        if (!okNeedTrim || tf == null)
                            listItem.put("VALUE", tf);
                        else
                            listItem.put("VALUE", tf.trim());
                        valuefield = "VALUE";
                    }
                    // With trimming off, every item is kept, even the empty one in "a,,b". With
                    // trimming on, an item is dropped only when both its key and its text are
                    // blank.
                    if (!okNeedTrim || (tf != null && tf.trim() != null && !tf.trim().equals("")) ||
                            (vf != null && vf.trim() != null && !vf.trim().equals("")))
                        listData.add(listItem);
                }
                textfield = "TEXT";
            } else {
                // Named form, only for CvActivity hosts. It tries the current data map under the
                // name itself, then with the DROPDOWNSQL_ and DataBand_ prefixes, then a property
                // lookup. That lookup yields RESULT_LIST, or else the value under RESULT_KEY
                // inside RESULT_MAP, provided that value is a List.
                if (activity instanceof CvActivity) {
                    CvActivity cva = (CvActivity) activity;
                    Map<String, Object> vars = cva.cvDataLoader.getCurrentDataMap();
                    listData = TypeUtil.CastToList_SO(vars.get(selObj));
                    if (listData == null)
                        listData = TypeUtil.CastToList_SO(vars.get("DROPDOWNSQL_" + selObj));
                    if (listData == null)
                        listData = TypeUtil.CastToList_SO(vars.get("DataBand_" + selObj));
                    if (listData == null) {
                        Map<String, Object> list_info = CtActEnvHelper.GetMapPropertyInfo(vars, selObj);
                        if (list_info != null) {
                            String RESULT_KEY = (String) list_info.get("RESULT_KEY");
                            List<Map<String, Object>> RESULT_LIST = (List<Map<String, Object>>) list_info.get("RESULT_LIST");
                            Map<String, Object> RESULT_MAP = (Map<String, Object>) list_info.get("RESULT_MAP");
                            if (RESULT_LIST != null)
                                listData = TypeUtil.CastToList_SO(RESULT_LIST);
                            else if (RESULT_MAP != null) {
                                Object oRESULT_KEY_LIST = RESULT_MAP.get(RESULT_KEY);
                                if (oRESULT_KEY_LIST instanceof List)
                                    listData = TypeUtil.CastToList_SO(oRESULT_KEY_LIST);
                            }
                        }
                    }
                }
            }
            // Last resort for a name that is still unresolved: the app-wide parameter map, the
            // same map used below to hand rows to the list screen.
            if (listData == null) {
                listData = TypeUtil.CastToList_SO(UserApp.curApp().getGParamMap().get(selObj));
            }
        }
        if (listData == null || listData.size() == 0) {
            String emptyHint = NetUtil.getUrlParamValue(sURL, "emptyHint");
            if (emptyHint != null && emptyHint.length() > 0)
                UserApp.showToast(activity, emptyHint);
            return;
        }
        if (textfield == null || textfield.length() == 0)
            textfield = "TEXT";
        // Without an explicit value field, the first row decides: VALUE if that row has the key,
        // otherwise the text field, so value and text coincide.
        if (valuefield == null || valuefield.length() == 0) {
            if (listData.get(0).containsKey("VALUE"))
                valuefield = "VALUE";
            else
                valuefield = textfield;
        }
        // Rows reach the list screen through the global parameter map under a key made from the
        // current time in milliseconds; only that key goes into the Bundle. The other options are
        // passed as strings and are null when absent.
        if (imagefield == null || imagefield.equals("")) { // selectitem 显示文本 使用ctlistviewactivity
            Bundle b = new Bundle();
            b.putString("textfield", textfield);
            b.putString("valuefield", valuefield);
            b.putString("groupfield", groupfield);
            b.putString("expandall", expandall);
            b.putString("needtrim", needtrim);
            b.putString("gResultName", gResultName);
            b.putString("title", title);
            String listName = Long.toString(System.currentTimeMillis());
            UserApp.curApp().getGParamMap().put(listName, listData);
            b.putString("listname", listName);
            UserApp.startActivityForResult(activity, CtListViewActivity.class, false, b);
        }
    }

    /**
     * Shows selData in a dialog list whose rows show an image resource and text. context must be
     * an Activity because the adapter uses its layout inflater. A null title falls back to the
     * localized selector title string.
     */
    public static void showSelect(Context context,
                                  String title,
                                  String textField,
                                  String valueField,
                                  String groupField,
                                  String imageField,
                                  ArrayList<Map<String, Object>> selData,
                                  boolean showCancel) {
        ArrayList<CtImageListItem> itemData = new ArrayList<CtImageListItem>();

        for (Map<String, Object> q : selData) {
            CtImageListItem d = new CtImageListItem();
            d.text = (String) q.get(textField);
            d.value = (String) q.get(valueField);
            // Image values are cast to String and converted to a resource id; if the conversion
            // throws, imgid is set to 0.
            String s = (String) q.get(imageField);
            try {
                d.imgid = TypeUtil.ObjectToInt(s);
            } catch (Throwable ex) {
                d.imgid = 0;
            }
            itemData.add(d);
        }
        ArrayAdapter<CtImageListItem> listAdapter = new CtImageListAdapter((Activity) context, itemData);
        AlertDialog.Builder bd = UserApp.createAlertDlgBuilder(context);
        if (title == null)
            bd.setTitle(UserApp.getResString("ba_ctact_selector_title", "请选择"));
        else
            bd.setTitle(title);
        // Tapping a row hides the dialog through UserApp.
        bd.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                UserApp.hideDialog(dialogInterface);
            }
        });
        // The cancel button's listener is empty; AlertDialog closes the dialog itself when a
        // button is clicked.
        if (showCancel) {
            bd.setNegativeButton(UserApp.getResString("ba_btn_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
        }
        UserApp.showDialog(bd.create());
    }

    /**
     * Handles the selectitem scheme. Each matching URL gets a fresh helper, so no state carries
     * over between selections, and the context must be an Activity.
     */
    public static class CtSelectUrlParser implements AppUrlParserIntf {
        @Override
        public boolean gotoUrl(Context context, String sURL) {
            if (!isMyUrl(sURL)) return false;
            new CtListViewHelper().init((Activity) context, sURL);
            return true;
        }

        @Override
        public boolean isMyUrl(String sURL) {
            // Matching is a plain, case-sensitive prefix test; query parameters follow the
            // trailing slash, as in the sample URL.
            if (sURL.startsWith("app://selectitem/")) return true;
            return false;
        }

        @Override
        public String getDescribe() {
            return "按分组方式选择资源";
        }

        @Override
        public String getParserName() {
            return "CtSelectUrlParser";
        }

        @Override
        public String getSampleUrl() {
            return "app://selectitem/?";
        }

        @Override
        public String getUrlProtocol() {
            return "app://selectitem/";
        }
    }

    /**
     * Adapter over CtImageListItem rows. It inflates comm_icon_check_list_item only when no
     * recycled view is supplied and keeps a reference to the list it was given.
     */
    public static class CtImageListAdapter extends ArrayAdapter<CtImageListItem> {
        private Activity activity;
        private List<CtImageListItem> items;

        public CtImageListAdapter(Activity activity, List<CtImageListItem> objects) {
            super(activity, 0, objects);
            this.activity = activity;
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.comm_icon_check_list_item, null);
            }

            CtImageListItem curData = items.get(position);

            ImageView img = (ImageView) convertView.findViewById(R.id.img);
            // setBackgroundResource with 0 clears the background, so a row whose image value
            // failed to convert shows no picture.
            img.setBackgroundResource(curData.imgid);

            TextView prief = (TextView) convertView.findViewById(R.id.prief);
            prief.setText(curData.text);

            return convertView;
        }
    }

    /**
     * One dialog row: imgid is a drawable resource id (0 for none), text is displayed, and value
     * holds the entry from the value field.
     */
    public static class CtImageListItem {
        public int imgid;
        public String text;
        public String value;
    }
}
