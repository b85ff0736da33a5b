/*
 * Assigns locally stored favorites whose userid is null or empty to the logged-in user with one
 * SQL update, which both methods run.
 */
package com.lorrazo.common.helpers;

import android.app.Activity;

import com.lorrazo.ba.ct.UserApp;

/**
 * 本地收藏(缓存表 ct_favorite，列 id、userid、…)与当前用户的关联。
 * 未登录时加入的收藏 userid 为空，登录后归到当前用户名下。
 */
public class FavoriteHelper {
	public static final String TABLE_FAVORITE = "ct_favorite";

	/** 登录后把未归属用户的本地收藏归到当前用户 */
	public static void updateUnknownFavToCurUser(Activity act) {
		UserApp app = UserApp.curApp();
		// Nothing changes when there is no app, no login, or the favorites cache table is not set
		// up yet. Rows saved while logged out stay unassigned until a later call.
		if (app == null || !app.isLoggedIn() || !app.isCacheTableInited(TABLE_FAVORITE))
			return;
		app.getCacheUtil().getDbHelper().execSql("update " + TABLE_FAVORITE
				+ " set userid=? where userid is null or userid=''",
				new Object[] { Integer.toString(app.getBaUserId()) });
	}

	/**
	 * 登录状态变化后检查收藏数据：已登录时把未归属的收藏归到当前用户。
	 * 收藏只保存在本地，没有可同步的服务端数据。
	 */
	public static void checkSyncFavData(UserApp app, boolean forceSync, boolean showProgress) {
		if (app == null || !app.isLoggedIn() || !app.isCacheTableInited(TABLE_FAVORITE))
			return;
		app.getCacheUtil().getDbHelper().execSql("update " + TABLE_FAVORITE
				+ " set userid=? where userid is null or userid=''",
				new Object[] { Integer.toString(app.getBaUserId()) });
	}
}
