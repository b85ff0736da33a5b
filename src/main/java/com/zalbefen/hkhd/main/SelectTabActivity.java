package com.zalbefen.hkhd.main;

import com.lorrazo.fragment.CtTabActivity;

public class SelectTabActivity extends CtTabActivity {
    public void setSelectAct(String tabUrl) {
         selectTabByName(tabUrl);
    }
}
