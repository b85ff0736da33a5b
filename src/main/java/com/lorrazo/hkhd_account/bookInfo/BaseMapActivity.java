/*
 * Defines a base map activity that runs a fixed setup sequence in onCreate and lets subclasses
 * fill in each step. Intent data is read before the layout is set, and the fonts are loaded before
 * afterInit walks the view tree and applies them to every text view. Tag actions from the layout
 * are forwarded to doExecUrlEx, which subclasses can override.
 */
package com.lorrazo.hkhd_account.bookInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.hkhd_account.LayerHelper;
import com.lorrazo.hkhd_common.R;
import com.lorrazo.maps.nmap.NmapMapActivity;
import com.lorrazo.maps.objmap.MapActivityHelper;

public abstract class BaseMapActivity extends NmapMapActivity {
    LayerHelper layerHelper = new LayerHelper();
    MapActivityHelper mapHelper = new MapActivityHelper();
    Typeface tf_regular, tf_medium;
    /**
     * Bridges tag-driven clicks to doExecUrlEx, dropping the activity argument.
     */
    CtActEnvHelper.OnCtViewUrlExecEvent urlExt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity curActivity, View v, String idStr) {
            return doExecUrlEx(v, idStr);
        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initIntent runs first so subclasses can read extras before getLayoutId and the view
        // setup use them.
        super.onCreate(savedInstanceState);

        //初始化部分参数
        initIntent();

        //加载layout
        setContentView(getLayoutId());
        //用来加载tag
        CtActEnvHelper.createCtTagUI(this, null, urlExt);
        //初始化公共类 字体
        initClass();
        //初始化帮助类
        initHelper();

        //初始化布局
        initView();

        //初始化事件
        initEvent();

        //布局加载后的操作
        afterInit();
    }

    protected abstract int getLayoutId();

    protected void initIntent() {
    }

    protected void initClass() {
        AssetManager mgr = getAssets();
        // Loads both fonts from the app assets; afterInit depends on these, so subclasses
        // overriding initClass must call super.
        tf_regular = Typeface.createFromAsset(mgr, "fonts/PingFang-SC-Regular.otf");
        tf_medium = Typeface.createFromAsset(mgr, "fonts/PingFang-SC-Semibold.ttf");
    }

    protected void initHelper() {
    }

    protected void initView() {
    }

    protected void initEvent() {
    }

    protected void afterInit() {
        // Runs last, so views added in initView and initEvent are styled too.
        setTextStyle();
    }

    protected void setTextStyle() {
        // 逐级修改各个控件的属性
        setTextStyleInLayout((ViewGroup) findViewById(android.R.id.content));
    }

    /**
     * Recurses depth-first into nested groups; any TextView subclass, including buttons and edit
     * fields, gets the medium font if its id is middle_title or right_layout and the regular font
     * otherwise.
     */
    void setTextStyleInLayout(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof ViewGroup) {
                setTextStyleInLayout((ViewGroup) v);
            } else if (v instanceof TextView) {
                if (v.getId() == R.id.middle_title || v.getId() == R.id.right_layout) {
                    ((TextView) v).setTypeface(tf_medium);
                } else {
                    ((TextView) v).setTypeface(tf_regular);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    protected boolean doExecUrlEx(View v, String idStr) {
        return false;
    }
}
