package com.lorrazo.ba.ctact;

import android.content.Context;

/**
 * URL 解析器接口，由 AppUrlManager.registerParser 注册；gotoURL 时依次询问 isMyUrl，
 * 由认领的解析器执行 gotoUrl。
 */
public interface AppUrlParserIntf {
	/** 解析器处理的 URL 前缀，如 app://net/ */
	String getUrlProtocol();

	boolean isMyUrl(String url);

	/** 执行 URL，已处理时返回 true */
	boolean gotoUrl(Context context, String url);

	String getDescribe();

	default String getParserName() {
		return getClass().getSimpleName();
	}

	/**
	 * Defaults to the bare protocol prefix; override it to give a complete example URL.
	 */
	default String getSampleUrl() {
		return getUrlProtocol();
	}
}
