/*
 * Shows a list of images full screen in a swipeable gallery with a "current/total" counter. It
 * picks one of three adapters from the "type" extra: "net", "local" or "netAndlocal". onCreate
 * reads the intent extras, builds the adapter and selects the starting image. onItemSelected then
 * resets the zoom state and, for net images, checks the web image cache and shows or hides the
 * progress bar. onTouch does two-finger zoom by resizing the selected view, sharing isScale,
 * beforeLenght and currentScale with onItemSelected, and GetImageSaveImage writes a cached image
 * to a directory, run off the UI thread by Task.
 */
package com.lorrazo.img;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtWebImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ImageActivity extends Activity implements AdapterView.OnItemSelectedListener,
		View.OnTouchListener {

	/**
	 * Spinner shown while a network image is not yet cached; it is looked up only for the "net"
	 * type, so it stays null otherwise.
	 */
	private ProgressBar loading;
	private MyGallery gallery;
	private int index;

	private TextView pic_sum;
	
	/**
	 * One of "net", "local" or "netAndlocal"; any other value leaves the gallery without an
	 * adapter and pic_sum null.
	 */
	private String type;
	
	/**
	 * Display size in pixels, written on every onCreate and readable from other classes; zero
	 * until an ImageActivity has been created.
	 */
	public static int screenWidth;  
	public static int screenHeight;
	
	/**
	 * One-based index of the image to show first, taken from the "pos" extra.
	 */
	private int pos;
	
	/**
	 * Assigned only for the "net" type; the other two branches build adapters in local variables
	 * that shadow this name.
	 */
	private NetGalleryAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_image);
		
		// Assumes extras are present; "images" holds the image list and, in the network modes,
		// "images2" holds URLs read with the same index.
		Bundle bundle = getIntent().getExtras();
		pos = bundle.getInt("pos");
		list = bundle.getStringArrayList("images");
		type = bundle.getString("type");
		
		gallery = (MyGallery)findViewById(R.id.mygallery);
		//去除边缘渐变
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		// Read before the adapter and selection are set; onItemSelected rewrites the counter once
		// a selection is made.
		int position = gallery.getSelectedItemPosition();
		if("net".equals(type)) {
			list2 = bundle.getStringArrayList("images2");
			
			adapter = new NetGalleryAdapter(this, list, list2);
			gallery.setAdapter(adapter);
			
			pic_sum = (TextView)findViewById(R.id.pic_sum);
			pic_sum.setText(position + 1 + "/" + list.size());
			
			loading = (ProgressBar) findViewById(R.id.loading);
			
		} else if("local".equals(type)) {
			LocalGalleryAdapter adapter = new LocalGalleryAdapter(this, list);
			gallery.setAdapter(adapter);
			
			pic_sum = (TextView)findViewById(R.id.pic_sum);
			pic_sum.setText(position + 1 + "/" + list.size());
			
		} else if("netAndlocal".equals(type)) {
			//混用适配器
			ArrayList<Integer> list3 = bundle.getIntegerArrayList("sign");
			
			list2 = bundle.getStringArrayList("images2");
			
			NetAndLocalGalleryAdapter adapter = new NetAndLocalGalleryAdapter(this, list, list2, list3);
			gallery.setAdapter(adapter);
			
			pic_sum = (TextView)findViewById(R.id.pic_sum);
			pic_sum.setText(position + 1 + "/" + list.size());
		}
		
		WindowManager wm = this.getWindow().getWindowManager();  
        screenWidth = wm.getDefaultDisplay().getWidth(); 
        
        screenHeight = wm.getDefaultDisplay().getHeight(); 
        
        // pos is one-based and the gallery is zero-based, so pos 3 selects index 2, which
        // onItemSelected shows as "3/N".
        gallery.setSelection(pos - 1);
		gallery.setOnItemSelectedListener(this);
		gallery.setOnTouchListener(this);
		
	}
	
	/**
	 * True from a second finger going down more than 5 px from the first until any extra finger
	 * lifts; only then do moves zoom.
	 */
	private boolean isScale = false;// 记录是否正在缩放图片  

	/**
	 * Finger spacing in pixels at the last applied zoom step, while afterLenght is the spacing on
	 * the current move.
	 */
	private float beforeLenght = 0.0f; // 两触点距离  
	
	private float afterLenght = 0.0f; // 两触点距离  
	
	/**
	 * Size factor applied to the selected view, where 1.0 means the full display size.
	 */
	private float currentScale = 1.0f; // 当前缩放比例  
	
	private List<String> list = new ArrayList<String>();
	
	private List<String> list2 = new ArrayList<String>();
	
	private List<Uri> imgUris = new ArrayList<Uri>();
	
	/**
	 * Latest cache lookup for the selected URL; public, and also read by LoadImageTask.
	 */
	public  Drawable dra;
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		//默认是1
		currentScale = 1;
		isScale = false; // 记录是否正在缩放图片  

		beforeLenght = 0.0f; // 两触点距离  
		
		afterLenght = 0.0f; // 两触点距离  
		
		pic_sum.setText(position + 1 + "/" + list.size());
		
		if("net".equals(type)) {
			//先判断是否有网图的缓存.
			CtWebImageLoader.loadImageUrlToView(this, null, list2.get(position));
			dra = CtWebImageLoader.loadImageOfUrlFromCache(list2.get(position), null);
			if(dra != null) {
				loading.setVisibility(View.GONE);
			} else {
				loading.setVisibility(View.VISIBLE);
				//开启线程判断是否了图缓存
				LoadImageTask task = new LoadImageTask(adapter, loading);
				task.execute();
			}
		}
    }
	
	/**
	 * Saves one image in the background: params[0] is the gallery position as a decimal string and
	 * params[1] the target directory; the result is shown as a toast on the UI thread.
	 */
	class Task extends AsyncTask<String, Integer, Boolean>  
	{  
		@Override  
        protected Boolean doInBackground(String... params)  
        {  
            // A non-numeric first parameter throws NumberFormatException, and fewer than two
            // parameters throws an index exception.
            return GetImageSaveImage(Integer.valueOf(params[0]), params[1]);
        }  
  
        @Override  
        protected void onPostExecute(Boolean result)  
        {  
            super.onPostExecute(result);  
            if (result)  
            {  
                UserApp.showToast(ImageActivity.this, "保存成功");  
            } else  
            {  
                UserApp.showToast(ImageActivity.this, "保存失败");  
            }  
        }  
          
	}  
	
	/**
	 * Waits in the background, then on the UI thread tells the gallery adapter to redraw and hides
	 * the spinner it was given.
	 */
	public class LoadImageTask extends AsyncTask<String, Void, String> {

		private ProgressBar loading;
		private NetGalleryAdapter adapter;
		private Drawable dra1;
		
		
		public LoadImageTask(NetGalleryAdapter adapter, ProgressBar loader) {
			super();
			this.adapter = adapter;
			this.loading = loader;
		}

		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			// dra1 starts null and is set only by onProgressUpdate, so on a fresh task the loop
			// body runs once and "ok" is returned at once.
			do{
				
				Runnable run = new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				
			}while (dra1 != null);
			
			return "ok";
		}
		
		protected void onProgressUpdate() {
			//重新获取缓存
			dra1 = dra;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Any other result leaves the spinner visible.
			if (result.equals("ok")) {
				adapter.notifyDataSetChanged();
				loading.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Looks up the URL in list2 first, then the entry in list; returns false if neither is cached,
	 * if the drawable is neither a BitmapDrawable nor a NinePatchDrawable, or if writing fails.
	 * list2 must have an entry at position.
	 */
	public Boolean GetImageSaveImage(int position,String Path)
	{
		//获取当前显示的图片
		String url = list2.get(position);
		
		Drawable drawable = CtWebImageLoader.loadImageOfUrlFromCache(url, null);
		if (drawable == null) {
			url = list.get(position);
			drawable = CtWebImageLoader.loadImageOfUrlFromCache(url, null);
		}
		
		Bitmap btp = null;
		
		if(drawable == null) {
			return false;
		}
		if (drawable instanceof BitmapDrawable)
		{
			btp = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof NinePatchDrawable)
		{
			// The bitmap takes the drawable's intrinsic size and uses 32-bit ARGB unless the
			// drawable reports itself opaque, in which case it uses 16-bit RGB_565.
			Bitmap bitmap = Bitmap
					.createBitmap(
							drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight(),
							drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
									: Bitmap.Config.RGB_565);
			btp = bitmap;
		}
		
		if (btp == null)
			return false;
		
		// mkdir creates only the last path segment, so the parent must already exist; its result
		// is not checked, and a failure shows up as an exception from FileOutputStream below.
		File file = new File(Path);
		if(!file.exists())
			file.mkdir();
		
		FileOutputStream fos;
		try {
			// Named by the current time in milliseconds, so saves in different milliseconds get
			// separate files.
			File picname = new File(Path + "/" + System.currentTimeMillis() +".png");
			fos = new FileOutputStream(picname);
			btp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			// Any exception from opening, compressing or closing is printed and the method returns
			// false.
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/** 
     * 计算两点之间的距离
     */  
    private float spacing(MotionEvent event) {  
        // Uses pointer indexes 0 and 1, so the event must carry two pointers; for example,
        // (100,200) and (400,600) give sqrt(300²+400²) = 500.
        float x = event.getX(0) - event.getX(1);  
        float y = event.getY(0) - event.getY(1);  
        return (float) Math.sqrt(x * x + y * y);  
    }  
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_MASK strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
		// whichever finger it was.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {  
		case MotionEvent.ACTION_POINTER_DOWN:  
            beforeLenght = spacing(event);  
            // A starting spacing of 5 px or less does not start a zoom.
            if (beforeLenght > 5f) {  
                isScale = true;  
            }  
            break;  
        case MotionEvent.ACTION_POINTER_UP:  
            isScale = false;  
            break;  
        case MotionEvent.ACTION_MOVE:  
            if (isScale) {  
                afterLenght = spacing(event);  
                if (afterLenght < 5f)  
                    //防止点击手机时起始距离为0  
                    return false;  
                float gapLenght = afterLenght - beforeLenght;  
                // A change of 5 px or less is ignored without updating beforeLenght, so small
                // moves add up until the total passes 5 px.
                if (gapLenght == 0) {  
                    return false;  
                } else if (Math.abs(gapLenght) > 5f) {  
                    // Example: spacing grows from 400 to 496 on a 1920 px high display, so the gap
                    // is 96, scale is 96/1920 = 0.05, and currentScale goes from 1.0 to 1.05,
                    // making the view 1.05 times the display width and height.
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics metrics = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(metrics);
                    int displayHeight = metrics.heightPixels;
                    int displayWidth = metrics.widthPixels;
                    //算出新的比例  
                    float scale = gapLenght/displayHeight;  
                    //变化方向由上面两个手指控制  
                    Animation anim = new ScaleAnimation(currentScale,currentScale +scale,currentScale,currentScale +
                            scale,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                    anim.setDuration(100);
                    anim.setFillAfter(true);  
                    anim.setFillEnabled(true);  
                    currentScale = currentScale + scale;  
                    View view = gallery.getSelectedView();  
                    view.setLayoutParams(new Gallery.LayoutParams((int) (displayWidth*currentScale),(int) (displayHeight*currentScale)));
                    // Later steps are measured from this spacing, so each move adds only its own
                    // change.
                    beforeLenght = afterLenght;  
                }  
                // Returning true consumes the move while zooming, so the gallery does not scroll
                // at the same time.
                return true;  
            }  
            break;  
        default:  
            break;  
        }  
        // All other events return false, so the gallery still handles flings and taps itself.
        return false;  
	}
}
