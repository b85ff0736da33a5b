package com.lorrazo.weixun.wxpub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.chatface.WxFaceFragment;
import com.lorrazo.common.helpers.BaseActivityHelper;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.img.ImageActivity;
import com.lorrazo.weixun.R;
import com.lorrazo.weixun.utils.PhotoFileSelector;
import com.lorrazo.weixun.wxpub.utils.WxBbsMsgPubHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class WxPublishActivity  extends CtFragmentActivity implements View.OnLongClickListener{
	
	/**
	 * Selected photo URIs in slot order: index i belongs to slot i+1 and to preference key
	 * "pic"+i. Being static, it outlives an activity instance, so onCreate clears and refills it
	 * from the stored draft.
	 */
	static List<Uri> imgUris = new ArrayList<Uri>();
	/**
	 * Rebuilt from imgUris on every preview click.
	 */
	private List<String> imgpath = new ArrayList<String>();// 图片路径
	/**
	 * Names of the nine photo slots, looked up with CtActEnvHelper.findViewOfCtName; a 1-based
	 * slot number n uses index n-1.
	 */
	private  String[] imgViewNames = new String[]{"locate_pic1","locate_pic2","locate_pic3","locate_pic4","locate_pic5","locate_pic6","locate_pic7","locate_pic8","locate_pic9"};
	/**
	 * Compared by object identity, not by content, in doExecUrlEx.
	 */
	private Drawable.ConstantState tempConstantState = null;					//图片更换前的图标
    /**
     * 1-based slot number from the last click_photo URL; onPhotoSelectedByUser ignores values
     * outside 1..9.
     */
    private int imgSelNo = 0;										//选择图片的序号
    protected PhotoFileSelector chooseFile;							//选择图片类
    protected boolean uiInited = false;
    /**
     * Static so that the static saveInfo can read its attachment session and location; each
     * onCreate replaces it.
     */
    protected static WxBbsMsgPubHelper pubHelper;
    private EditText txtTitle;
    private EditText txtContent;
    
    private FragmentTransaction transaction;
	private FragmentManager manager;
	public WxFaceFragment wxFaceFragment;

    private String clicklink = null;
    private String imgurl = null;
    private String stitle = null;
    private String scontent = null;
    
    private View pic_tl;//统计图片数量视图 布局tl
    
    private LinearLayout share;
    private ImageView shareImg;
    private TextView shareText;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wxpub);
       
        // Requires the launching intent to carry an extras bundle, since getExtras returns null
        // when there is none; a non-null clicklink switches the screen into share mode.
        clicklink = this.getIntent().getExtras().getString("clicklink");
        imgurl = this.getIntent().getExtras().getString("imgurl");
        stitle = this.getIntent().getExtras().getString("stitle");
        scontent = this.getIntent().getExtras().getString("scontent");
        
        txtTitle = (EditText) findViewById(R.id.txtTitle);
        txtContent = (EditText) findViewById(R.id.txtContent);
       
        pubHelper = new WxBbsMsgPubHelper(this);
        pubHelper.theUrlEvt = urlEvt;
        chooseFile = new PhotoFileSelector(this);
        // Shows the picture in the clicked slot and records it before handing the URI to the
        // helper for upload.
        chooseFile.selEvt = new PhotoFileSelector.PhotoFileSelectorEvent() {
			@Override
			public void OnPhotoFileSelected(Uri uri) {		
				onPhotoSelectedByUser(uri);
				pubHelper.doUploadUri(uri);
			}
		};
		
		share = (LinearLayout)findViewById(R.id.share);
		shareImg = (ImageView)findViewById(R.id.shareImg);
		shareText = (TextView)findViewById(R.id.shareText);
		pic_tl = findViewById(R.id.pic_tl);	        
        
        View up = findViewById(R.id.tupian);
        //互动分享vvvvvvvvvvv
        if(clicklink!=null){
        	// Share mode: shows the link card, and hides the photo grid and the add-photo area,
        	// because a shared item posts no local photos.
        	pubHelper.contentType = 15;
        	share.setVisibility(View.VISIBLE);
        	pic_tl.setVisibility(View.GONE);
        	CtWebImageLoader.loadImageUrlToView(this, shareImg, imgurl);
        	// Joins title and content with a newline, skipping null and the literal "null": stitle
        	// "A", scontent "B" gives "A\nB"; stitle "null", scontent "B" gives just "B".
        	String s = "";
        	if(stitle!=null && !stitle.equals("null"))
        		s = s+stitle;
        	if(scontent!=null && !scontent.equals("null")){
        		if(s.length()>0)
        			s= s+"\n";
        		s+=scontent;
        	}
        	shareText.setText(s);
        	up.setVisibility(View.GONE);
        }else{
        	share.setVisibility(View.GONE);
        	pic_tl.setVisibility(View.VISIBLE);
        	up.setVisibility(View.VISIBLE);
        }
        //互动分享^^^^^^^^^^^
        
        String c = getIntent().getStringExtra("PID");
        // Non-numeric values fall back to 0 through ObjectToIntDef.
        if(c!=null && c.length()>0)
        	pubHelper.itemPID = TypeUtil.ObjectToIntDef(c, 0);
        c = getIntent().getStringExtra("RLID");
        if(c!=null && c.length()>0)
        	pubHelper.itemRLID = TypeUtil.ObjectToIntDef(c, 0);
        int rType = TypeUtil.ObjectToIntDef(getIntent().getStringExtra("resType"), 0);
        String rId = getIntent().getStringExtra("resId");
        // The resource id becomes the group id only when resType parses to 7; a missing resType
        // parses to 0 and is ignored.
        if(rId!=null && rId.length()>0 && rType==7)
        	pubHelper.groupId = TypeUtil.ObjectToIntDef(rId , 0); 
        pubHelper.bbsType = getIntent().getStringExtra("bbsType");
        
        //表情框
        manager = getSupportFragmentManager();
		// The emoji panel is placed in the chatface container, with the target field name passed
		// as its "name" argument.
		transaction = manager.beginTransaction();
		wxFaceFragment = new WxFaceFragment();
		Bundle bundle = new Bundle();  
        bundle.putString("name", "txtContent");  
		wxFaceFragment.setArguments(bundle);
		transaction.add(R.id.chatface, wxFaceFragment);
		transaction.commit();
		
		//如果关闭发布程序，判断后自动填入值
		Map<String, String> map = getInfo(this);
		if(map != null){
			if(map.get("attachSessionId") != null){
				pubHelper.attachSessionId = map.get("attachSessionId");
			}
			if(map.get("locAddr") != null){
				pubHelper.locAddr = map.get("locAddr");
			}
			if(map.get("locX") != null){
				// saveInfo always writes these with Double.toString, so the parse gets a numeric
				// string.
				pubHelper.locX = Double.valueOf(map.get("locX"));
			}
			if(map.get("locY") != null){
				pubHelper.locY = Double.valueOf(map.get("locY"));
			}

			String con = map.get("txtContent");
			String til = map.get("txtTitle");
			txtTitle.setText(til);
			txtContent.setText(con);
			
			// The static list may still hold URIs from an earlier instance, so it is emptied
			// before reloading.
			if(imgUris.size()!=0)
				imgUris.clear();
			// getInfo leaves out empty pic keys, so any gap is skipped and later URIs move down to
			// fill it.
			for(int i=0;i<9;i++){
				String s = map.get("pic"+i);
				if(s!=null && s.length()!=0)
					imgUris.add(Uri.parse(s));
			}
			refreshImages();
		}				
		
		// Builds the tagged UI and gives every slot a long-press handler for deletion.
		initContorls();
	}
    
    protected void initContorls(){
		// Passing urlEvt routes every control URL of the built UI to doExecUrlEx.
		CtActEnvHelper.createCtTagUI(this,null,urlEvt);
		for(int i=0;i<imgViewNames.length;i++){
			ImageView imgView = (ImageView)CtActEnvHelper.findViewOfCtName(this, imgViewNames[i]);
			imgView.setOnLongClickListener(this);
		}
	}
    
    
	/**
	 * Reads the current text first, so the draft saved below keeps what the user has typed so far.
	 */
	protected void onPhotoSelectedByUser(Uri uri){
    	String s = txtContent.getText().toString();
    	String t = txtTitle.getText().toString();
    	ImageView selImgView=null,selImgTag=null;
		int j = imgUris.size();
		// The URI is appended to the end of imgUris, while the shown view is slot imgSelNo; the
		// draft is saved right away. Example: imgSelNo 3 sets the image of locate_pic3 and makes
		// locate_pic4 visible. Slot 9 has no next slot.
		if (imgSelNo>=1 && imgSelNo<=9) {
			selImgView = (ImageView)CtActEnvHelper.findViewOfCtName(this, imgViewNames[imgSelNo-1]);
			imgUris.add(uri);
			saveInfo(this,t,s);//保存状态
			if(imgSelNo<=8){
				selImgTag = (ImageView)CtActEnvHelper.findViewOfCtName(this, imgViewNames[imgSelNo]);
			}
		}
		if(selImgView!=null)
			selImgView.setImageURI(uri);
		if(selImgTag!=null)
			selImgTag.setVisibility(View.VISIBLE);
    }
    
    
    @Override
	protected void onResume() {
		BaseActivityHelper.onResume(this);
		super.onResume();
		
		// Integer division picks the extra row: 4–7 photos give k=1 (tr_1), and 8 or 9 give k=2
		// (tr_2). Rows are only shown here; refreshImages also hides them. Example: 5 photos show
		// tr_1 and a remaining count of 4.
		int k = imgUris.size()/4;
		View up = findViewById(R.id.tupian);
		View v1 = findViewById(R.id.tr_1);
		View v2 = findViewById(R.id.tr_2);
		if(k ==1){
			v1.setVisibility(View.VISIBLE);
		}else if(k==2){
			v2.setVisibility(View.VISIBLE);
		}
		// With nine photos the add area disappears; otherwise tupian_sum shows how many slots
		// remain.
		if(imgUris.size()==9){
			up.setVisibility(View.GONE);
		}else{
			((TextView)findViewById(R.id.tupian_sum)).setText(""+(9-imgUris.size()));
		}
		
		
	}
    @Override
	protected void onPause() {
		BaseActivityHelper.onPause(this);
		super.onPause();
	}

	public WxPublishActivity getAct(){ return this; }
       
    @Override
    public void onBackPressed(){
    	promptToExit();
    }
           
    /**
     * Dispatches on URL prefix and returns true when a command was handled, false to leave the URL
     * to the caller.
     */
    public boolean doExecUrlEx(View source, String url){
    	if (url.startsWith("cmd://dopub/")) {
    		doWeiXunPub();
    		return true;
    	}else if(url.startsWith("cmd://click_photo/")){
    		// The "no" parameter must be 1..9, since it indexes imgViewNames at no-1.
    		imgSelNo = TypeUtil.ObjectToInt(NetUtil.getUrlParamValue(url , "no"));
    		ImageView m = (ImageView)CtActEnvHelper.findViewOfCtName(this, imgViewNames[imgSelNo-1]);
    		// The first click on an empty slot records that slot's current drawable state. Later clicks
    		// treat a slot whose drawable state is this same object as empty and open the photo
    		// picker; any other slot shows a preview.
    		if(tempConstantState == null && imgSelNo > imgUris.size())
    			tempConstantState = m.getDrawable().getCurrent().getConstantState();//获取更换前图片的ConstantState
    		// The matching drawable state marks an empty slot and opens the picker; any other slot
    		// opens the preview below.
    		if(m.getDrawable().getCurrent().getConstantState()==tempConstantState){
    			
	    			chooseFile.showPhotoDialog();
    			
    		}else{
    			// Each URI is resolved to a file path with getRealFilePath; an entry is null when
    			// no path can be found.
    			if(imgpath.size()!=0)
    				imgpath.clear();
    			for (int i = 0; i < imgUris.size(); i++) {
    				String imgpath1 = getRealFilePath(this, imgUris.get(i));
    				imgpath.add(imgpath1);
    			}
    			// The preview gets every local path plus the clicked slot number as "pos".
    			Intent intent = new Intent(this, ImageActivity.class);
    			Bundle bd = new Bundle();
    			bd.putStringArrayList("images", (ArrayList<String>) imgpath);
    			bd.putInt("pos", imgSelNo);
    			bd.putString("type", "local");
    			intent.putExtras(bd);
    			startActivity(intent);
    		}
    		
    		return true;
    	}else if(url.startsWith("cmd://getmypos/")){
    		getMyPos();
    		return true;
    	}else if(url.startsWith("cmd://return/")){
    		promptToExit();
    		return true;
    	}else if(url.startsWith("cmd://face")){
    		//判断表情是否显示
			View fa = findViewById(R.id.face_ly);
			// Toggles the emoji panel. Showing it hides the soft keyboard, the photo count row and
			// the add area; hiding it brings those back.
			View tu = findViewById(R.id.tupian);
			View tv = findViewById(R.id.pic_tl);
			if(fa.isShown()){
				fa.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				tu.setVisibility(View.VISIBLE);
			}else{
				EditText editText = (EditText)findViewById(R.id.txtContent);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				fa.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				tu.setVisibility(View.GONE);
			}
			return true;
    	}
    	return false;
    }
    
    protected void getMyPos(){
    	pubHelper.getMyPosition();
    }
    protected void promptToExit(){
    	// The helper gets the current field values so that isEmpty can decide whether there is
    	// anything to lose.
    	pubHelper.title = CtActEnvHelper.getCtViewValue(this, "txtTitle");
    	pubHelper.content = CtActEnvHelper.getCtViewValue(this, "txtContent");
    	// An empty draft closes at once; otherwise a confirmation dialog appears, and only "yes"
    	// clears the stored draft and closes.
    	if (pubHelper.isEmpty())
    		finish();
    	else {
    		UserApp.showDialog(UserApp.createAlertDlgBuilder(this)
    				.setTitle("关闭发布")
    				.setMessage("确定要关闭发布窗口吗？未保存的数据将丢失")
        			.setPositiveButton("是", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try{
								//清空本地存的数据
								Context context = WxPublishActivity.this;
								// Writing a null value through Editor.putString removes the key,
								// so afterwards getInfo finds nothing and returns null.
								SharedPreferences sp = context.getSharedPreferences("fabubanjiquaninfo", Context.MODE_PRIVATE);
								SharedPreferences.Editor e = sp.edit();  
								e.putString("txtTitle", null);
								e.putString("txtContent", null);
								e.putString("attachSessionId", null);	       
								e.putString("locAddr", null);
								e.putString("locX", null);
								e.putString("locY", null);
								// The static list is emptied as well, so the next instance starts
								// without photos.
								if(imgUris.size()!=0)
									imgUris.clear();
								for(int i=0;i<9;i++){
									e.putString("pic"+i, null); 
								}
						        e.commit();
					        } catch (Exception e) {
					        	e.printStackTrace();
					        }
							finish();
						}
					})
					.setNegativeButton("否", null)
					.create());
    	}

    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results go to the selector, which then fires selEvt for the chosen
		// image.
		if(resultCode == RESULT_OK){
			chooseFile.onActivityResultForUpload(requestCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    
    /**
     * The empty body with no super call means nothing is written to the bundle; the draft is
     * carried by the preferences instead.
     */
    @Override
	protected void onSaveInstanceState(Bundle outState) {
	}
   
    
    protected  void doWeiXunPub() {
	    	// In share mode the title is rebuilt from the extras the same way as in onCreate;
	    	// otherwise it comes from the title field.
	    	if(clicklink!=null){
	    		String s = "";
	        	if(stitle!=null && !stitle.equals("null"))
	        		s = s+stitle;
	        	if(scontent!=null && !scontent.equals("null")){
	        		if(s.length()>0)
	        			s= s+"\n";
	        		s+=scontent;
	        	}
	        	pubHelper.title = s;
	    	}else{
	    		pubHelper.title = CtActEnvHelper.getCtViewValue(this, "txtTitle");
	    	}
	        pubHelper.content = CtActEnvHelper.getCtViewValue(this, "txtContent");
	        pubHelper.clicklink = clicklink;
	        pubHelper.imgurl = imgurl;
	        // With empty content the user gets a toast, and nothing is published or cleared.
	        if(pubHelper.content.equals("") && pubHelper.content.length() == 0){
	        	UserApp.showToast("内容不可以为空");
	        }else{
	        	// Once the helper's publish call returns, the stored draft and the static photo
	        	// list are cleared here.
	        	pubHelper.doWeiXunPub();
	        	//发布后清除保存在本地的数据      
				try {      		
		        	Context context = WxPublishActivity.this;        
		        	SharedPreferences sp = context.getSharedPreferences("fabubanjiquaninfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor e = sp.edit();  
					e.putString("txtTitle", null);
					e.putString("txtContent", null);
					e.putString("attachSessionId", null);	       
					e.putString("locAddr", null);
					e.putString("locX", null);
					e.putString("locY", null);
					if(imgUris.size()!=0)
						imgUris.clear();
					for(int i=0;i<9;i++){
						e.putString("pic"+i, null); 
					}
			        e.commit(); 
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
			}      		
    }
    
	@Override
	public boolean onLongClick(final View view) {
		// The slot's tag is its control URL, from which the slot number is read.
		String url  = (String) view.getTag();
		final int no = TypeUtil.ObjectToInt(NetUtil.getUrlParamValue(url, "no"));
		// Returning false for the add slot (the one right after the last photo) leaves the long
		// press unconsumed.
		if(no == imgUris.size()+1)
			return false;
		else{
			UserApp.showDialog(UserApp.createAlertDlgBuilder(this)
	    			.setTitle("是否删除图片")
	    			.setMessage("确定要删除图片吗？")
	    			.setPositiveButton("是", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removing index no-1 shifts later photos down one place. Example:
							// with 4 photos, deleting no=2 keeps 3 URIs, deletes attachment "1",
							// writes pic0..pic2 and nulls pic3..pic8.
							imgUris.remove(no-1);
							String atId = pubHelper.attachSessionId;
							pubHelper.doDeleteFile(atId, ""+(no-1));
							try{
								Context context = WxPublishActivity.this;        
					        	SharedPreferences sp = context.getSharedPreferences("fabubanjiquaninfo", Context.MODE_PRIVATE);
								SharedPreferences.Editor e = sp.edit();  
								for(int i=0;i<9;i++){
									e.putString("pic"+i, i<imgUris.size() ? imgUris.get(i).toString() : null);
								}
						        e.commit();
					        } catch (Exception e) {
					        	e.printStackTrace();
					        }
							refreshImages();							
						}
					})
					.setNegativeButton("否", null)
					.create());
			return true;
		}
	}
	
	protected void refreshImages(){
		// Filled slots show their URI, the slot right after the last photo shows the add button,
		// and the rest go invisible. Example: 5 photos give slots 1–5 with images, slot 6 with the
		// add button, and 7–9 hidden.
		for(int i=0;i<imgViewNames.length;i++){
			ImageView imgView = (ImageView)CtActEnvHelper.findViewOfCtName(this, imgViewNames[i]);
			if(i<imgUris.size()){
				Uri uri = imgUris.get(i);
				imgView.setImageURI(uri);
				imgView.setVisibility(View.VISIBLE);
			}else if(i==imgUris.size()){
				imgView.setImageResource(R.drawable.btn_add);
				imgView.setVisibility(View.VISIBLE);
				View up = findViewById(R.id.tupian);
				up.setVisibility(View.VISIBLE);
			}else{
    			imgView.setVisibility(View.INVISIBLE);
			}
		}
		
		View up = findViewById(R.id.tupian);
		View v1 = findViewById(R.id.tr_1);
		View v2 = findViewById(R.id.tr_2);
		TextView t = (TextView)findViewById(R.id.tupian_sum);
		// Fewer than 4 photos hide both extra rows, 4–7 show tr_1, and 8 or 9 show both. The count
		// shows 9 minus the number of photos, except at 9, where the add area is hidden and the
		// count is left as it was.
		if(imgUris.size()<4){
			up.setVisibility(View.VISIBLE);
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
			t.setText(""+(9-imgUris.size()));
		}else if(imgUris.size()>=4 && imgUris.size()<8){
			up.setVisibility(View.VISIBLE);
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.GONE);
			t.setText(""+(9-imgUris.size()));
		}else if(imgUris.size()==8){
			up.setVisibility(View.VISIBLE);
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.VISIBLE);
			t.setText(""+(9-imgUris.size()));
		}else if(imgUris.size()==9){
			up.setVisibility(View.GONE);
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	
	
	 public static String getRealFilePath( final Context context, final Uri uri ) {
	        // A URI with no scheme or the file scheme yields its path. A content URI yields the
	        // DATA column of the first row of a resolver query.
	        if ( null == uri ) return null;
	        final String scheme = uri.getScheme();
	        String data = null;
	        if ( scheme == null )
	            data = uri.getPath();
	        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
	            data = uri.getPath();
	        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
	            // Any other scheme, a null cursor, no row or a missing column leaves the result
	            // null; the cursor is closed after reading.
	            Cursor cursor = context.getContentResolver().query( uri, new String[] { ImageColumns.DATA }, null, null, null );
	            if ( null != cursor ) {
	                if ( cursor.moveToFirst() ) {
	                    int index = cursor.getColumnIndex( ImageColumns.DATA );
	                    if ( index > -1 ) {
	                        data = cursor.getString( index );
	                    }
	                }
	                cursor.close();
	            }
	        }
	        return data;
	    }
	/**
	 * 将信息保存到配置文件中
	 * @param context
	 * @param txtTitle
	 * @param txtContent
	 * @return
	 */
	public static boolean saveInfo(Context context,String txtTitle,String txtContent){
		// Reads attachment and location from the static pubHelper, so an instance must have
		// created it first; returns true unless writing throws.
		String atId = pubHelper.attachSessionId;
		String loAd = pubHelper.locAddr;
		double loX = pubHelper.locX;
		double loY = pubHelper.locY;
		try {
        	SharedPreferences sp = context.getSharedPreferences("fabubanjiquaninfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = sp.edit();  
			e.putString("txtTitle", txtTitle);
			e.putString("txtContent", txtContent);
			e.putString("attachSessionId", atId);	       
			e.putString("locAddr", loAd);
			// Double.toString always gives a non-empty string, so after any save getInfo cannot
			// return null until these keys are removed.
			e.putString("locX", Double.toString(loX));
			e.putString("locY", Double.toString(loY));
			// Slots beyond the current count are nulled so that entries from a longer earlier list
			// don't linger.
			for(int i =0;i<imgUris.size();i++){
				e.putString("pic"+i, imgUris.get(i).toString());
			}
			for(int i =imgUris.size();i<9;i++){
				e.putString("pic"+i, null);
			}
	        e.commit();
	        return true;
        } catch (Exception e) {
        	e.printStackTrace();
        }
		return false;
	}
	
	public static Map<String, String> getInfo(Context context){
		 // Among the photo keys only pic0 takes part in the emptiness check below, which matches
		 // saveInfo storing photos packed from index 0.
		 SharedPreferences sp = context.getSharedPreferences("fabubanjiquaninfo", Context.MODE_PRIVATE);
		 String txtTitle = sp.getString("txtTitle", null);
		 String txtContent = sp.getString("txtContent", null);
		 String pic0 = sp.getString("pic0", null);
		 String attachSessionId = sp.getString("attachSessionId", null);	
		 String locAddr = sp.getString("locAddr", null);
		 String locX = sp.getString("locX", null);
		 String locY = sp.getString("locY", null);
		 Map<String, String> map = new HashMap<String, String>();
		 // Returns null only when every checked key is missing or empty; otherwise the map holds
		 // the text and location keys (possibly null values).
		 if(TextUtils.isEmpty(txtTitle) && TextUtils.isEmpty(txtContent) && TextUtils.isEmpty(pic0) && TextUtils.isEmpty(attachSessionId) && TextUtils.isEmpty(locAddr) && TextUtils.isEmpty(locX) && TextUtils.isEmpty(locY)){
			 return null;
		 }
		 map.put("txtTitle", txtTitle);
		 map.put("txtContent", txtContent);
		 map.put("attachSessionId", attachSessionId);
		 map.put("locAddr", locAddr);
		 map.put("locX", locX);
		 map.put("locY", locY);
		 // Photo keys go into the map only when non-empty, so callers can treat an absent "pic"+i
		 // as no photo.
		 for(int i =0;i<9;i++){
			 String pic = sp.getString("pic"+i, null);
			 if(pic == null || pic.length()==0)
				 continue;
			 map.put("pic"+i,pic);
		 }
		 return map;
	}
	
	
	
	/**
	 * A field initializer, so it already exists when onCreate hands it to the helper and to
	 * createCtTagUI; it forwards every control URL to doExecUrlEx.
	 */
	CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
		
		@Override
		public boolean doExecUrl(Activity activity, View source, String url) {
			return getAct().doExecUrlEx(source, url);
		}
	};

}
