/*
 * Wraps a map of voice attributes copied in at construction. The getters read id, url, size, time
 * and names through TypeUtil conversions, and the setters write back to the same keys.
 */
package com.lorrazo.chatvoice;

import com.lorrazo.ba.ct.TypeUtil;

import java.util.HashMap;
import java.util.Map;

public class VoiceInfo extends HashMap<String,Object> {
	private static final long serialVersionUID = 1L;
	/**
	 * The play flag is a plain field, not a map entry, so it is not part of the map's contents.
	 */
	private boolean isPlay;
	public VoiceInfo(Map<String,Object> m){
		this.putAll(m);
	}

	public int getId() {
		return TypeUtil.ObjectToInt(get("id"));
	}


	public String getUrl() {
		return TypeUtil.ObjectToString(get("url"));
	}


	public int getSize() {
		return TypeUtil.ObjectToInt(get("size"));
	}

	public int getTime() {
		return TypeUtil.ObjectToInt(get("time"));
	}
	public String getOldName() {
		return TypeUtil.ObjectToString(get("oldName"));
	}
	public String getNewName() {
		// The new name is stored under the key "name", the key setNewName writes.
		return TypeUtil.ObjectToString(get("name"));
	}
	public boolean isPlay() {
		return isPlay;
	}
	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

	public void setTime(int time) {
		put("time",time);
	}
	public void setNewName(String name) {
		put("name",name);
	}
	public void setOldName(String name) {
		put("oldName",name);
	}
}
