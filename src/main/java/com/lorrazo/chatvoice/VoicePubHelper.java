/*
 * Holds the public state of a voice being published: recorded files by key, lists of file names
 * and times, and the current voice name and length.
 */
package com.lorrazo.chatvoice;

import android.app.Activity;

import com.lorrazo.ba.util.ArrayMap;

import java.io.File;
import java.util.ArrayList;

public class VoicePubHelper {
	Activity act;
	public ArrayMap<String,File> voiceFile = new ArrayMap<String,File>();
	public ArrayList<String> voiceFileNames = new ArrayList<String>();
	public ArrayList<String> voiceFileTimes = new ArrayList<String>();
	public String voiceName = "";
	public int voiceTime = 0;
	public String sentVoiceName ="";

	/**
	 * A voice counts only when both a name and a positive time are set; for example, an empty name
	 * with time 5 gives false.
	 */
	public boolean hasVoice(){
		return !voiceName.equals("") && voiceTime>0 ;
	}

}
