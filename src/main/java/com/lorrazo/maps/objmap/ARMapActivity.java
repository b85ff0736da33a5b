/*
 * Shows a full-screen camera preview with a status line and, on top of it, a PoiView of nearby
 * points drawn against the live orientation readings. onResume registers the orientation listener
 * and starts the refresh loop. refreshTask sends what=1 to handler and re-posts itself every 10
 * seconds, and each message runs findCurLocation. That call takes the shared "NEAR_POI_LIST", puts
 * the current position in its first slot and rebuilds the PoiView. Each sensor event stores the
 * newest values and redraws the current PoiView; onPause and onStop stop the re-posting.
 */
package com.lorrazo.maps.objmap;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.CtLocHelper;
import com.lorrazo.maps.R;
import com.lorrazo.maps.ar.CameraPreview;
import com.lorrazo.maps.ar.NearPoi;
import com.lorrazo.maps.ar.PoiView;

import java.util.List;

public class ARMapActivity extends Activity {
	private SensorManager sensorManager;
	/**
	 * Set only after every available sensor type registered without error, so onPause unregisters
	 * only a listener that was actually added.
	 */
	private Boolean sensorsRegistered = false;
	private final SensorListener sensorListener = new SensorListener() {
		public void onSensorChanged(int s, float[] v) {
			sensorValues = v;
			if (poiView != null) {
				poiView.invalidate();
			}
		}

		public void onAccuracyChanged(int sensor, int accuracy) {
		}
	};
	private Thread poiThread;
	private FrameLayout mainLayout;
	private TextView statusView;
	private PoiView poiView;
	/**
	 * Stays null until the first sensor event; whatever it holds when a PoiView is built is handed
	 * to that view.
	 */
	private float[] sensorValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which throws otherwise.
		getWindow().setFlags(
		WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_armap);

		// 从之前Activity获取地理数据
		Bundle bd = getIntent().getExtras();
		// The location extras are used only when a non-empty address comes with them; curLocX is
		// read as longitude and curLocY as latitude.
		if (bd != null){
			String loc = bd.getString("curLocAddr");
			if (loc != null && loc.length()>0){
				curLocAddr = loc;
				curLon = TypeUtil.ObjectToDouble(bd.get("curLocX"));
				curLat = TypeUtil.ObjectToDouble(bd.get("curLocY"));
			}
		}
		mainLayout = (FrameLayout) findViewById(R.id.MainLayout);
		// 从相机取得实时图片并设置采集图片的view
		SurfaceView camView = new SurfaceView(this);
		SurfaceHolder holder = camView.getHolder();
		holder.addCallback(new CameraPreview());
		// Push buffers let the camera fill this surface directly.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The camera view is added first so later children of the FrameLayout, the status text and
		// the PoiView, draw over it.
		mainLayout.addView(camView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// 显示信息view
		statusView = new TextView(this);
		mainLayout.addView(statusView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// 取得sensor管理
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 给sensor添加监听，如果注册错误则终止处理程序
		if (sensorManager != null) {
			if (sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0){
				if (!sensorManager.registerListener(sensorListener,
					SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_GAME)) {
					Toast.makeText(this, "MAGNETIC_FIELD Reg Error", Toast.LENGTH_SHORT).show();
				// Returning here leaves sensorsRegistered false and skips startViewPoi, so no
				// refresh loop runs after a registration error.
				return;
				}
			}
			if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0){
				if (!sensorManager.registerListener(sensorListener,
					SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_GAME)) {
					Toast.makeText(this, "ACCELEROMETER Reg Error", Toast.LENGTH_SHORT).show();
				return;
					}
			}
			sensorsRegistered = true;
		}
		// Each resume starts a new thread that makes the first post.
		startViewPoi();
	}
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage, and
	 * with it every view change in findCurLocation, runs on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what ==1){
				findCurLocation();
			}
			super.handleMessage(msg);
		}

	};

	private List<NearPoi> nearPoiList;
	public void findCurLocation(){
		LocationHelper.getMyLocation(this,new CtLocHelper.OnLocationFoundEvent() {
			@Override
			public void onError(String err) {
			}
			@Override
			public void onLocationFound(double lon, double lat, String name,String details) {
				// A zero longitude or latitude is taken as no fix, and the previous position and
				// view are kept.
				if (lon == 0 || lat == 0)
					return;
				curLon = lon;
				curLat = lat;
				curLocAddr = name;
				if (curLocAddr == null || curLocAddr.length() == 0 )
					curLocAddr = "我的位置";
				if (curLocAddr != null && curLocAddr.length() > 0) {
					// The shared list's first entry is replaced with the current position; an
					// empty shared list is left as it is.
					if ( UserApp.curApp().getGParamObject("NEAR_POI_LIST")!=null){
						nearPoiList = (List<NearPoi>) UserApp.curApp().getGParamObject("NEAR_POI_LIST");
						NearPoi p = new NearPoi(curLon, curLat, curLocAddr);
						if (!nearPoiList.isEmpty()) nearPoiList.set(0, p);
					}
					// With no shared list, or an empty one, no PoiView is built or replaced.
					if (nearPoiList ==null || nearPoiList.size()== 0)
						return;
					NearPoi p = new NearPoi(curLon, curLat, curLocAddr);
					nearPoiList.set(0, p);
					// The old view is removed first so repeated refreshes do not stack PoiViews.
					if (poiView != null)
						mainLayout.removeView(poiView);
					poiView = new PoiView(ARMapActivity.this,
							nearPoiList , sensorValues);
					mainLayout.addView(poiView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
				}
			}
			@Override
			public void onCanceled() {
				UserApp.showToast("已取消定位操作");
			}
		
		},1);
	}
	
	private String curLocAddr = null;
	private double curLon,curLat;
	public void startViewPoi() {
		poiThread = new Thread(refreshTask);
		poiThread.start();
	}
	
	/**
	 * The first run happens on poiThread and only queues a message and the next run; every later
	 * run executes on the handler's thread, 10000 ms after the one before.
	 */
	private Runnable refreshTask = new Runnable() {
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
			handler.postDelayed(this, 10000);
		}
	};
	public void stopThread() {	
		if (handler == null)
			return;
		if (refreshTask == null)
			return;
		// Only pending re-posts are dropped; a what=1 message already queued is still delivered.
		handler.removeCallbacks(refreshTask);			
	}

	@Override
	protected void onPause() {
		if (sensorManager != null && sensorsRegistered) {
			sensorManager.unregisterListener(sensorListener);
			sensorsRegistered = false;
		}
		stopThread();
		super.onPause();
	}

	@Override
	protected void onStop() {
		stopThread();
		super.onStop();
	}
}
