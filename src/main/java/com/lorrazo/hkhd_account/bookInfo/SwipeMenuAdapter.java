/*
 * Shows order cards in a RecyclerView, each bound to one row map, and writes the user's edits back
 * into that map. onBindViewHolder copies the contacts, phone, num, weight, volume, destination and
 * arriveTime entries into the card's fields. It fills in today's date when arriveTime is empty,
 * then attaches text watchers and click listeners that put input back under the same keys. The
 * arrival-date text and the location icon open dialogs whose callbacks update both the map and the
 * card. onItemSwiped removes a row from the list the caller passed in, since the adapter holds
 * that list by reference.
 */
package com.lorrazo.hkhd_account.bookInfo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.hkhd_account.R;
import com.lorrazo.hkhd_common.widget.CalendarDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SwipeMenuAdapter extends RecyclerView.Adapter<SwipeMenuAdapter.MyHolder> {

    public Context context;
    /**
     * One map per card; held by reference, so removals made by onItemSwiped are visible to whoever
     * supplied the list.
     */
    private List<Map<String, Object>> list;

    /**
     * These four fields belong to the adapter, not to a row: every bind overwrites address, and
     * any row's location pick overwrites all four, so they only hold the latest values while the
     * per-row copies live in the maps.
     */
    private String longitude;//经度
    private String latitude;//纬度
    private String Radius;//范围
    private String address;//地址

    public SwipeMenuAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every card uses the same layout, so viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_confirm_order_item, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        // The object returned here is what every watcher and dialog callback below writes into, so
        // the listeners hold this row's map itself rather than its index.
        final Map httpParams = TypeUtil.CastToMap_SO(list.get(position));
        String contacts = TypeUtil.ObjToStrNotNull(httpParams.get("contacts"));
        String phone = TypeUtil.ObjToStrNotNull(httpParams.get("phone"));
        String num = TypeUtil.ObjToStrNotNull(httpParams.get("num"));
        String weight = TypeUtil.ObjToStrNotNull(httpParams.get("weight"));
        String volume = TypeUtil.ObjToStrNotNull(httpParams.get("volume"));
        address = TypeUtil.ObjToStrNotNull(httpParams.get("destination"));
        final String arriveTime = TypeUtil.ObjToStrNotNull(httpParams.get("arriveTime"));

        // The old watchers must come off before the setText calls below; otherwise loading this
        // row's values would fire the previous bind's watchers and write them into the map of the
        // row the holder showed before.
        holder.etContact.removeTextChangedListener(holder.contactWatcher);
        holder.etPhone.removeTextChangedListener(holder.phoneWatcher);
        holder.etNum.removeTextChangedListener(holder.numWatcher);
        holder.etWeight.removeTextChangedListener(holder.weightWatcher);
        holder.etVolume.removeTextChangedListener(holder.volumeWatcher);

        // etAddress gets no watcher, so the destination entry changes only through the location
        // dialog below.
        holder.etAddress.setText(address);
        holder.etContact.setText(contacts);
        holder.etPhone.setText(phone);
        holder.etNum.setText(num);
        holder.etWeight.setText(weight);
        holder.etVolume.setText(volume);

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String defaultDate = arriveTime;
        // An empty arrival time is replaced by today's date in year-month-day form and stored
        // back, so the map carries a date once the card has been shown even if the calendar is
        // never opened.
        if (arriveTime.equals("")) {
            defaultDate = format.format(new Date());
            httpParams.put("arriveTime", defaultDate);
        }
        holder.tvArriveTime.setText(defaultDate);

        // A new watcher is added on every bind after the holder's previous one was removed, so a
        // recycled holder only writes into the map of the row it currently shows.
        holder.etContact.addTextChangedListener(holder.contactWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after every edit, deletions included, so the map holds the
                // field's whole current text, an empty string once the field is cleared.
                httpParams.put("contacts", s.toString());
            }
        });

        holder.etPhone.addTextChangedListener(holder.phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                httpParams.put("phone", s.toString());
            }
        });

        holder.etNum.addTextChangedListener(holder.numWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                httpParams.put("num", s.toString());
            }
        });

        holder.etWeight.addTextChangedListener(holder.weightWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                httpParams.put("weight", s.toString());
            }
        });

        holder.etVolume.addTextChangedListener(holder.volumeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                httpParams.put("volume", s.toString());
            }
        });


        // Rebuilt on every bind so it captures this row's map; the clicked view is the arrival
        // TextView, which the cast in the callback depends on.
        holder.tvArriveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                CalendarDialog calendarDialog = new CalendarDialog(context);
                calendarDialog.setOnCalendarDateSelListener(new CalendarDialog.OnCalendarDateSelListener() {
                    @Override
                    public void onDateSelected(String date) {
                        ((TextView) view).setText(date);
                        httpParams.put("arriveTime", date);
                    }
                });
                UserApp.showDialog(calendarDialog);
            }
        });

        holder.ivLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is created on each click; its OK callback records the picked place
                // in the map and mirrors the address into etAddress.
                BaiduMapDialog baiduMapDialog = new BaiduMapDialog(context);
                baiduMapDialog.setOkOnclickListener(new BaiduMapDialog.onOkOnclickListener() {
                    @Override
                    public void onOkClick(Double longitudeValue, Double latitudeValue, Double radiusValue, String addressText) {
                        // The coordinates and radius arrive as Double and are stored as strings,
                        // like every other value in the map.
                        longitude = TypeUtil.ObjToStrNotNull(longitudeValue);
                        latitude = TypeUtil.ObjToStrNotNull(latitudeValue);
                        Radius = TypeUtil.ObjToStrNotNull(radiusValue);
                        address = addressText;

                        httpParams.put("destination", address);
                        httpParams.put("longitude", longitude);
                        httpParams.put("latitude", latitude);
                        httpParams.put("radius", Radius);

                        holder.etAddress.setText(addressText);
                    }
                });
                UserApp.showDialog(baiduMapDialog);
            }
        });
    }

    //左滑删除某一个Item
    public void onItemSwiped(int position) {
        // position must be a valid index into list. Only the removed slot is notified, so rows
        // below shift up without being bound again; for example, with three rows, swiping index 0
        // shows the old index 1 at 0, and its listeners still hold its own map.
        list.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public int getItemCount() {

        return list.size();
    }

    /**
     * Looks up the card's child views once per inflated item and keeps the five watchers currently
     * attached, so the next bind can detach exactly those.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {

        EditText etAddress;
        EditText etContact;
        EditText etPhone;
        EditText etNum;
        EditText etWeight;
        EditText etVolume;
        TextView tvArriveTime;
        RelativeLayout rlInput;

        ImageView ivLocation;
        ImageView ivLeftDel;
        ImageView ivRightDel;

        FrameLayout frameLayout;

        TextWatcher contactWatcher;
        TextWatcher phoneWatcher;
        TextWatcher numWatcher;
        TextWatcher weightWatcher;
        TextWatcher volumeWatcher;

        public MyHolder(View itemView) {
            super(itemView);

            etAddress = (EditText) itemView.findViewById(R.id.et_address);
            etContact = (EditText) itemView.findViewById(R.id.et_contact);
            etPhone = (EditText) itemView.findViewById(R.id.et_phone);
            etNum = (EditText) itemView.findViewById(R.id.et_num);
            etWeight = (EditText) itemView.findViewById(R.id.et_weight);
            etVolume = (EditText) itemView.findViewById(R.id.et_volume);
            tvArriveTime = (TextView) itemView.findViewById(R.id.tv_arriveTime);
            ivLocation = (ImageView) itemView.findViewById(R.id.iv_location);
            rlInput = (RelativeLayout) itemView.findViewById(R.id.rl_input);

            ivLeftDel = (ImageView) itemView.findViewById(R.id.iv_del_left);
            ivRightDel = (ImageView) itemView.findViewById(R.id.iv_del_right);

            frameLayout = (FrameLayout) itemView.findViewById(R.id.act_confirm_order_item);

        }

        /**
         * Width of the left delete icon, used as the swipe action width; like any view width, it
         * is 0 until layout has run.
         */
        public float getActionWidth() {
            return ivLeftDel.getWidth();
        }
    }

}
