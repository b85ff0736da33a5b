/*
 * Email screen that reuses the search list activity and changes only its title and layout
 * resource.
 */
package com.lorrazo.wsoa_job;

import com.lorrazo.ba.ctact.CtActEnvHelper;

public class WsoaEmailActivity extends WsoaCommonSearchActivity {

    public void initTitle() {
        CtActEnvHelper.setViewValue(this, "middle_title", "邮件");
    }

    public int getLayoutId() {
        return R.layout.act_wsoa_email;
    }

}
