/*
 * Binds one forum message, given as a map from field names to values, onto a list item view. It
 * finds child views by name and fills whichever ones exist. loadItemView runs these steps in
 * order: publish time, an attachment grid built from server image URLs, the body text with a
 * deferred line-count check for a "more" view, the title, the comment fields, the praise state
 * and, for message type "15", a share block. Tapping a grid cell opens ImageActivity with the URL
 * lists and a one-based position. The more, gridview and tv fields are overwritten on each call,
 * so they refer only to the most recently bound view.
 */
package com.lorrazo.weixun.msgview.bbs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.chatface.FaceConversionUtil;
import com.lorrazo.img.ImageActivity;
import com.lorrazo.weixun.msgview.TimeHandle;
import com.lorrazo.weixun.msgview.WxMsgViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WxBbsMsgViewHelper extends WxMsgViewHelper {
	private TextView more;
	private NoScrollGridView gridview;
	private TextView tv;

	@Override
	public void loadItemView(final Map<String, Object> dMap, View mv) {
        // A null map returns at once and leaves everything already in the view as it was.
        if (dMap==null) return;
        TextView ptv = (TextView)CtActEnvHelper.findSubviewOfCtName(mv, "plpublish_time");
        if (ptv!=null){
        	String  s = TypeUtil.ObjectToString(dMap.get("发表时间"));
        	// The time text is replaced only when the value is non-empty. Otherwise ptv keeps
        	// whatever text it already had.
        	if (s!=null && s.length()>0){
        		TimeHandle timehandle = new TimeHandle();
        		ptv.setText(timehandle.timeToDay(s));
	
        	       }
                    }
        
        gridview=(NoScrollGridView)CtActEnvHelper.findSubviewOfCtName(mv, "gridview");
        if (gridview!=null){
        	// The attachment value counts as empty both when it is absent and when its string form
        	// is "[]". In either case the grid is hidden.
        	if (dMap.get("附件信息")!=null && !dMap.get("附件信息").toString().equals("[]")){
            	List<Map<String, Object>> mapList = TypeUtil.convertMapWmListToList_SO(dMap, null, "附件信息", "附件信息");
                if (mapList.size()>0){
                	gridview.setVisibility(View.VISIBLE);
                	final ArrayList<String> smallUrls = new ArrayList<String>();
                	final ArrayList<String> mediumUrls = new ArrayList<String>();
                	final ArrayList<String> largeUrls = new ArrayList<String>();
                	for (int i=0;i<mapList.size();i++){
                		// Each attachment ID yields three URLs that differ only in sizeType 1, 2
                		// and 3. The three lists stay index-aligned, so index i in each list
                		// refers to the same picture.
                		final String purls=UserApp.getBaServerUrl()+"ctweixun.nx?action=getPic&picId="+mapList.get(i).get("ID")+"&sizeType=1&loadingImgRes=pic_ico";
                		final String purlm=UserApp.getBaServerUrl()+"ctweixun.nx?action=getPic&picId="+mapList.get(i).get("ID")+"&sizeType=2&loadingImgRes=pic_ico";
                		final String purll=UserApp.getBaServerUrl()+"ctweixun.nx?action=getPic&picId="+mapList.get(i).get("ID")+"&sizeType=3&loadingImgRes=pic_ico";     		
                		smallUrls.add(purls);
                		mediumUrls.add(purlm);
                		largeUrls.add(purll);
                	}
                	// A single picture uses the sizeType 2 list in one column, so the adapter's
                	// single-image branch sizes it from the cached drawable.
                	if (smallUrls.size()==1){
                		gridview.setNumColumns(1);
                	    NoScrollGridAdapter adapter = new NoScrollGridAdapter(mv.getContext(),mediumUrls,78);
	                	gridview.setAdapter(adapter);
	                	gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                		@SuppressLint("NewApi")
                	    	@Override
	      	    	        public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
	                			
	                			Intent intent = new Intent(theAct, ImageActivity.class);
	      	    	        	Bundle bundle = new Bundle();  
	      	    	        	bundle.putStringArrayList("images", mediumUrls);
	      	    	        	bundle.putStringArrayList("images2", largeUrls);
	      	    	        	bundle.putString("type","net");
	      	    	            // pos is one-based, so tapping the only cell sends 1.
	      	    	            bundle.putInt("pos", position+1);
	      	    	            
	      	    	        	intent.putExtras(bundle);
	      	    	        	theAct.startActivity(intent);
	                			
	                } });
                	}
                	else{
                		gridview.setNumColumns(3);
                		// The adapter receives five entries, so its five-entry branch applies, but
                		// the viewer still gets the four real URLs.
                		if (smallUrls.size()==4){
                			// four images are laid out 2+2 with an empty placeholder in the third cell
                			final ArrayList<String> smallUrlsnew = new ArrayList<String>();
	                		smallUrlsnew.add(smallUrls.get(0));
	                		smallUrlsnew.add(smallUrls.get(1));
	                		smallUrlsnew.add("kong");
	                		smallUrlsnew.add(smallUrls.get(2));
	                		smallUrlsnew.add(smallUrls.get(3));
		                	NoScrollGridAdapter adapter = new NoScrollGridAdapter(mv.getContext(),smallUrlsnew,78);
		                	gridview.setAdapter(adapter);
		                	gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		                	
		      	    	        public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
		                			Intent intent = new Intent(theAct, ImageActivity.class);
		      	    	        	Bundle bundle = new Bundle();  
		      	    	        	bundle.putStringArrayList("images", smallUrls);
		      	    	        	bundle.putStringArrayList("images2", largeUrls);
		      	    	        	bundle.putString("type","net");
		         	    	        // Grid positions must skip the placeholder to map back onto
		         	    	        // the four-item list. Positions 0 and 1 send 1 and 2, and
		         	    	        // positions 3 and 4 send 3 and 4.
		         	    	        if (position>=3){
	      	    	            	    bundle.putInt("pos", position);
		         	    	        }
		         	    	        else{
	      	    	            	    bundle.putInt("pos", position+1);
		         	    	          }
		      	    	        	intent.putExtras(bundle);
		      	    	        	theAct.startActivity(intent);
		                			
		                } });
                		}
                		else{
                	// Two, three, five or more pictures go straight into the three-column grid as
                	// sizeType 1 URLs, with a one-based pos.
                	NoScrollGridAdapter adapter = new NoScrollGridAdapter(mv.getContext(),smallUrls,78);
                	gridview.setAdapter(adapter);
                	gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                		@SuppressLint("NewApi")
            	    	@Override
  	    	        public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                			Intent intent = new Intent(theAct, ImageActivity.class);
  	    	        	Bundle bundle = new Bundle();  
  	    	        	bundle.putStringArrayList("images", smallUrls);
  	    	        	bundle.putStringArrayList("images2", largeUrls);
  	    	        	bundle.putString("type","net");
  	    	            bundle.putInt("pos", position+1);
  	    	        	intent.putExtras(bundle);
  	    	        	theAct.startActivity(intent);
                			
                } });
                		}
                }
                }
                else{
                	// This branch is reached when the attachment value is present but converts to
                	// an empty list.
                	gridview.setVisibility(View.GONE);
                	
                }
        	}       	
            else{
            	gridview.setVisibility(View.GONE);
            	
            }
        }
        
        more=(TextView)CtActEnvHelper.findSubviewOfCtName(mv, "more");
        tv=(TextView)CtActEnvHelper.findSubviewOfCtName(mv, "wxmsg_text");
        if (tv!= null){
            	// The body view starts hidden, and empty content leaves it hidden with its text
            	// cleared.
            	tv.setVisibility(View.GONE);
            	String sc = TypeUtil.ObjectToString(dMap.get("内容"));
            	if ((sc!=null)&&(sc.length()>0)){
            		tv.setVisibility(View.VISIBLE);
                	FaceConversionUtil faceConversionUtil = new FaceConversionUtil(); 
            		// The content is converted to a SpannableString with expression images at size
            		// 20. The title and comment fields below use the same call.
            		SpannableString spannableString = faceConversionUtil.getSizeExpressionString( theAct, sc,20);
            		tv.setText(spannableString);
            	}
            	else{
            		tv.setText("");
            	}
            	
            	             	
            	if (more!=null){
                    // A new task starts on each bind. When there is no more view the task is
                    // skipped, and tv's line count is never checked.
                    GetLinesAsyncTask glaysncTask=new GetLinesAsyncTask(tv,more);
                    glaysncTask.execute();			
            	}
            	
            	final String leixin = TypeUtil.ObjectToString(dMap.get("消息内容类型"));
            	// For any type other than "15", including a missing type, a non-empty title
            	// replaces tv's text with the plain title followed by the plain content. This
            	// drops the face conversion done above. Example: title "Hi" and content "all" give
            	// "Hiall", with characters 0 and 1 colored.
            	if (!"15".equals(leixin)){
                	String s = TypeUtil.ObjectToString(dMap.get("标题"));
                	if (s!=null && s.length()>0){
               		 SpannableString ss = new SpannableString(s+sc);
               	     ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#d01413"));
               	     // SPAN_INCLUSIVE_EXCLUSIVE covers index 0 up to, but not including, the title
               	     // length, so only the title part is colored.
               	     ss.setSpan(fcs, 0, s.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
               	     tv.setText(ss);
                	}
            		
            	}
           
            }
        
         
        TextView tvb = (TextView)CtActEnvHelper.findSubviewOfCtName(mv, "wxmsg_title");
        if (tvb!= null){
        	// The title view follows the same pattern as the body: hidden by default and shown
        	// only for a non-empty title.
        	tvb.setVisibility(View.GONE);
        	String title = TypeUtil.ObjectToString(dMap.get("标题"));
        	if ((title!=null)&&(title.length()>0)){
        		tvb.setVisibility(View.VISIBLE);
            	FaceConversionUtil faceConversionUtil = new FaceConversionUtil(); 
        		SpannableString spannableString = faceConversionUtil.getSizeExpressionString( theAct, title,20);
        		tvb.setText(spannableString);
        	}
        	else{
        		tvb.setText("");
        	}

        }
        
        TextView ptvb = (TextView)CtActEnvHelper.findSubviewOfCtName(mv, "pinlun_content");
        if (ptvb!= null){
        	// Unlike the body and title, the two comment fields never change visibility. Empty
        	// values only clear their text.
        	String pinlunContent = TypeUtil.ObjectToString(dMap.get("评论信息"));
        	if ((pinlunContent!=null)&&(pinlunContent.length()>0)){
            	FaceConversionUtil faceConversionUtil = new FaceConversionUtil(); 
        		SpannableString spannableString = faceConversionUtil.getSizeExpressionString( theAct, pinlunContent,20);
        		ptvb.setText(spannableString);
        	}
        	else{
        		ptvb.setText("");
        	}

        }
        
        TextView ptvbc = (TextView)CtActEnvHelper.findSubviewOfCtName(mv, "pinglun_wxmsg_text");
        if (ptvbc!= null){
        	String c = TypeUtil.ObjectToString(dMap.get("内容"));
        	if ((c!=null)&&(c.length()>0)){
            	FaceConversionUtil faceConversionUtil = new FaceConversionUtil(); 
        		SpannableString spannableString = faceConversionUtil.getSizeExpressionString( theAct, c,20);
        		ptvbc.setText(spannableString);
        	}
        	else{
        		ptvbc.setText("");
        	}

        }
        RelativeLayout rp_rl = (RelativeLayout)CtActEnvHelper.findSubviewOfCtName(mv,"rlt_praise");
        if (rp_rl!=null){
        	ImageView rp_iv = (ImageView)CtActEnvHelper.findSubviewOfCtName(mv,"img_praise");
        	if(rp_iv != null)
        	{
        		// Only the value 1 marks the praise icon selected. Any other integer clears the
        		// selection.
        		int fm = TypeUtil.ObjectToInt(dMap.get("赞"));
        		if(fm==1){
        			rp_iv.setSelected(true);
           		}else{
           			rp_iv.setSelected(false);
           		}
        	}
        }
        
        //分享消息内容
        final String leixin = TypeUtil.ObjectToString(dMap.get("消息内容类型"));
        LinearLayout share_Block = (LinearLayout)CtActEnvHelper.findSubviewOfCtName(mv, "share_block");
        // Type "15" shows the share block. Any other value, including null, hides it.
        if (leixin!=null && leixin.equals("15")){
        	if(share_Block!=null){
        		
        		share_Block.setVisibility(View.VISIBLE);			  
            	share_Block.setOnClickListener(new View.OnClickListener()
    	        {
    				public void onClick(View v)
    				{
            			// The link is read from dMap when the block is tapped, not when the view
            			// is bound.
            			String webext = TypeUtil.ObjectToString(dMap.get("clicklink"));
            			
            			if ((webext!=null)&&(webext.length()>0)){
            				if (webext.startsWith("http://")){
	            	            UserApp.callAppURL(theAct, "app://sqweb/?url="+webext);
            				}
            				else{
            					UserApp.gotoURL(theAct, webext);
            				}
            			}
            			
    				}
    	        });
            	
            	ImageView shareImg = (ImageView)CtActEnvHelper.findSubviewOfCtName(mv, "shareImg");
        		String imgUrl = TypeUtil.ObjectToString(dMap.get("imgurl"));
    			// An empty or missing imgurl leaves shareImg with whatever image it already had.
    			// The same holds for shareTv when the title is empty.
    			if(imgUrl!=null&&imgUrl.length()>0){
    				CtWebImageLoader.loadImageUrlToView(theAct, shareImg, imgUrl);
    			}
    			
    			TextView shareTv = (TextView)CtActEnvHelper.findSubviewOfCtName(mv, "shareText");
    			String title = TypeUtil.ObjectToString(dMap.get("标题"));
    			if((title!=null)&&(title.length()>0)){
    				shareTv.setText(title);
    			}
    			
        	}
        	
        }else {
			if(share_Block!=null){
				share_Block.setVisibility(View.GONE);			  
			}       	
        }
     
	}
	// Checks the line count after the text has been laid out and shows "more" for long texts
	private class GetLinesAsyncTask extends AsyncTask<Void, Void, Void> {
		TextView textview;
		TextView more;

		public GetLinesAsyncTask(TextView textview,TextView more) {
			this.textview = textview;
			this.more=more;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			int lineCount = textview.getLineCount(); 
			// Eight or more lines show the more view. Seven or fewer hide it.
			if (lineCount>=8){
				more.setVisibility(View.VISIBLE);
			}
			else{
				more.setVisibility(View.GONE);
			}
       
            // The tag is set whatever the count, so the more view carries the read-more command
            // once the task completes.
            more.setTag("cmd://readmore/");
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Does no work. execute must be called on the main thread, and onPostExecute is posted
			// back to that thread. So the line count is read only after loadItemView has returned,
			// when any title prefix set later in that method is already in place.
			return null;
		}
	}
	
}
