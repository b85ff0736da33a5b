/*
 * Shows a full-screen map dialog where the user picks a destination and returns its longitude,
 * latitude, a fixed 500 accuracy value and an address to the OK listener. The constructor builds
 * the window, layout, helpers, map, then the search module, in that order. Three sources write the
 * shared Dlongitude, Dlatitude and address fields: a Baidu location fix at startup, map touches,
 * and geocode results from the search box. Each map update goes through the single locData object
 * and a freshly built MyLocationOverlay.
 */
package com.lorrazo.hkhd_account.bookInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.CtLocHelper;
import com.lorrazo.hkhd_account.LayerHelper;
import com.lorrazo.hkhd_common.R;
import com.lorrazo.maps.nmap.NmapAppManager;
import com.lorrazo.maps.nmap.NmapGeoPoint;
import com.lorrazo.maps.nmap.NmapMyLocationHelper;
import com.lorrazo.maps.objmap.MapActivityHelper;
import com.lorrazo.maps.objmap.ObjMapView;

public class BaiduMapDialog extends Dialog {
    private static final String TAG = "MapDialog";
    private Context context;
    /**
     * Picked point in decimal degrees, read by the OK button; both stay 0 until a location fix,
     * touch or geocode result arrives.
     */
    private double Dlongitude = 0.0f;
    private double Dlatitude = 0.0f;

    private BMapManager mBMapManager;
    private String address;
    private LocationClient mLocClient;
    /**
     * Created in loadLocation and reused by setLocation and the geocode callback, which overwrite
     * its fields before handing it to a new overlay.
     */
    private LocationData locData = null;
    private ObjMapView mMapView = null;
    private LayerHelper layerHelper = new LayerHelper();
    private MapActivityHelper mapHelper = new MapActivityHelper();
    private MyLocationOverlay myLocationOverlay = null;
    private MapController mMapController = null;
    private MKMapViewListener mapViewListener;
    private MKSearch mSearch = null;    // 搜索模块
    private LocationClient mLocationClient;
    private LocationClientOption option;
    /**
     * Last touched map point, handed to reverse geocoding by the map listener.
     */
    private GeoPoint touchGeoPoint;

    private EditText et_search; //搜索框

    /**
     * The context must be a ConfirmOrderActivity, because initWindow casts it to Activity and
     * initHelper casts it to ConfirmOrderActivity; any other context throws ClassCastException
     * during construction.
     */
    public BaiduMapDialog(Context context) {
        super(context);

        this.context = context;

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Runs before setContentView, because requestWindowFeature must be called before any
        // content is added to the window.
        initWindow();

        //加载数据
        View contentView = View.inflate(context, R.layout.dialog_map, null);

        // Tapping outside the dialog dismisses it without calling the cancel listener.
        setCanceledOnTouchOutside(true);
        setContentView(contentView);

        //加载地图
        initHelper();

        initView();

        initMap();

        initSearch();
    }

