// Stand-in for the android-pdfview library (com.joanzapata.pdfview), which no reachable registry
// serves: written from what the app calls.
package com.joanzapata.pdfview.listener;

import android.graphics.Canvas;

/**
 * Lets the caller draw over the page after PDFView has drawn it.
 */
public interface OnDrawListener {
	void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
