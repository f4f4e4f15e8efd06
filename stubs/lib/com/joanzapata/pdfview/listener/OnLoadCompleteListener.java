// Stand-in for the android-pdfview library (com.joanzapata.pdfview), which no reachable registry
// serves: written from what the app calls.
package com.joanzapata.pdfview.listener;

/**
 * Told once PDFView has opened a file.
 */
public interface OnLoadCompleteListener {
	void loadComplete(int nbPages);
}
