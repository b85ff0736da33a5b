/*
 * Records microphone audio as AMR narrowband into a ".record" folder under the app's temp path.
 * Both methods return wall-clock milliseconds, so a caller can subtract the start time from the
 * stop time to get the recording length.
 */
package com.lorrazo.chatvoice;

import android.media.MediaRecorder;

import com.lorrazo.ba.ct.UserApp;

import java.io.File;
import java.io.IOException;

/**
 * 录音工具类 start stop
 */
public class SoundRecorderUtils {
	private static MediaRecorder mediaRecorder = new MediaRecorder();

	static public synchronized long startRecord(String pathName)
			throws IllegalStateException, IOException {
		// stopRecord leaves the field null, so each recording gets a new recorder.
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		File voice = new File(UserApp.getAppTempFilePath()+"/");
		if (!voice.exists()) {
			voice.mkdirs();
		}
		String fileName = UserApp.getAppTempFilePath()+"/.record/";
		File file = new File(fileName);
		if (!file.exists()) {
			file.mkdirs();
		}
		// pathName is appended to the folder path, so a name such as "a.amr" is written to the
		// temp path plus "/.record/a.amr".
		mediaRecorder.setOutputFile(fileName + pathName);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.prepare();
		mediaRecorder.start();
		return System.currentTimeMillis();
	}

	static public synchronized long stopRecord() throws Exception {
		if (mediaRecorder != null) {
			mediaRecorder.stop();
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
		// The sleep runs before the timestamp is taken, so a measured length includes this 100 ms.
		Thread.sleep(100);
		return System.currentTimeMillis();
	}
}
