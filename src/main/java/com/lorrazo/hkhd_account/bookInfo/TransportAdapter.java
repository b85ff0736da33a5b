/*
 * Binds order cards in a RecyclerView to row maps, but every watcher and dialog callback finds its
 * map through list.get(position) at the moment of the edit, using the position captured when the
 * card was bound. For that reason, insertions and deletions notify the shifted range so those
 * cards are bound again and their listeners capture the new index. Empty arrival times are filled
 * with today's date, and the location dialog writes destination, coordinates and radius into the
 * row. The adapter also keeps two SlidingMenu references; closeOpenMenu closes the held one only
 * when it is open.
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
import com.lorrazo.hkhd_account.widget.SlidingMenu;
import com.lorrazo.hkhd_common.widget.CalendarDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TransportAdapter extends RecyclerView.Adapter<TransportAdapter.MyHolder> {

    public Context context;
    private List<Map<String, Object>> list;
    /**
     * Only set and returned by setScrollingMenu and getScrollingMenu; nothing else in the adapter
     * reads it.
     */
    private SlidingMenu mScrollingMenu;
    /**
     * The menu last passed to holdOpenMenu, which closeOpenMenu acts on; it stays set after being
     * closed.
     */
    private SlidingMenu mOpenMenu;
    /**
     * Adapter-wide rather than per row: every bind overwrites address, and any row's location pick
     * overwrites all four, so only the row maps keep per-row values.
     */
    private String longitude;//经度
    private String latitude;//纬度
    private String Radius;//范围
    private String address;//地址

    public TransportAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_confirm_order_item, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        // Reads go straight to the row's map, and the writes below go to list.get(position), so
        // this position must still match the row when a listener fires.
        String contacts = TypeUtil.ObjToStrNotNull(list.get(position).get("contacts"));
        String phone = TypeUtil.ObjToStrNotNull(list.get(position).get("phone"));
        String num = TypeUtil.ObjToStrNotNull(list.get(position).get("num"));
        String weight = TypeUtil.ObjToStrNotNull(list.get(position).get("weight"));
        String volume = TypeUtil.ObjToStrNotNull(list.get(position).get("volume"));
        address = TypeUtil.ObjToStrNotNull(list.get(position).get("destination"));
        String arriveTime = TypeUtil.ObjToStrNotNull(list.get(position).get("arriveTime"));

        // Detaching before the setText calls keeps those calls from firing the previous bind's
        // watchers, which would otherwise write this row's values under the holder's old position.
        holder.etContact.removeTextChangedListener(holder.contactWatcher);
        holder.etPhone.removeTextChangedListener(holder.phoneWatcher);
        holder.etNum.removeTextChangedListener(holder.numWatcher);
        holder.etWeight.removeTextChangedListener(holder.weightWatcher);
        holder.etVolume.removeTextChangedListener(holder.volumeWatcher);
        holder.etAddress.setText(address);
        holder.etContact.setText(contacts);
        holder.etPhone.setText(phone);
        holder.etNum.setText(num);
        holder.etWeight.setText(weight);
        holder.etVolume.setText(volume);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String defaultDate = arriveTime;
        // An empty arrival time becomes today's date in year-month-day form and is saved to the
        // map, so a date is present even if the calendar is never opened.
        if (arriveTime.equals("")) {
            defaultDate = format.format(new Date());
            list.get(position).put("arriveTime", defaultDate);
        }
        holder.tvArriveTime.setText(defaultDate);

        // Each bind replaces the watchers left on the holder by its earlier bind.
        holder.etContact.addTextChangedListener(holder.contactWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Holds only while the holder has been bound again after any insert or delete
                // above it, which addItem, delItem and onItemSwiped arrange through their notify
                // calls.
                list.get(position).put("contacts", s.toString());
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
                list.get(position).put("phone", s.toString());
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
                list.get(position).put("num", s.toString());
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
                list.get(position).put("weight", s.toString());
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
                list.get(position).put("volume", s.toString());
            }
        });

        // The callback updates both the clicked arrival TextView, through the cast, and the map at
        // the captured position.
        holder.tvArriveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                CalendarDialog calendarDialog = new CalendarDialog(context);
                calendarDialog.setOnCalendarDateSelListener(new CalendarDialog.OnCalendarDateSelListener() {
                    @Override
                    public void onDateSelected(String date) {
                        ((TextView) view).setText(date);
                        list.get(position).put("arriveTime", date);
                    }
                });
                UserApp.showDialog(calendarDialog);
            }
        });

        holder.ivLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog on each click; on OK, the address goes to both the map and
                // etAddress, which has no watcher, so destination changes only this way.
                final BaiduMapDialog baiduMapDialog = new BaiduMapDialog(context);
                baiduMapDialog.setOkOnclickListener(new BaiduMapDialog.onOkOnclickListener() {
                    @Override
                    public void onOkClick(Double longitudeValue, Double latitudeValue, Double radiusValue, String addressText) {
                        // The Double values are stored as strings so that the map holds text under
                        // every key.
                        longitude = TypeUtil.ObjToStrNotNull(longitudeValue);
                        latitude = TypeUtil.ObjToStrNotNull(latitudeValue);
                        Radius = TypeUtil.ObjToStrNotNull(radiusValue);
                        address = addressText;
                        list.get(position).put("destination", address);
                        list.get(position).put("longitude", longitude);
                        list.get(position).put("latitude", latitude);
                        list.get(position).put("radius", Radius);

                        holder.etAddress.setText(address);
                    }
                });
                UserApp.showDialog(baiduMapDialog);

            }
        });
    }

    //左滑删除某一个Item
    public void onItemSwiped(int position) {
        // notifyItemRemoved animates the removal, then notifyDataSetChanged binds every card again
        // so the listeners capture their new positions; for example, with four rows, removing
        // index 1 makes the old index 2 bind as 1.
        list.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {

        return list.size();
    }

    /**
     * position may be 0 to list.size(). For example, at size 4, addItem(1, m) gives size 5 and
     * marks indexes 1 to 4 as changed, the new row and the ones pushed down, so their listeners
     * hold the updated positions.
     */
    public void addItem(int position, Map item) {
        list.add(position, item);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, list.size() - position);
    }

    public void delItem(int position) {

        // position must be a valid index. For example, at size 5, delItem(1) leaves size 4 and
        // marks indexes 1 to 3 as changed, exactly the rows that moved up one place.
        list.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, list.size() - position);
    }

    public SlidingMenu getScrollingMenu() {

        return mScrollingMenu;
    }

    public void setScrollingMenu(SlidingMenu mScrollingMenu) {
        this.mScrollingMenu = mScrollingMenu;
    }

    /**
     * Only records the reference; no menu is opened or closed here.
     */
    public void holdOpenMenu(SlidingMenu openMenu) {

        mOpenMenu = openMenu;
    }

    public void closeOpenMenu() {

        // Does nothing when no menu has been held or the held one is already closed.
        if (mOpenMenu != null && mOpenMenu.isOpen()) {
            mOpenMenu.closeMenu();
        }
    }

    /**
     * Caches the card's child views once per inflated item and keeps the five watchers currently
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
         * Width of the left delete icon, used as the swipe action width; it reads 0 before layout
         * has run.
         */
        public float getActionWidth() {
            return ivLeftDel.getWidth();
        }
    }

}
