/*
 * Pages through a list of images with a ViewPager, showing a "current|total" counter and, for the
 * "net" type only, a save button. onCreate runs initData before initView, because initView needs
 * the list and the starting page. onPageSelected keeps position and the counter in step, and a
 * save click asks the adapter to save the page on screen.
 */
package com.lorrazo.img;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.img.adapter.ImageBrowerPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowersActivity extends Activity implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private ImageBrowerPagerAdapter adapter;
	private TextView pic_num;
	private TextView save;
	
	private int position;
	
	/**
	 * One-based starting index from the "pos" extra; position holds the zero-based current page.
	 */
	private int pos;
	
	private String type;
	
	private List<String> list = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_brower);
		
		initData();
		
		initView();
	}
	
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		pos = bundle.getInt("pos");
		list = bundle.getStringArrayList("images");
		type = bundle.getString("type");
		
		position = pos - 1;
		// For "net", the "images2" URL list replaces "images" entirely, so the pager and the
		// counter both use it.
		if("net".equals(type)) {
			list = bundle.getStringArrayList("images2");
		}
	}
	
	public void initView() {
		save = (TextView)findViewById(R.id.save);
		
		pic_num = (TextView)findViewById(R.id.pic_num);
		
		viewPager = (ViewPager)findViewById(R.id.viewPager);
        
        // Example: pos 3 with five images gives position 2 and shows "3|5".
        pic_num.setText(String.format("%s|%s", position + 1, list.size()));
        
        adapter = new ImageBrowerPagerAdapter(this, list);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(position, true);
        
        if("net".equals(type)) {
        	save.setVisibility(View.VISIBLE);
        } else {
        	save.setVisibility(View.GONE);
        }
        
        save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the pager's current item at click time instead of the position field.
				int position = viewPager.getCurrentItem();
				adapter.saveImage(position);
			}
		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int selected) {
		position = selected;
		pic_num.setText(String.format("%s|%s", selected + 1, list.size()));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
