/*
 * Shows the PDF named by the launching intent's "pdfName" extra and remembers the last page read
 * for each PDF, per user. onCreate reads the name and binds the views, then display loads the
 * document from an external-storage directory, opening at the saved page. onPageChanged keeps
 * pageNumber and the counter text current, and onPause and onBackPressed write pageNumber back
 * under the PDF name.
 */
package com.lorrazo.book;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.book.pdfview.PDFView;
import com.lorrazo.book.pdfview.listener.OnPageChangeListener;

import java.io.File;

public class PDFViewActivity extends Activity implements OnPageChangeListener {

	public static final String SAMPLE_FILE = "sample.pdf";
	private String pdfName = SAMPLE_FILE;
	private PDFView pdfView;
	private TextView pagenum;
	/**
	 * Page to open when nothing has been saved yet for this PDF.
	 */
	private Integer pageNumber = 1;

	void afterViews() {
		display(pdfName, true);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdfviewactivity);
		// The name read here replaces SAMPLE_FILE and is the key used to save and restore the
		// page.
		pdfName = this.getIntent().getExtras().getString("pdfName");
		this.pdfView = (PDFView) this.findViewById(R.id.pdfView);
		this.pagenum = (TextView) this.findViewById(R.id.pagenum);
		afterViews();
	}

	private void display(String assetFileName, boolean jumpToFirstPage) {
		Integer defaultPage = pageNumber;
		String savedPage = getPDFpagenumberInfo(this, assetFileName);
		if (savedPage != null) {
			// Saved values are written as pageNumber + "", so "7" comes back as 7; a non-numeric
			// value would throw NumberFormatException.
			defaultPage = Integer.valueOf(savedPage);
			pageNumber = defaultPage;
		}

		pdfView.fromAsset(getFilePath(), assetFileName).defaultPage(defaultPage)
				.onPageChange(this).load();

	}

	public void onPageChanged(int page, int pageCount) {
		pageNumber = page;
		this.pagenum.setText(page + "/" + pageCount);
	}

	public void onBackPressed() {
		// Saved before calling super, which may finish the activity.
		savePDFpagenumberInfo(PDFViewActivity.this, pdfName, pageNumber + "");
		super.onBackPressed();
	}

	protected void onPause() {
		super.onPause();
		savePDFpagenumberInfo(PDFViewActivity.this, pdfName, pageNumber + "");
	}

	protected void onResume() {
		super.onResume();
	}

	private boolean displaying(String action) {
		return action.equals(pdfName);
	}

	private String getFilePath() {
		String pdfdir = Environment.getExternalStorageDirectory().getPath()
				+ "/hjjk/";

		// The directory is created if absent; the result of mkdirs is not checked.
		File f = new File(pdfdir);
		if (!f.exists()) {
			f.mkdirs();
		}
		return pdfdir;
	}

	public static boolean savePDFpagenumberInfo(Context context,
			String pdfname, String pagenumber) {
		try {
			// The user id prefixes the preference file name, so each user keeps separate saved
			// pages.
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					UserApp.curApp().getBaUserId() + "PDFreadpagenumber", context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(pdfname, pagenumber);
			editor.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String getPDFpagenumberInfo(Context context,
			String pdfname) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				UserApp.curApp().getBaUserId() + "PDFreadpagenumber", context.MODE_PRIVATE);
		// Returns null when no page has been saved for this name.
		String pagenumber = sharedPreferences.getString(pdfname, null);
		return pagenumber;
	}
	public void onStart() {
		super.onStart();

	}

	public void onStop() {
		super.onStop();

	}

}
