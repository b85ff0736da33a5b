/*
 * Shows the first-run guide images held in the static welcome_guide_imgs array in a
 * WelcomeGallery, and closes itself when the user taps the last image. The array must be filled
 * before the activity resumes; with a null or empty array the gallery gets no adapter and nothing
 * is shown. The selection listener keeps imgNum current so the click listener can tell whether the
 * last page is on screen.
 */
package com.lorrazo.common.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lorrazo.common.R;

/**
 * 初次运行引导页 Activity
 * 
 */
public class OperGuideActivity extends Activity {
    // 存放引导页图片的资源
    public static int[] welcome_guide_imgs;

    /**
     * Index of the selected guide image; e.g. with three images, a tap while it is 2 finishes the
     * activity.
     */
    protected int imgNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comm_oper_guide);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int[] imgs = welcome_guide_imgs;
        if (imgs == null || imgs.length == 0)
            return;

        WelcomeGallery welcomeImg = (WelcomeGallery) findViewById(R.id.welcome_img);
        // A one-millisecond animation makes page changes near-instant.
        welcomeImg.setAnimationDuration(1);
        WelcomeGalleryAdapter worker = new WelcomeGalleryAdapter(this, imgs);

        welcomeImg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int arg2, long id) {
                imgNum = arg2;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        welcomeImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (imgNum == welcome_guide_imgs.length - 1)
                    finish();
            }
        });

        welcomeImg.setAdapter(worker);
    }
}
