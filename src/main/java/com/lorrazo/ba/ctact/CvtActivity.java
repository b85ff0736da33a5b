/*
 * Activity whose data loader is a CvtDataLoader; it keeps a typed reference to that loader and
 * logs a "CvtActivity_View" event tagged with the loader's data id and current title.
 */
package com.lorrazo.ba.ctact;

import android.os.Bundle;

import com.lorrazo.ba.util.helpers.CtBaseActivityHelper;

public class CvtActivity extends CtActivity {
	public CvtDataLoader cvtDataLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public CtDataLoader createDataLoader() {
		return new CvtDataLoader();
	}

	@Override
	public void setCtDataLoader(CtDataLoader value) {
		super.setCtDataLoader(value);
		// The typed reference changes only when the new loader is a CvtDataLoader.
		if (value instanceof CvtDataLoader)
			cvtDataLoader = (CvtDataLoader)value;
	}
	
	@Override
	protected void doCtActViewEvent() {
		CtBaseActivityHelper.onEvent(this, "CvtActivity_View",
				Integer.toString(ctDataLoader.dataId) + ":" + ctDataLoader.getCurTitle(),1);
	}
	
}
