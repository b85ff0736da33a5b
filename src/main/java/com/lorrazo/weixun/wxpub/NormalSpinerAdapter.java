/*
 * Spinner adapter over String items that uses the base adapter's behaviour unchanged.
 */
package com.lorrazo.weixun.wxpub;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String>{

    public NormalSpinerAdapter(Context pContext) {
        super(pContext);
    }

}
