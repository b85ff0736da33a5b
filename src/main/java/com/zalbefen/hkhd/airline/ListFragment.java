/*
 * Shows a paged list of airline records in one of two modes, chosen by the "type" argument.
 * "Month" lists entries for one month, and "Count" lists entries for a date range filtered by
 * carrier/route and port. Query values are kept as extras on the host Activity's Intent (DATE,
 * STARTDATE, ENDDATE, AIR, AIRLINE, PORT): initParams and the footer's pickers write them, and
 * getURL reads them back. A 70dp footer bar holds the pickers, and each change updates the extras,
 * swaps the data URL where needed and calls loadFirstPage. onResume reloads only when its user key
 * changes, and the port list is fetched on demand and cached.
 */
package com.zalbefen.hkhd.airline;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.fragment.pglist.CtPgDataListLoader;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.hkhd_common.DialogBottomMenu;
import com.lorrazo.hkhd_common.widget.AirLineDialog;
import com.lorrazo.hkhd_common.widget.CalendarDialog;
import com.zalbefen.hkhd.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every handler casts getContext() to Activity and stores filter state on that Activity's Intent,
 * so the host must be an Activity, and the values live as long as that Intent does.
 */
public class ListFragment extends CtPgListFragment {
    private LinearLayout llBottom_month;
    private LinearLayout llBottom_count;
    private TextView tvArriveTime;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvAir;
    private TextView tvPort;
    private TextView tvQuery;
    /**
     * Unfiltered Count query. It refers to the STARTDATE extra through its ${INTENT[...]}
     * placeholder and leaves the carrier, route, port and end-date parameters empty. It is used on
     * first load, when carrier/route is cleared, and by the reset button.
     */
    protected final String URL_AIRLINE_INFO_ALL = "/ct/viewCvtlist.nx?&cvtid=14905&dataType=json&addparam=PAR_A=&addparam=PAR_B:&addparam=PAR_PORT:" +
            "&addparam=PAR_D2:&addparam=PAR_D1:${INTENT[STARTDATE]}";
    /**
     * Month query, whose placeholder refers to the DATE extra, which is always written in yyyyMM
     * form with no dash.
     */
    protected final String URL_MONTH_INFO = "/ct/viewCvtlist.nx?&cvtid=14423&dataType=json&addparam=PAR_PORT:&addparam=PAR_A:${INTENT[DATE]}";
    /**
     * Shared formatter that several methods reassign before each use, so its pattern at any moment
     * depends on which of them ran last.
     */
    private DateFormat dateFormat;
    /**
     * Key of the user/refresh state last loaded in onResume. Starting empty guarantees the first
     * resume loads, because a built key always begins with UID=.
     */
    private String lastUidCode = "";
    private View footView;
    private String status = "";
    /**
     * Port entries fetched by getLocation. While it is empty the port button fetches; once filled,
     * the cached list is reused.
     */
    List<Map<String, Object>> locationList = new ArrayList<>();
    private static final String TAG = "ListFragment";


    /**
     * The type string picks the mode in initParams and initFootView. Values other than Month or
     * Count match neither branch.
     */
    public static ListFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        ListFragment frag = new ListFragment();
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * The adapter is built with the same mode string read from the arguments and gets its own
     * AirLineHelper.
     */
    @Override
    protected void doCreateLoaderAdapter() {
        theDataLoader = new CtPgDataListLoader();
        theListAdapter = new ListFragAdapter(getFragType());
        ((ListFragAdapter) theListAdapter).airLineHelper = new AirLineHelper();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }


    /**
     * Falls back to an empty string when no arguments were set, which matches no mode.
     */
    private String getFragType() {
        return getArguments() != null ? getArguments().getString("type", "") : "";
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

    }

    public void initListener() {
    }

