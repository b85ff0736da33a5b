/*
 * Binds each transport item map from the list shared with ConfirmOrderActivity to a row and writes
 * edits straight back into those maps. Each getView inflates a fresh row, fills it from the map
 * and sets an empty arrival date to today. It then attaches listeners that update the map at the
 * row's position: text watchers for contact, phone, count, weight and volume, a calendar dialog
 * for the date, and a map dialog that fills in the destination and coordinates. A delete icon
 * removes the item and refreshes the list.
 */
package com.lorrazo.hkhd_account.bookInfo;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.hkhd_account.R;
import com.lorrazo.hkhd_common.ViewHolder;
import com.lorrazo.hkhd_common.widget.CalendarDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConfirmOrderAdapter extends BaseAdapter{

    private static final String TAG = "ConfirmOrderAdapter";
    private Context context;
    /**
     * The same list object as the activity's transportList, so adds, removals and edits made on
     * either side are seen by both.
     */
    private List<Map<String,Object>> list;
    /**
     * Last location picked in any row's map dialog; these are shared across rows and copied into
     * the item map at once.
     */
    private String longitude;
    private String latitude;
    private String Radius;
    private String address;

    public ConfirmOrderAdapter(Context context, List<Map<String,Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so listeners never pile
        // up on recycled views.
        final ViewHolder vh = new ViewHolder(context, R.layout.act_confirm_order_item);
        convertView = vh.getConvertView();

        final EditText etAddress;
        final EditText etContact;
        final EditText etPhone;
        EditText etNum;
        EditText etWeight;
        EditText etVolume;
        final TextView tvArriveTime;
        ImageView ivLocation;
        ImageView ivDel;
        TextView tvNo;

        etAddress = vh.get(R.id.et_address);
        etContact = vh.get(R.id.et_contact);
        etPhone = vh.get(R.id.et_phone);
        etNum = vh.get(R.id.et_num);
        etWeight = vh.get(R.id.et_weight);
        etVolume = vh.get(R.id.et_volume);
        tvArriveTime = vh.get(R.id.tv_arriveTime);
        ivLocation = vh.get(R.id.iv_location);
        ivDel = vh.get(R.id.iv_del);
        tvNo = vh.get(R.id.tv_no);

        // Labels count down from the top. With 3 items, position 0 (newest) shows "No.3" and the
        // bottom row "No.1", so numbers follow insertion order.
        String index = "No." + (getCount() - position);
        tvNo.setText(index);
        String arriveTime = TypeUtil.ObjToStrNotNull(TypeUtil.CastToMap_SO(getItem(position)).get("arriveTime"));

        // Fields are filled before any watcher is attached, so loading values does not write back
        // into the map. The address field has no watcher; the destination changes only through the
        // map dialog.
        etAddress.setText(TypeUtil.ObjToStrNotNull(TypeUtil.CastToMap_SO(getItem(position)).get("destination")));
        etContact.setText(TypeUtil.ObjToStrNotNull(TypeUtil.CastToMap_SO(getItem(position)).get("contacts")));
        etPhone.setText(TypeUtil.ObjToStrNotNull(TypeUtil.CastToMap_SO(getItem(position)).get("phone")));
        etNum.setText(TypeUtil.ObjToStrNotNull(TypeUtil.CastToMap_SO(getItem(position)).get("num")));
        etWeight.setText(TypeUtil.ObjToStrNotNull(TypeUtil.CastToMap_SO(getItem(position)).get("weight")));
        etVolume.setText(TypeUtil.ObjToStrNotNull(TypeUtil.CastToMap_SO(getItem(position)).get("volume")));

        // A missing date becomes today in yyyy-MM-dd form and is stored in the map, so the JSON
        // always carries a date.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        if (arriveTime.equals("")) {
            arriveTime = sdf.format(new Date());
          TypeUtil.CastToMap_SO(getItem(position)).put("arriveTime",arriveTime);
        }
        tvArriveTime.setText(arriveTime);

        /* Click events */
        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(position);
                notifyDataSetChanged();
                UserApp.showToast("删除一条提货服务信息");
            }
        });

        // Each watcher stores the full text after every change, keeping the map in step with the
        // field without a separate save step.
        etContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                TypeUtil.CastToMap_SO(getItem(position)).put("contacts", s.toString());
            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                TypeUtil.CastToMap_SO(getItem(position)).put("phone", s.toString());
            }
        });
        etNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                TypeUtil.CastToMap_SO(getItem(position)).put("num", s.toString());
            }
        });
        etWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                TypeUtil.CastToMap_SO(getItem(position)).put("weight", s.toString());
            }
        });
        etVolume.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                TypeUtil.CastToMap_SO(getItem(position)).put("volume", s.toString());
            }
        });

        // The date string from the dialog is shown and stored as it is, with no reformatting.
        tvArriveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 CalendarDialog mDialog = new CalendarDialog(context);
                 mDialog.setOnCalendarDateSelListener(new CalendarDialog.OnCalendarDateSelListener() {
                     @Override
                     public void onDateSelected(String dateStr) {
                         tvArriveTime.setText(dateStr);
                         TypeUtil.CastToMap_SO(getItem(position)).put("arriveTime",dateStr);
                     }
                 });
                 UserApp.showDialog(mDialog);
            }
        });
        // The chosen city becomes the destination, and coordinates and radius are stored as
        // strings. The address field and the location icon run the same handler.
        etAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaiduMapDialog dialog = new BaiduMapDialog(context);
                dialog.setOkOnclickListener(new BaiduMapDialog.onOkOnclickListener() {
                    @Override
                    public void onOkClick(Double longitude1, Double latitude1, Double radius1, String city) {
                        longitude = TypeUtil.ObjToStrNotNull(longitude1);
                        latitude = TypeUtil.ObjToStrNotNull(latitude1);
                        Radius = TypeUtil.ObjToStrNotNull(radius1);
                        address = city;
                        TypeUtil.CastToMap_SO(getItem(position)).put("destination", address);
                        TypeUtil.CastToMap_SO(getItem(position)).put("longitude",longitude);
                        TypeUtil.CastToMap_SO(getItem(position)).put("latitude",latitude);
                        TypeUtil.CastToMap_SO(getItem(position)).put("radius",Radius);
                        etAddress.setText(address);
                    }
                });
                dialog.show();
            }
        });
        // Same handler as a tap on the address field; both update the item map and the address
        // text.
        ivLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaiduMapDialog dialog = new BaiduMapDialog(context);
                dialog.setOkOnclickListener(new BaiduMapDialog.onOkOnclickListener() {
                    @Override
                    public void onOkClick(Double longitude1, Double latitude1, Double radius1, String city) {
                        longitude = TypeUtil.ObjToStrNotNull(longitude1);
                        latitude = TypeUtil.ObjToStrNotNull(latitude1);
                        Radius = TypeUtil.ObjToStrNotNull(radius1);
                        address = city;
                        TypeUtil.CastToMap_SO(getItem(position)).put("destination", address);
                        TypeUtil.CastToMap_SO(getItem(position)).put("longitude",longitude);
                        TypeUtil.CastToMap_SO(getItem(position)).put("latitude",latitude);
                        TypeUtil.CastToMap_SO(getItem(position)).put("radius",Radius);
                        etAddress.setText(address);
                    }
                });
                dialog.show();
            }
        });
        return convertView;
    }

}
