// Stand-in for the android-pdfview library (com.joanzapata.pdfview), which no reachable registry
// serves: written from what the app calls.
package com.joanzapata.pdfview.listener;

/**
 * Told when PDFView shows another page.
 */
public interface OnPageChangeListener {
	/** page counts from 1. */
	void onPageChanged(int page, int pageCount);
}
