/*
 * Search list screen whose "type" intent extra picks the page title and a CVID put on the
 * activity's own intent: "1" shows items started by the user, "2" shows items copied to the user.
 * initTitle reads the type that initIntent stored, so initIntent has to run first. initHelper puts
 * the approval row helper on the list fragment's adapter.
 */
package com.lorrazo.wsoa_approval;

import android.content.Intent;

import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.wsoa_job.R;
import com.lorrazo.wsoa_job.WsoaCommonSearchActivity;
import com.lorrazo.wsoa_job.WsoaJobListAdapter;

public class WsoaCCApprovalActivity extends WsoaCommonSearchActivity {
    private String type="";
    @Override
    public int getLayoutId() {
        return R.layout.act_wsoa_cc_approval;
    }

    @Override
    public void initIntent() {
        type=getIntent().getStringExtra("type");

    }

    @Override
    public void initTitle() {
        Intent curIntent = this.getIntent();
        // Any type other than "1" or "2" sets neither the title nor CVID.
        if(type.equals("1")){
            CtActEnvHelper.setViewValue(this, "middle_title", "我发起的");
            curIntent.putExtra("CVID", 10000482);
        }else if(type.equals("2")){
            CtActEnvHelper.setViewValue(this, "middle_title", "抄送我的");
            curIntent.putExtra("CVID", 10000481);
        }
    }

    /**
     * Casts the fragment's adapter to WsoaJobListAdapter, so the fragment must have created one;
     * the helper gets this activity and the fragment's own data loader.
     */
    @Override
    public void initHelper(){
        ((WsoaJobListAdapter)frgWxList.theListAdapter).msgViewHelper = new WsoaApprovalHelper();
        ((WsoaJobListAdapter)frgWxList.theListAdapter).msgViewHelper.init(this,frgWxList.theDataLoader);
    }
}
