/*
 * Shows the user's position on the Baidu map by copying each fix from NmapMyLocationHelper into
 * the overlay's LocationData and redrawing the map. The constructor wraps the caller's optional
 * listener in an internal callback. For found and update events, that callback first updates the
 * overlay and then forwards the event, while not-found is only forwarded. nmapEnableMyLocation
 * must run before any fix arrives, since it creates the LocationData that each fix writes into.
 * The handler answers NMAP_FIRST_LOCATION by reporting the last stored fix.
 */
package com.lorrazo.maps.objmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.lorrazo.maps.R;
import com.lorrazo.maps.nmap.NmapGeoPoint;
import com.lorrazo.maps.nmap.NmapMapView;
import com.lorrazo.maps.nmap.NmapMyLocationHelper;
import com.lorrazo.maps.nmap.NmapOverlay;

public class NmapMyLocationOverlay extends MyLocationOverlay implements NmapOverlay {
    /**
     * Send this code to the handler to have the last stored fix reported as found, or as not found
     * if there is none.
     */
    public static final int NMAP_FIRST_LOCATION = 1001;
    protected NmapMapView theMap;
    protected Bitmap gps_marker;
    public Context mContext;
    protected boolean nmapLocEnabled;
    /**
     * Holds the most recent fix. Nothing in this class clears it, so it survives
     * nmapDisableMyLocation.
     */
    private NmapGeoPoint lastLocation;
    private LocationData locationData;
    protected NmapMyLocationHelper myLocHelper;
    private NmapMyLocationHelper.OnNmapCurLocationEvent locationListener;

    public NmapMyLocationOverlay(Context context, NmapMapView mapView, NmapMyLocationHelper.OnNmapCurLocationEvent locListener) {
        super(mapView);
        this.mContext = context;
        this.locationListener = locListener;
        this.theMap = mapView;
        // The marker drawable must be a BitmapDrawable, or this cast throws.
        setNmapLocationImg((BitmapDrawable) context.getResources().getDrawable(R.drawable.marker_gpsvalid));
        this.nmapLocEnabled = false;
        NmapMyLocationHelper.OnNmapCurLocationEvent tmplst = new NmapMyLocationHelper.OnNmapCurLocationEvent() {
            @Override
            public void onLocationFound(final NmapGeoPoint nmp) {
                onNmapLocationChanged(nmp);
                if (locationListener != null)
                    locationListener.onLocationFound(nmp);
            }

            @Override
            public void onLocationUpdate(final NmapGeoPoint nmp) {
                onNmapLocationChanged(nmp);
                if (locationListener != null)
                    locationListener.onLocationUpdate(nmp);
            }

            @Override
            public void onLocationNotFound() {
                if (locationListener != null)
                    locationListener.onLocationNotFound();
            }
        };
        this.myLocHelper = new NmapMyLocationHelper(this.mContext, tmplst, "");
    }

    /**
     * This handler has no explicit Looper, so it binds to the looper of the thread that builds the
     * overlay, and that thread must have one.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case NMAP_FIRST_LOCATION: {
                final NmapGeoPoint nmp = getNmapCurLocation();
                // A stored point whose latitude E6 is 0 is reported as not found, the same as
                // having no point at all.
                if (nmp == null || nmp.getNmapLatE6() == 0) {
                    if (locationListener != null)
                        locationListener.onLocationNotFound();
                } else {
                    if (locationListener != null)
                        locationListener.onLocationFound(nmp);
                }
            }
            break;
            }
        }
    };

    public void setNmapLocationImg(BitmapDrawable bmp) {
        gps_marker = bmp.getBitmap();
    }

    public void onNmapLocationChanged(NmapGeoPoint location) {
        lastLocation = location;
        // udata must hold a BDLocation, and locationData must already exist from
        // nmapEnableMyLocation, or this step throws.
        BDLocation bdlocation = (BDLocation) location.udata;
        locationData.latitude = bdlocation.getLatitude();
        locationData.longitude = bdlocation.getLongitude();
        locationData.accuracy = bdlocation.getRadius();
        locationData.direction = bdlocation.getDerect();
        Log.d("loc", String.format("nmaploc: lat: %f lon: %f", bdlocation.getLatitude(), bdlocation.getLongitude()));
        // setData hands the filled data to the overlay, and refresh redraws the map so the marker
        // moves.
        setData(locationData);
        theMap.refresh();
    }

    public boolean isNmapLocationFound() {
        return (lastLocation != null);
    }

    protected NmapGeoPoint getNmapCurLocation() {
        return lastLocation;
    }

    public boolean isLocEnabled() {
        return this.nmapLocEnabled;
    }

    public void nmapEnableMyLocation() {
        // The flag makes repeated enable calls do nothing, so the helper is started only once per
        // enable.
        if (!this.nmapLocEnabled) {
            this.nmapLocEnabled = true;
            // Each enable creates a fresh LocationData, so the marker shows default values until
            // the next fix fills them.
            locationData = new LocationData();
            setData(locationData);
            myLocHelper.nmapStartLoc();
        }
    }

    public void nmapDisableMyLocation() {
        if (this.nmapLocEnabled) {
            this.nmapLocEnabled = false;
            myLocHelper.nmapStopLoc();
        }
    }

    @Override
    public void nmapAddToMap(NmapMapView mapView) {
        mapView.nmapAddOverlay(this);
    }

    @Override
    public void nmapRemoveFromMap(NmapMapView mapView) {
        mapView.nmapRemoveOverlay(this);
    }

    /**
     * Nothing is done here, because position changes are already pushed through setData and
     * refresh.
     */
    @Override
    public void nmapOnRefreshMap(NmapMapView mapView) {
    }

    public void nmapEnableCompass() {
        this.enableCompass();
    }

    public void nmapDisableCompass() {
        this.disableCompass();
    }
}
