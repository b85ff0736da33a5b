/*
 * PublishDataManager implementation that only uploads attachments. Before posting, beforePostData
 * sends every path in filePathList to the server's attachment manager, tagged with the publish
 * session id. The other draft and post hooks do nothing, and checkData always passes. setSessionId
 * and init must be called before beforePostData, because the upload URL uses pubSessionGuid and
 * the uploader uses the stored activity.
 */
package com.lorrazo.weixun.wxpub;

import android.app.Activity;
import android.net.Uri;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtWebUploader;
import com.lorrazo.ba.util.CtRuntimeException;

import java.util.ArrayList;
import java.util.Map;

public class AttachmentDataManagerImpl implements PublishDataManager {

    public	String pubSessionGuid;
    private Activity theAct;
    public ArrayList<String> filePathList = new ArrayList<String>();

    @Override
    public void setSessionId(String sessionId){
        pubSessionGuid = sessionId;
    }

    @Override
    public void init(Activity act) {
        theAct = act;
    }

    @Override
    public void loadDraft(Map<String, Object> draft) {

    }

    @Override
    public void saveDraft(Map<String, Object> draft) {

    }

    @Override
    public void beforePostData(Map<String, Object> draft) {
        // Files are uploaded one at a time in list order.
        for (String s :filePathList)
            doUploadFileEx(s);
    }

    @Override
    public void afterPosted(Map<String, Object> draft) {

    }

    @Override
    public void getPostData(Map<String, Object> draft) {

    }

    @Override
    public boolean checkData() {
        return true;
    }

    @Override
    public void onPostError(String errMsg) {

    }

    @Override
    public void onPostCancel() {

    }

    @Override
    public void onDataLoaded(CtDataLoader ldr) {
    }



    protected void doUploadFileEx(Object fileData){
        CtWebUploader uploader = new CtWebUploader();
        // Cancel and error are turned into CtRuntimeException with fixed messages, while a
        // successful load does nothing.
        CtDataLoader.OnCtDataEvent evt = new CtDataLoader.OnCtDataEvent() {

            @Override
            public void onDataCanceled() {
                throw new CtRuntimeException("上传文件操作中止");
            }

            @Override
            public void onDataError(String errMsg) {
                throw new CtRuntimeException("上传图片操作出错");
            }

            @Override
            public void onDataLoaded(CtDataLoader ldr) {
            }

            @Override
            public void afterFetchData() {

            }
        };
        // A null session id appears literally as "null" in the URL.
        String uploadUrl = UserApp.getBaServerUrl()+"attachManager.nx?action=upload&command=init_upload&sessionId="+
                pubSessionGuid+"&useInAjax=1";

        uploader.dontUseAsyncTask=true;
        // Strings go to init and Uris go to initUri. Any other object type gets no upload and no
        // error.
        if(fileData instanceof String)
            uploader.init(theAct,evt,uploadUrl,null,(String)fileData);
        else if(fileData instanceof Uri)
            uploader.initUri(theAct,evt,uploadUrl,null,(Uri)fileData);
    }
}