    /**
     * Seeds the Intent extra that the chosen template reads with today's value, then picks the URL
     * template and row layout for the mode before calling the base class. In Month, DATE is today
     * as yyyyMM. In Count, STARTDATE is today as yyyy-MM-dd converted to yyyyMMdd by getDate2ymd.
     */
    @Override
    public void initParams() {
        noDataHint = "暂无相关数据";
        noMoreDataHint = "没有更多信息了";
        onlyOnePageHint = "没有更多信息了";
        // Types other than Month and Count skip both branches, so no URL header or row layout is
        // set here.
        switch (getFragType()) {
            case "Month":
                dateFormat = new SimpleDateFormat("yyyyMM", Locale.CHINA);
                String monthStr = dateFormat.format(new Date());
                ((Activity) getContext()).getIntent().putExtra("DATE", monthStr);
                dataUrlHeader = URL_MONTH_INFO;
                theListAdapter.setItemLayoutId(R.layout.act_hkhd_airline_month_frg_item);
                break;
            case "Count":
                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                String dateStr = dateFormat.format(new Date());
                ((Activity) getContext()).getIntent().putExtra("STARTDATE", getDate2ymd(dateStr));
                dataUrlHeader = URL_AIRLINE_INFO_ALL;
                theListAdapter.setItemLayoutId(R.layout.act_hkhd_airline_count_frg_item);
                break;

        }

        super.initParams();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Pins the list to the top and gives it a 70dp bottom margin, the same height as the
        // footer added by initFootView, so the last rows are not covered by the bar.
        super.onViewCreated(view, savedInstanceState);
        initFootView((ViewGroup) view);
        initListener();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) xListView.getLayoutParams();
        // -1 is the value RelativeLayout uses for a true rule.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.setMargins(0, 0, 0, TypeUtil.dip2px(getContext(), 70));
        xListView.setLayoutParams(params);

    }

    /**
     * Builds the footer only once; later calls find footView already set and do nothing. The
     * parent must be a RelativeLayout, because addView with no params gives the footer the
     * parent's default params, which are then cast to RelativeLayout.LayoutParams.
     */
    private void initFootView(ViewGroup view) {
        if (footView == null) {
            footView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_footview, null);
            view.addView(footView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) footView.getLayoutParams();
            Log.e(TAG, "initFootView: " + footView.getLayoutParams());
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            params.height = TypeUtil.dip2px(getContext(), 70);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            footView.setLayoutParams(params);
            llBottom_month = footView.findViewById(R.id.ll_airline_month);
            llBottom_count = footView.findViewById(R.id.ll_airline_count);
            tvArriveTime = footView.findViewById(R.id.tv_arriveTime);
            // The month label starts as a full yyyy-MM-dd date, while picking a month or resetting
            // later shows only yyyy-MM.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String ymdStr = dateFormat.format(new Date());
            tvArriveTime.setText(ymdStr);
            LinearLayout llCountTime = footView.findViewById(R.id.ll_count_time);
            tvStartTime = footView.findViewById(R.id.tv_count_start_time);
            tvEndTime = footView.findViewById(R.id.tv_count_end_time);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String start = dateFormat.format(new Date());
            // Adding one month and then setting day 0 rolls back to the last day of the current
            // month, so the default range runs from today to month end.
            Calendar cal = new GregorianCalendar();
            cal.add(cal.MONTH, 1);
            cal.set(cal.DATE, 0);
            String end = dateFormat.format(cal.getTime());
            tvStartTime.setText(start);
            tvEndTime.setText(end);
            tvAir = footView.findViewById(R.id.tv_count_air);
            tvPort = footView.findViewById(R.id.tv_count_port);
            tvQuery = footView.findViewById(R.id.more_query);
            // Only the row for the current mode is changed here; with any other type, both rows
            // keep the visibility set in the layout.
            if (getFragType().equals("Month")) {
                llBottom_month.setVisibility(View.VISIBLE);
                llBottom_count.setVisibility(View.GONE);
            }
            if (getFragType().equals("Count")) {
                llBottom_month.setVisibility(View.GONE);
                llBottom_count.setVisibility(View.VISIBLE);
            }
            // Month picker: it shows the chosen date's first seven characters (yyyy-MM) and writes
            // year plus month (yyyyMM) into DATE, the form the Month template reads. It reloads at
            // once, with no carrier check.
            tvArriveTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalendarDialog dialog = new CalendarDialog(getContext());
                    dialog.setOnCalendarDateSelListener(new CalendarDialog.OnCalendarDateSelListener() {
                        @Override
                        public void onDateSelected(String date) {
                            tvArriveTime.setText(date.substring(0, 7));
                            String year = date.substring(0, 4);
                            String month = date.substring(5, 7);
                            ((Activity) getContext()).getIntent().putExtra("DATE", year + month);
                            loadFirstPage(true);
                        }
                    });
                    UserApp.showDialog(dialog);
                }
            });
            // Start-date picker: it stores the date as yyyyMMdd and switches to the filtered URL
            // from getURL. The list reloads only when a carrier has been chosen (AIR not empty);
            // otherwise a prompt is shown and the old rows stay. The end-date picker below follows
            // the same steps with ENDDATE.
            tvStartTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalendarDialog dialog = new CalendarDialog(getContext());
                    dialog.setOnCalendarDateSelListener(new CalendarDialog.OnCalendarDateSelListener() {
                        @Override
                        public void onDateSelected(String date) {
                            tvStartTime.setText(date);
                            ((Activity) getContext()).getIntent().putExtra("STARTDATE", getDate2ymd(date));
                            setDataUrlHeader(getURL());
                            if (TypeUtil.ObjToStrNotNull(((Activity) getContext()).getIntent().getStringExtra("AIR")).equals("")) {
                                UserApp.showMessage(getContext(), "提示", "当前没有选择航司、航线，将不执行查询,请选择航司、航线！");
                            } else {
                                loadFirstPage(true);
                            }
                        }
                    });
                    UserApp.showDialog(dialog);
                }
            });
            tvEndTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalendarDialog dialog = new CalendarDialog(getContext());
                    dialog.setOnCalendarDateSelListener(new CalendarDialog.OnCalendarDateSelListener() {
                        @Override
                        public void onDateSelected(String date) {
                            tvEndTime.setText(date);
                            ((Activity) getContext()).getIntent().putExtra("ENDDATE", getDate2ymd(date));
                            setDataUrlHeader(getURL());
                            if (TypeUtil.ObjToStrNotNull(((Activity) getContext()).getIntent().getStringExtra("AIR")).equals("")) {
                                UserApp.showMessage(getContext(), "提示", "当前没有选择航司、航线，将不执行查询,请选择航司、航线！");
                            } else {
                                loadFirstPage(true);
                            }
                        }
                    });
                    UserApp.showDialog(dialog);
                }
            });
            // Carrier/route picker: if either name comes back blank, both IDs are cleared and the
            // unfiltered template is restored. Otherwise the IDs go into AIR and AIRLINE and
            // getURL builds the filtered query. Both paths reload, so this is the one filter that
            // does not need AIR set first.
            tvAir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AirLineDialog dialog = new AirLineDialog(getContext());
                    dialog.setOnOkListener(new AirLineDialog.OnOkListener() {
                        @Override
                        public void onSubmit(String airName, String airID, String airlineName, String airlineID) {
                            if (TypeUtil.ObjToStrNotNull(airName).equals("") || TypeUtil.ObjToStrNotNull(airlineName).equals("")) {
                                tvAir.setText("航司/航线");
                                ((Activity) getContext()).getIntent().putExtra("AIR", "");
                                ((Activity) getContext()).getIntent().putExtra("AIRLINE", "");
                                setDataUrlHeader(URL_AIRLINE_INFO_ALL);
                            } else {
                                tvAir.setText(airName + "/" + airlineName);
                                ((Activity) getContext()).getIntent().putExtra("AIR", airID);
                                ((Activity) getContext()).getIntent().putExtra("AIRLINE", airlineID);
                                setDataUrlHeader(getURL());
                            }

                            loadFirstPage(true);

                        }
                    });
                    UserApp.showDialog(dialog);

                }
            });
            // The port list is fetched on first use and cached in locationList. A failed or empty
            // fetch leaves it empty, so the next tap fetches again.
            tvPort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (locationList == null || locationList.size() <= 0) {
                        getLocation();
                    } else {
                        showLocationDialog();
                    }

                }
            });
            // Reset: clears carrier/route and port, sets the month back to the current one and the
            // range back to today through month end, restores the unfiltered template, and
            // reloads. DATE has its dash removed so it matches the yyyyMM form the Month picker
            // writes.
            tvQuery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDataUrlHeader(URL_AIRLINE_INFO_ALL);
                    tvAir.setText("航司/航线");
                    ((Activity) getContext()).getIntent().putExtra("AIR", "");
                    ((Activity) getContext()).getIntent().putExtra("AIRLINE", "");

                    dateFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
                    String monthStr = dateFormat.format(new Date());
                    tvArriveTime.setText(monthStr);
                    ((Activity) getContext()).getIntent().putExtra("DATE", monthStr.replace("-", ""));

                    tvStartTime = footView.findViewById(R.id.tv_count_start_time);
                    tvEndTime = footView.findViewById(R.id.tv_count_end_time);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    String start = dateFormat.format(new Date());
                    Calendar cal = new GregorianCalendar();
                    cal.add(cal.MONTH, 1);
                    cal.set(cal.DATE, 0);
                    String end = dateFormat.format(cal.getTime());
                    tvStartTime.setText(start);
                    tvEndTime.setText(end);
                    ((Activity) getContext()).getIntent().putExtra("STARTDATE", getDate2ymd(start));
                    ((Activity) getContext()).getIntent().putExtra("ENDDATE", getDate2ymd(end));

                    tvPort.setText("-全部-");
                    ((Activity) getContext()).getIntent().putExtra("PORT", "");
                    loadFirstPage(true);
                }
            });


        }

    }


    @Override
    protected void doPgDataLoaded() {
        super.doPgDataLoaded();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The key joins the user id with this user's COUPONREFRESH update count. The list is
        // rebuilt only when the user changes or that count moves; returning with both unchanged
        // keeps the current rows.
        String uid = "UID=" + UserApp.curApp().getUserUniIdStr() + "&DTID=" + UserApp.curApp().getDataUpdateCount("COUPONREFRESH_" + UserApp.curApp().getBaUserId());
        if (lastUidCode.equals(uid)) return;
        lastUidCode = uid;
        String pgType = "type=1";
        initPgList(pgType);
        //重新加载数据
        loadFirstPage(true);
    }


    /**
     * Turns yyyy-MM-dd into yyyyMMdd by taking characters 0-4, 5-7 and 8-10, which drops the
     * dashes at positions 4 and 7. An input shorter than ten characters throws
     * StringIndexOutOfBoundsException.
     */
    private String getDate2ymd(String date) {
        String year = date.substring(0, 4);
        String month = date.substring(5, 7);
        String day = date.substring(8, 10);
        return year + month + day;
    }

    /**
     * Fetches the port list on each call with a progress indicator and a cacheExpireTm of 0.
     * Errors are shown in a dialog, and only a resultCode of "0" passes the data on to
     * Location_DataLoaded.
     */
    private void getLocation() {
        CtUrlDataLoader dtlder = new CtUrlDataLoader();
        dtlder.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void afterFetchData() {
            }

            @Override
            public void onDataError(String message) {
                UserApp.showMessage(getContext(), "错误", message);

            }

            @Override
            public void onDataLoaded(CtDataLoader dataLoader) {
                if (dataLoader.resultCode.equals("0")) {
                    Location_DataLoaded(dataLoader.dataMap);
                }

            }

            @Override
            public void onDataCanceled() {

            }


        });
        dtlder.init(getContext(), 1);
        dtlder.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1&cvId=13887&itemId=1";
        dtlder.showProgress = true;
        dtlder.cacheExpireTm = 0;
        dtlder.loadData();
    }

    /**
     * Replaces the cached list with the itemList entries and opens the menu. A null map, or a cast
     * list that is null or empty, leaves the cache and screen unchanged.
     */
    private void Location_DataLoaded(Map<String, Object> dataMap) {
        if (dataMap != null) {
            List<Map<String, Object>> data = TypeUtil.CastToList_SO(dataMap.get("itemList"));
            if (data != null && data.size() > 0) {
                locationList.clear();
                locationList.addAll(data);
                showLocationDialog();
            }
        }

    }

    /**
     * Lists ports by their 名称 value. The chosen row's ID goes into PORT and the filtered URL is
     * rebuilt, and as with the date pickers, the reload waits until a carrier has been chosen.
     */
    private void showLocationDialog() {
        DialogBottomMenu menu = new DialogBottomMenu(getContext(), locationList, "名称");
        menu.setmItemOnCliskListener(new DialogBottomMenu.MenuItemOnClickListener() {
            @Override
            public void onClickMenuItem(int position) {
                tvPort.setText(TypeUtil.ObjToStrNotNull(locationList.get(position).get("名称")));
                String id = TypeUtil.ObjToStrNotNull(locationList.get(position).get("ID"));
                ((Activity) getContext()).getIntent().putExtra("PORT", id);
                setDataUrlHeader(getURL());
                if (TypeUtil.ObjToStrNotNull(((Activity) getContext()).getIntent().getStringExtra("AIR")).equals("")) {
                    UserApp.showMessage(getContext(), "提示", "当前没有选择航司、航线，将不执行查询,请选择航司、航线！");
                } else {
                    loadFirstPage(true);
                }
            }
        });
        UserApp.showDialog(menu);
    }

    /**
     * Builds the filtered Count query from the current extras, mapping AIR, AIRLINE, PORT, ENDDATE
     * and STARTDATE to PAR_A, PAR_B, PAR_PORT, PAR_D2 and PAR_D1. Values are concatenated as
     * stored, so the date extras must already be in yyyyMMdd form.
     */
    private String getURL() {
        String air = TypeUtil.ObjToStrNotNull(((Activity) getContext()).getIntent().getStringExtra("AIR"));
        String airline = TypeUtil.ObjToStrNotNull(((Activity) getContext()).getIntent().getStringExtra("AIRLINE"));
        String startTime = TypeUtil.ObjToStrNotNull(((Activity) getContext()).getIntent().getStringExtra("STARTDATE"));
        String endTime = TypeUtil.ObjToStrNotNull(((Activity) getContext()).getIntent().getStringExtra("ENDDATE"));
        String port = TypeUtil.ObjToStrNotNull(((Activity) getContext()).getIntent().getStringExtra("PORT"));
        String url = "/ct/viewCvtlist.nx?&cvtid=14904&dataType=json&addparam=PAR_A:" + air + "&addparam=PAR_B:" + airline + "&addparam=PAR_PORT:" +
                port + "&addparam=PAR_D2:" + endTime + "&addparam=PAR_D1:" + startTime;
        return url;
    }


}
