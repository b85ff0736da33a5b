/*
 * A CtActivity backed by a URL data loader: createDataLoader builds a CtUrlDataLoader,
 * setCtDataLoader keeps a typed reference to it, and each view event is reported with the label
 * dataId:title.
 */
package com.lorrazo.ba.ctact;

import android.os.Bundle;

import com.lorrazo.ba.util.helpers.CtBaseActivityHelper;

public class CtUrlDataActivity extends CtActivity {

	public CtUrlDataLoader ctUrlDataLoader;
    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public CtDataLoader createDataLoader() {
		CtUrlDataLoader rs = new CtUrlDataLoader();
		return rs;
	}
	@Override
	public void setCtDataLoader(CtDataLoader ctDataLoader) {
		super.setCtDataLoader(ctDataLoader);
		// Any other loader type leaves ctUrlDataLoader as it was.
		if (ctDataLoader instanceof CtUrlDataLoader)
			ctUrlDataLoader = (CtUrlDataLoader)ctDataLoader;
	}
    @Override
    protected void doCtActViewEvent() {
		CtBaseActivityHelper.onEvent(this, "CtUrlDataActivity_View", Integer
				.toString(ctDataLoader.dataId)
				+ ":" + ctDataLoader.getCurTitle(), 1);
    }
}
