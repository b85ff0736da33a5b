/*
 * Supplies a ViewPager with a list of prebuilt page views: instantiateItem adds a page's view to
 * the pager and destroyItem removes it, with the view itself used as the page key.
 */
package com.lorrazo.chatface;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

// 数据适配器
public class ViewPagerAdapter extends PagerAdapter {

	public ViewPagerAdapter(List<View> pageViews) {
		super();
		this.pageViews = pageViews;
	}
	
	// 界面列表
	private List<View> pageViews;

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pageViews.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison is enough because instantiateItem returns the page view itself as
		// the key object.
		return view == object;
	}

}
