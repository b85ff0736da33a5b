/*
 * Contract for a part of a publish screen: it takes a session id and activity, loads and saves
 * draft maps, checks local data, and handles the before-post, post-data, success, error, cancel
 * and data-returned events.
 */
package com.lorrazo.weixun.wxpub;

import android.app.Activity;

import com.lorrazo.ba.ctact.CtDataLoader;

import java.util.Map;

public interface PublishDataManager {
    ///设置交互sessionID
    void setSessionId(String sessionId);
    ///初始化
    void init(Activity thisAct);
    ///加载草稿
    void loadDraft(Map<String,Object> drftData);
    ///保存草稿
    void saveDraft(Map<String,Object> drftData);
    ///提交前操作
    void beforePostData(Map<String,Object> draftData);
    ///从草稿表生成提交数据列表
    void getPostData(Map<String,Object> draftData);
    ///检查本地草稿数据
    boolean checkData();
    ///提交成功后清除草稿操作
    void afterPosted(Map<String,Object> draftData);
	///提交错误
    void onPostError(String errMsg);
  //提交中止
    void onPostCancel();
    //数据返回
    void onDataLoaded(CtDataLoader ldr);
}