    /**
     * 初始化窗口
     */
    private void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        WindowManager.LayoutParams lp = win.getAttributes();
        context.getResources().getDisplayMetrics(); // 获取屏幕解决方案
        // Sizes the dialog to the display's full width and height, anchored at the top of the
        // screen.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        lp.width = display.getWidth(); //设置宽度
        lp.height = display.getHeight();
        lp.gravity = Gravity.TOP;
        win.setAttributes(lp);
        win.setWindowAnimations(R.style.dialog_menu_animstyle);
    }

    //初始化帮助类
    private void initHelper() {
        // Relies on the context being a ConfirmOrderActivity, so the map helper is tied to that
        // screen.
        mapHelper.init((ConfirmOrderActivity) context);
        layerHelper.init(this, mapHelper.mMapView);
        mapHelper.onLocationFoundEvt = new NmapMyLocationHelper.OnNmapCurLocationEvent() {

            @Override
            public void onLocationFound(NmapGeoPoint nPt) {
                double lon = nPt.getLon();
                double lat = nPt.getLat();
                // Treats a fix with both values below 1 as no position; for example lon 0.5 and
                // lat 0.3 is ignored, but lon 0.5 and lat 30 still animates the map.
                if (lon < 1 && lat < 1) return;
                mapHelper.mMapView.nmapAnimateTo(nPt);
            }

            @Override
            public void onLocationNotFound() {
            }

            @Override
            public void onLocationUpdate(NmapGeoPoint nPt) {
            }

        };

        // The shared map manager is required both by regMapViewListener in initMap and by
        // mSearch.init in initSearch.
        mBMapManager = (BMapManager) NmapAppManager.getNmapAppObj();
    }

    private void initView() {
        mMapView = (ObjMapView) findViewById(R.id.mapView);
        ImageView cancel = (ImageView) findViewById(R.id.cancel); //关闭
        Button dialog_ok = (Button) findViewById(R.id.dialog_ok); //确定
        TextView middle_title = (TextView) findViewById(R.id.middle_title);//标题
        //搜索模块
        et_search = (EditText) findViewById(R.id.et_search);
        ImageView iv_search = (ImageView) findViewById(R.id.iv_search); //搜索

        middle_title.setText("选择目的地");
        dialog_ok.setText("完成");

        // Forward geocoding of the typed text; the answer arrives asynchronously in
        // onGetAddrResult with type 0.
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //地址反查经纬度
                mSearch.geocode(et_search.getText().toString(), "");
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelOnclickListener != null) {
                    onCancelOnclickListener.onCancelClick();
                }
                dismiss();
            }
        });
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current picked fields as longitude, latitude, a fixed 500 error value
                // and address, then closes the dialog whether or not a listener is set.
                if (onOkOnclickListener != null) {
                    //传入经纬度 地址 误差范围
                    onOkOnclickListener.onOkClick(Dlongitude, Dlatitude, (double) 500, address);
                }
                dismiss();
            }
        });
    }

    private void initMap() {
        mMapController = mMapView.getController();
        // Enables map clicks and starts at zoom level 16 before any location is known.
        mMapController.enableClick(true);
        mMapController.setZoom(16f);
        myLocationOverlay = new MyLocationOverlay(mMapView);
        mMapView.refresh();

        // onMapMoveFinish is the only callback here with a body; the touch listener also calls it
        // directly.
        mapViewListener = new MKMapViewListener() {
            @Override
            public void onMapMoveFinish() {
                //地图中心点经纬度坐标反查地址
                mSearch.reverseGeocode(touchGeoPoint);
            }

            @Override
            public void onGetCurrentMap(Bitmap bitmap) {
            }

            @Override
            public void onMapLoadFinish() {
            }

            @Override
            public void onMapAnimationFinish() {
            }
            @Override
            public void onClickMapPoi(MapPoi mapPoiInfo) {
            }


        };
        mMapView.regMapViewListener(mBMapManager, mapViewListener);

        // Every touch event, including each move sample, converts the touch pixel to a map point
        // and starts a reverse geocode for it.
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                GeoPoint geoPoint = mMapView.getProjection().fromPixels(x, y);
                touchGeoPoint = geoPoint;
                // Runs the reverse geocode immediately, before the picked coordinates below are
                // updated; the result later fills address and the search box.
                mapViewListener.onMapMoveFinish();

                // Converts microdegrees to degrees; for example a longitudeE6 of 116404000 becomes
                // 116.404.
                Dlongitude = (geoPoint.getLongitudeE6()) / 1E6;
                Dlatitude = (geoPoint.getLatitudeE6()) / 1E6;
                // Returning false leaves the event unconsumed, so the map still handles panning
                // and zooming itself.
                return false;
            }
        });
        // Starts the device location request only after the controller and overlay exist, because
        // its callbacks end in setLocation.
        loadLocation();
    }

    private void initSearch() {
        // 初始化MKSearch
        mSearch = new MKSearch();
        // One listener handles both geocode directions; only onGetAddrResult has a body.
        mSearch.init(mBMapManager, new MKSearchListener() {
            //根据地址反查经纬度结果
            @Override
            public void onGetAddrResult(MKAddrInfo res, int error) {
                // A non-zero error shows the error number and leaves every picked field and
                // overlay unchanged.
                if (error != 0) {
                    String str = String.format("错误号：%d", error);
                    Toast.makeText(context, str, Toast.LENGTH_LONG).show();
                    return;
                }
                //地图移动到该点
                mMapView.getController().animateTo(res.geoPt);
                // Type 0 is the answer to a text search: the picked coordinates and address take
                // the result point and the typed text.
                if (res.type == 0) {
                    //地理编码：通过地址检索坐标点
                    String strInfo = String.format("纬度：%f 经度：%f",
                            res.geoPt.getLatitudeE6() / 1e6, res.geoPt.getLongitudeE6() / 1e6);
                    Dlatitude = res.geoPt.getLatitudeE6() / 1e6;
                    Dlongitude = res.geoPt.getLongitudeE6() / 1e6;
                    address = et_search.getText().toString();
                    Toast.makeText(context, strInfo, Toast.LENGTH_LONG).show();
                }
                // Type 1 is the answer to a coordinate lookup: only the address changes and is
                // copied into the search box, while the coordinates stay as the touch handler set
                // them.
                if (res.type == 1) {

                    //反地理编码：通过坐标点检索详细地址及周边poi
                    String strInfo = res.strAddr;

                    Toast.makeText(context, strInfo, Toast.LENGTH_LONG).show();
                    address = strInfo;
                    et_search.setText(address);
                }
                // locData already exists because loadLocation runs in initMap, before initSearch
                // registers this listener.
                locData.latitude = Dlatitude;
                locData.longitude = Dlongitude;
                locData.accuracy = (float) 500;
                //保证移动。
                myLocationOverlay = new MyLocationOverlay(mMapView);
                myLocationOverlay.setData(locData);
                // Clearing before adding keeps exactly one location marker on the map.
                mMapView.getOverlays().clear();
                mMapView.getOverlays().add(myLocationOverlay);
                mMapView.refresh();
            }

            @Override
            public void onGetPoiResult(MKPoiResult res, int type, int error) {

            }

            @Override
            public void onGetPoiDetailSearchResult(int type, int error) {

            }

            @Override
            public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

            }

            @Override
            public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

            }

            @Override
            public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

            }

            @Override
            public void onGetBusDetailResult(MKBusLineResult result, int iError) {

            }

            @Override
            public void onGetSuggestionResult(MKSuggestionResult mkSuggestionResult, int i) {

            }

            @Override
            public void onGetShareUrlResult(MKShareUrlResult mkShareUrlResult, int i, int i1) {

            }
        });
    }

    /**
     * 地理编码
     *
     * @param isReverse 地理编码 or 反地理编码
     */
    void SearchButtonProcess(Boolean isReverse) {
        // Coordinate lookup for the current picked point when isReverse is true; otherwise a text
        // lookup of the search box.
        if (isReverse) {
            //反地理编码：通过坐标点检索详细地址及周边poi
            GeoPoint ptCenter = new GeoPoint((int) (Float.valueOf(String.valueOf(Dlatitude)) * 1E6), (int) (Float.valueOf(String.valueOf(Dlongitude)) * 1E6));
            mSearch.reverseGeocode(ptCenter);
        } else {
            //地理编码：通过地址检索坐标点
            mSearch.geocode(et_search.getText().toString(), "");
        }
    }

    private void loadLocation() {
        mLocClient = new LocationClient(context);
        // Must exist before any search or location callback writes into it.
        locData = new LocationData();
        //定位请求 get
        mLocationClient = new LocationClient(context);
        // Requests GPS, Baidu decimal-degree (bd09ll) coordinates and a full address with each
        // fix.
        option = new LocationClientOption();
        //设置为true就表示开启GPS定位
        option.setOpenGps(true);       //设置坐标类型为:bd09ll:百度经纬度坐标、bd09:百度墨卡托坐标、gcj02:国测局加密经纬度坐标
        option.setCoorType("bd09ll");
        //表示设置这个变量的名称
        option.setProdName("CurLocation");
        //返回的定位结果包含地址信息
        option.setAddrType("all");
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceivePoi(BDLocation arg0) {
            }

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation == null) {    //接受到得BDLocation是个空的就返回
                    return;
                }
                // A fix without a district is ignored, so the picked point only moves when the
                // address lookup succeeded.
                if (bdLocation.getDistrict() != null) {    //如果定位到了，则更新当前位置信息
                    Dlongitude = bdLocation.getLongitude();
                    Dlatitude = bdLocation.getLatitude();
                    // Coordinates come from this Baidu fix; getMyLocation only supplies the
                    // address and then calls setLocation.
                    getMyLocation();
                }
            }
        });
        //开始定位
        mLocationClient.start();
    }


    /**
     * Moves the camera to the picked point and replaces all overlays with one marker there, using
     * the fixed 500 accuracy radius.
     */
    private void setLocation() {
        if (mMapView.getOverlays() != null) {
            mMapView.getOverlays().clear();
        }

        //移到当前位置，覆盖物不动
        mMapController.animateTo((new NmapGeoPoint(Dlongitude, Dlatitude)));
        locData.latitude = Dlatitude;
        locData.longitude = Dlongitude;
        locData.accuracy = (float) 500;
        //保证移动。
        myLocationOverlay = new MyLocationOverlay(mMapView);
        myLocationOverlay.setData(locData);
        mMapView.getOverlays().add(myLocationOverlay);
        // Animates a second time after the overlay is added, so the map ends centred on the
        // marker.
        mMapController.animateTo((new NmapGeoPoint(Dlongitude, Dlatitude)));
        mMapView.refresh();
    }

    private void getMyLocation() {
        // A second location request, used here only for its address text.
        CtLocHelper ctLoc = UserApp.curApp().createCtLocHelper();
        ctLoc.reqCoordType = 1;
        ctLoc.convertAddress = 3;
        ctLoc.init(context, new CtLocHelper.OnLocationFoundEvent() {
            @Override
            public void onLocationFound(double curX, double curY, String curAddr, String coordType) {
                // Rejects the result if either value is below 1, so curX 0.5 with curY 30 is
                // dropped and the address stays unchanged.
                if (curX < 1 || curY < 1) return;
                //地址位置
                address = curAddr;
                setLocation();
            }

            @Override
            public void onError(String errorMessage) {
                UserApp.showMessage(context, "定位出错", errorMessage);
            }

            @Override
            public void onCanceled() {
                UserApp.showToast("定位操作取消");
            }
        }, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The client already runs from the constructor; this restarts it only after onStop has
        // stopped it.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    @Override
    protected void onStop() {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mapHelper.doStop();
        // Swaps out the map layout; views found in initView are not looked up again, so a
        // restarted dialog keeps references to the old views.
        setContentView(R.layout.view_empty);
        super.onStop();
    }

    public void setCancelOnclickListener(onCancelOnclickListener cancelOnclickListener) {
        this.onCancelOnclickListener = cancelOnclickListener;
    }

    public void setOkOnclickListener(onOkOnclickListener okOnclickListener) {
        this.onOkOnclickListener = okOnclickListener;
    }

    private onCancelOnclickListener onCancelOnclickListener;

    public interface onCancelOnclickListener {
        void onCancelClick();
    }

    private onOkOnclickListener onOkOnclickListener;

    public interface onOkOnclickListener {
        /**
         * Arguments arrive as longitude first, then latitude, then the error radius and the
         * address.
         */
        void onOkClick(Double lon, Double lat, Double error, String address);
    }

}
