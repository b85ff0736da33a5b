package com.lorrazo.book.pdfview.listener;

/**
 * Told by PDFView whenever another page is shown: page is 1-based, pageCount the number of pages.
 */
public interface OnPageChangeListener {

	/**
	 * Page numbers run from 1 to pageCount, so the last page equals pageCount.
	 */
	void onPageChanged(int page, int pageCount);
}
