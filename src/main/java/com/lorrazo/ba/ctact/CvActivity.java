/*
 * Activity whose data loader is a CvDataLoader; it keeps a typed reference to that loader, logs a
 * view event tagged with the data id and title, and lets the loader show or hide fields by purview
 * whenever view text tags are checked.
 */
package com.lorrazo.ba.ctact;

import android.os.Bundle;
import android.view.View;

import com.lorrazo.ba.util.helpers.CtBaseActivityHelper;

import java.util.Map;

public class CvActivity extends CtActivity {
	public CvDataLoader cvDataLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public CtDataLoader createDataLoader() {
		return new CvDataLoader();
	}

	@Override
	public void setCtDataLoader(CtDataLoader value) {
		super.setCtDataLoader(value);
		// The typed reference is only refreshed when a CvDataLoader is set.
		if (value instanceof CvDataLoader)
			cvDataLoader = (CvDataLoader)value;
	}
	
	@Override
	protected void doCtActViewEvent() {
		CtBaseActivityHelper.onEvent(this, "CvActivity_View",
				Integer.toString(ctDataLoader.dataId) + ":" + ctDataLoader.getCurTitle(),1);
	}

	@Override
	public void checkViewTextTags(View viewObj, Map<String, Object> tagMap) {
		super.checkViewTextTags(viewObj, tagMap);
		// Runs after the base tag handling, using the purviews from the last parsed response.
		cvDataLoader.checkPurviews(viewObj, tagMap);
	}
	
}
