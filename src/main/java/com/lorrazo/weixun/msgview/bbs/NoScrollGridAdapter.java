/*
 * Supplies image cells for a NoScrollGridView from a list of image URL strings. getView picks a
 * sizing rule from the list length. A single image is sized from its cached drawable. Every other
 * length gets square cells whose side is a third of the screen width in dp, after centerwidth is
 * subtracted. With exactly five entries, an entry at index 2 equal to "kong" becomes a hidden
 * placeholder cell. The list is kept by reference, and getCount reads its size on each call.
 */
package com.lorrazo.weixun.msgview.bbs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.weixun.msgview.R;

import java.util.ArrayList;

public class NoScrollGridAdapter extends BaseAdapter {
	   private Context ctx; 
	    private int centerwidth;
	    private ArrayList<String> imageUrls;
	    private Activity act;
	    private NoScrollGridView gridview;
	    private Drawable drawable;
	    @Override 
	    public int getCount() { 
	        return imageUrls.size(); 
	    } 
	    @Override 
	    public Object getItem(int position) { 
	        return imageUrls.get(position); 
	    } 
	    /**
	     * The Context is cast to Activity, so passing any other Context throws ClassCastException.
	     * centerwidth is in dp and is subtracted from the screen width before it is split into
	     * three columns.
	     */
	    public NoScrollGridAdapter(Context c, ArrayList<String> imageUrls, int centerwidth) { 
	        ctx = c; 
	        this.imageUrls = imageUrls;
	        act = (Activity) c;
	        this.centerwidth = centerwidth;
	    } 
	    @Override 
	    public long getItemId(int position) { 
	        return position; 
	    } 
	 
	    @Override 
	    public View getView(final int position, View convertView, ViewGroup parent) { 
	        ViewHolder holder = null;
	        // A recycled view already carries its ViewHolder in its tag, so only a newly inflated
	        // view gets a new holder.
	        if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.item_gridview, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);

			// The branch depends on the list length, not the position, so every cell of one
			// adapter follows the same rule.
			if(imageUrls.size()==1){
				CtWebImageLoader.loadImageUrlToView(ctx, holder.imageView,imageUrls.get(position));
				 // The view is sized only when the drawable is already in the cache. Otherwise the
				 // view keeps its layout size while the load started above runs.
				 Drawable drawable = CtWebImageLoader.loadImageOfUrlFromCache(imageUrls.get(position), null);
	
				 if (drawable!=null){
						// scale the longer side to 200dp and keep the aspect ratio
						if(drawable.getIntrinsicWidth()>drawable.getIntrinsicHeight()){
						  // Example: for a 400x300 image m is 400, so the width becomes 200dp and
						  // the height 300/(400/200) = 150dp. A square image takes the else branch
						  // and gets 200dp on both sides.
						  double m=drawable.getIntrinsicWidth();
						  holder.imageView.getLayoutParams().width=TypeUtil.dip2px(ctx, 200f);
						  ViewGroup.LayoutParams gdlp = holder.imageView.getLayoutParams();
						  gdlp.height=TypeUtil.dip2px(ctx, (float) (drawable.getIntrinsicHeight()/(m/200d)));
						}else{
						  double m=drawable.getIntrinsicHeight();
						  ViewGroup.LayoutParams gdlp = holder.imageView.getLayoutParams();
						  gdlp.width=TypeUtil.dip2px(ctx, (float) (drawable.getIntrinsicWidth()/(m/200d)));
						  holder.imageView.getLayoutParams().height=TypeUtil.dip2px(ctx, 200f);
						}
					holder.imageView.setImageDrawable(drawable);
				}
			}
			
			else if(imageUrls.size()==5){
				// Visibility is reset first because a recycled view may have been hidden as the
				// placeholder cell.
				convertView.setVisibility(View.VISIBLE);
				  // Only index 2 is checked, so five real URLs show as five normal cells.
				  if (position==2&&imageUrls.get(2).equals("kong")) {
					   convertView.setVisibility(View.GONE);
					   WindowManager wm = (WindowManager) ctx .getSystemService(Context.WINDOW_SERVICE);
				        DisplayMetrics dm = new DisplayMetrics();  
				        wm.getDefaultDisplay().getMetrics(dm);  
				        // Example: a screen 1080px wide at density 3 is 360dp, and (360 - 78) / 3
				        // gives 94dp per cell, which dip2px converts back to pixels. The hidden
				        // cell gets the same size as the others and returns early without loading
				        // any URL.
				        int width = (int)((dm.widthPixels / dm.density - centerwidth) / (3));
			  
					   ViewGroup.LayoutParams gdlp = holder.imageView.getLayoutParams();
			  
					   gdlp.width=TypeUtil.dip2px(ctx,(float)(width));
			  
					   holder.imageView.getLayoutParams().height=TypeUtil.dip2px(ctx, (float)(width));
			  
					   holder.imageView.setImageResource(R.drawable.pic_ico);
					   return convertView;
				}


				  WindowManager wm = (WindowManager) ctx .getSystemService(Context.WINDOW_SERVICE);
			        DisplayMetrics dm = new DisplayMetrics();  
			        wm.getDefaultDisplay().getMetrics(dm);  
			        int width = (int)((dm.widthPixels / dm.density - centerwidth) / (3));
		  
				   ViewGroup.LayoutParams gdlp = holder.imageView.getLayoutParams();
		  
				   gdlp.width=TypeUtil.dip2px(ctx,(float)(width));
		  
				   holder.imageView.getLayoutParams().height=TypeUtil.dip2px(ctx, (float)(width));
				   
				   CtWebImageLoader.loadImageUrlToView(ctx, holder.imageView,imageUrls.get(position));

		  
				 
			}
			   
			else{
			   // Lists of two, three, or six or more URLs end here, with the same square sizing as
			   // the five-entry case.
			   WindowManager wm = (WindowManager) ctx .getSystemService(Context.WINDOW_SERVICE);
		        DisplayMetrics dm = new DisplayMetrics();  
		        wm.getDefaultDisplay().getMetrics(dm);  
		        int width = (int)((dm.widthPixels / dm.density - centerwidth) / (3));
	  
			   ViewGroup.LayoutParams gdlp = holder.imageView.getLayoutParams();
	  
			   gdlp.width=TypeUtil.dip2px(ctx,(float)(width));
	  
			   holder.imageView.getLayoutParams().height=TypeUtil.dip2px(ctx, (float)(width));
			   
			   CtWebImageLoader.loadImageUrlToView(ctx, holder.imageView,imageUrls.get(position));

			}
			return convertView;
    } 
	 class ViewHolder {
			ImageView imageView;
		}
}
