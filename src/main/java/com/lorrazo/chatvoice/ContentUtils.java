package com.lorrazo.chatvoice;

import android.content.Context;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Static front that forwards every call to one shared ContentUtilIntf instance.
 */
public class ContentUtils {

	public static ContentUtilIntf theUtil;

	public static ContentUtilIntf getTheUtil() {
		// Lazy, unsynchronized creation; since theUtil is public, callers may assign their own
		// instance first and it will be used instead.
		if (theUtil==null) {
			theUtil = ContentUtilIntf.getQcentContentUtilIntf();
		}
		return theUtil;
	}

	/**
	 * 语音时长处理
	 *
	 * @param time
	 *            时间
	 */
	public static String voiceTimeFormatString(int time) {

		return getTheUtil().voiceTimeFormatString(time);
	}

	/**
	 * 语音提示框
	 *
	 * @param pThis
	 *            Context
	 * @param bg_id
	 *            Pop 背景id
	 * @param bg_ly
	 *            背景框
	 * @param noticeId
	 *            提示id
	 */
	public static PopupWindow createVoiceNoticePop(Context pThis, int bg_id, int bg_ly, int noticeId, boolean isTalking) {
		return getTheUtil().createVoiceNoticePop(pThis, bg_id, bg_ly, noticeId, isTalking);
	}


	/**
	 * 根据子项高度计算并设置 ListView 的高度
	 *
	 * @param aListView
	 *            ListView
	 * @return int
	 */
	public static int setChildrenListViewHeight(Context ctx, ListView aListView, int itemMarginNum, boolean isChildrenListView,
	                                            boolean autoWidth) {
		// Returns 0 without touching layout when the list or its adapter is null.
		return getTheUtil().setChildrenListViewHeight(ctx, aListView, itemMarginNum, isChildrenListView, autoWidth);
	}

	/**
	 * 点击组的监听器
	 */
	public interface ExpansionAndRetractListener {
		/**
		 * 展开组
		 */
		void expansion(int position);

		/**
		 * 收缩组
		 */
		void retract(int position);
	}

}
