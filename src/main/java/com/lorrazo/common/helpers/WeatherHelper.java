/*
 * Builds the JSON data URL that the CvDataLoader base class fetches, from a fixed base address,
 * cvId and itemId, an optional ctAction and the extraParams string. A verify code is appended last
 * when the URL asks for one.
 */
package com.lorrazo.common.helpers;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CvDataLoader;

public class WeatherHelper extends CvDataLoader {

	private String baseUrl = "http://wap2.service.example:8081/app/ct/view.nx?isWM=1&dataType=json"; 
	public int cvId = 18083;
	public int itemId = 1;
	
	
	@Override
	public String getDataUrl() {
		String url = baseUrl+"&cvId="+Integer.toString(cvId)+"&itemId="+Integer.toString(itemId);
		if (ctAction!=null && ctAction.length()>0)
			url += "&ctAction="+ctAction;
		String p = extraParams;
		if (p == null)
			p = "";
		else if (p.length()>0){
			// Special values in extraParams are resolved first. Each key=value piece is then
			// decoded and re-encoded, so raw and already-encoded values both end up encoded once.
			// Empty pieces are dropped, and pieces with no '=' (or a leading '=') pass through as
			// they are.
			p = CtActEnvHelper.checkSpecValueEx(theCtx, p, this, null,true);
			String[] pall = p.split("&");
			p = "";
			for (String pi : pall){
				if (pi.length()==0)
					continue;
				int pos = pi.indexOf('=');
				if (pos>0) {
					p += "&"+pi.substring(0, pos)+"="+NetUtil.urlEncode(NetUtil.urlDecode(pi.substring(pos+1)));
				}
				else
					p += "&"+pi;
				
			}		
		}
		url = url+p;
		// needVerifyCode=1 may come from extraParams. The code is computed from the full URL built
		// so far, so it must stay the last step.
		String useVC = NetUtil.getUrlParamValue(url, "needVerifyCode");
		if ("1".equals(useVC)){
			String eds = NetUtil.getEncryptKey(url);
			url += "&verifyCode="+eds;
		}
		return url;
	}

}
