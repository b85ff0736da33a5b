/*
 * Map screen that shows points of interest handed over by the calling screen. onCreate sets up the
 * layout, the map helper and the title bar controls. onResume resumes the helper and then loads
 * the POIs, at most once per activity instance. POIs come from a global parameter, or else from a
 * serialized list extra, or else from single-point coordinate extras. They are then added to the
 * map through the helper, and an optional focus id opens that POI's popup. Pause, stop and resume
 * are forwarded to the helper.
 */
package com.lorrazo.maps.objmap;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.R;
import com.lorrazo.maps.nmap.NmapMapActivity;

import java.util.ArrayList;
import java.util.List;

public class PoiMapActivity extends NmapMapActivity {
	
    public MapActivityHelper mapHelper;
	public List<PoiInfo> poiList = null;
	private TextView titleView;
	protected SlidingDrawer slidingDrawer;
	
	/**
	 * Guards loadPoiList so returning to the screen does not add the POIs again.
	 */
	protected boolean poiLoaded = false; 

  @Override
    protected void onCreate(Bundle savedInstanceState) {
    setVectMapMode(true);
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.act_poi_map);
        mapHelper = new MapActivityHelper();
        mapHelper.init(this);
        mapHelper.initFastJumpHelper();
        initControls();
    }
  
  protected void initControls(){
      // The title view is used again by loadPoiList, which replaces this default text when a title
      // extra exists.
      titleView = (TextView) findViewById(R.id.middle_title);
      titleView.setText("查询结果");
      ImageView curCityView = (ImageView) findViewById(R.id.more_city);
      if (curCityView!=null)
      	curCityView.setVisibility(View.GONE);
      View leftImgView = findViewById(R.id.left_layout); 
      if (leftImgView!=null){
      	leftImgView.setVisibility(View.VISIBLE);
      	leftImgView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				  finish();
				}
      	});
      }
      View rightImgView = findViewById(R.id.right_layout);
      if (rightImgView!=null)
    	  rightImgView.setVisibility(View.GONE);
      ImageButton myPos = (ImageButton) findViewById(R.id.position);
      if (myPos!=null) {
    	  myPos.setVisibility(View.VISIBLE);
    	  myPos.setOnClickListener(new View.OnClickListener(){
  			@Override
    		public void onClick(View v) {
    			mapHelper.findMyLocation(true);
    			
    		}
    	  });
      }
      // Hidden later by loadPoiList when a focus POI is given.
      slidingDrawer = (SlidingDrawer)findViewById(R.id.slidingdrawer);
  }
  
  @Override
  protected void onDestroy() {
	// Runs onDetachedFromWindow before the base class is destroyed.
	onDetachedFromWindow();
    super.onDestroy();
  }
  
 
  @Override
  protected void onResume() {
  	mapHelper.doResume();
  	loadPoiList();
    super.onResume();
  }

  @SuppressWarnings("unchecked")
  public void loadPoiList(){
	if (poiLoaded) return;
  	// Set before the extras check, so an intent without extras is not retried on later resumes.
  	poiLoaded = true;
  	Bundle bundle = getIntent().getExtras();
	if (bundle==null) return;
	String title = bundle.getString("title");
	if (UserApp.curApp().getGParamObject("POI_INFO_DATA_LIST")!=null){
  		poiList = (List<PoiInfo>)UserApp.curApp().getGParamObject("POI_INFO_DATA_LIST");
  		// The global list is removed after being read, so it is consumed once and not picked up by
  		// another screen.
  		UserApp.curApp().removeGParam("POI_INFO_DATA_LIST");
  	}else{
  		List ml = (List) getIntent().getSerializableExtra("POI_INFO_LIST"); 
  		if (ml!=null) poiList = PoiInfo.convertMapListToPois(ml);
  		else{
	    	String x = getIntent().getStringExtra("POI_X");
	    	String y = getIntent().getStringExtra("POI_Y");
	    	String name = getIntent().getStringExtra("POI_NAME");
	    	String url = getIntent().getStringExtra("POI_CLICK_URL");
	    	// A single point needs both coordinates non-empty; without a name it takes the title,
	    	// and it is typed "SIMPLE", so its popup has neither a route nor a nearby button.
	    	if (x!=null && x.length()>0 && y!=null && y.length()>0){
	    		if (name==null || name.length()==0) name = title;
	    		poiList = new ArrayList<PoiInfo>();
	    		PoiInfo poi = new PoiInfo();
	    		poi.setName(name);
	    		poi.setX(x);poi.setY(y);
	    		poi.setTypeCode("SIMPLE");
	    		poi.clickUrl = url;
	    		poiList.add(poi);
	    	}
  		}
  	}
    if (poiList==null ) return;
    String focusPoiId = bundle.getString("focusPoiId");
  	if (title!=null) titleView.setText(title);
  	
  	int defaultPoiIcon=TypeUtil.ObjectToInt(bundle.get("defaultPoiIcon"));
  	String showPoiLinkLine = bundle.getString("showPoiLinkLine");
  	String showStartEndMark = bundle.getString("showStartEndMark");
  	// Coordinate type defaults to 1 when the extra is absent.
  	int coordType = 1;
  	if (bundle.containsKey("coordType"))
  		coordType = TypeUtil.ObjectToInt(bundle.get("coordType"));
  	// Link lines and start/end marks are drawn only when their extras are exactly "YES".
  	mapHelper.addExtraPoiInfos(poiList, true, defaultPoiIcon, "YES".equals(showPoiLinkLine), "YES".equals(showStartEndMark),coordType);
  	// A focus id opens that POI's popup and hides the sliding drawer.
  	if (focusPoiId!=null && focusPoiId.length()>0){
  		mapHelper.showPoiPopup(focusPoiId);
  		slidingDrawer.setVisibility(View.GONE);
  	}
  }
  
  @Override
  protected void onPause() {
	mapHelper.doPause();
    super.onPause();
  }

  @Override
  protected void onStop() {
	mapHelper.doStop();
    super.onStop();
  }
}
