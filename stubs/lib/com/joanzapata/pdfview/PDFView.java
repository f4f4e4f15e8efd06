// Stand-in for the android-pdfview library (com.joanzapata.pdfview), which no reachable registry
// serves: written from what the app calls.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plain stand-in for a PDF renderer. fromFile(file)...load() reads the file, counts its page
 * objects ("/Type /Page", not "/Pages"), tells the load listener that count and shows the default
 * page; a page is drawn as the text "page i / n". With swiping enabled, a swipe of more than a
 * fifth of the view (sideways, or up and down with swipeVertical) turns to the next or previous
 * page and tells the page listener. Pages count from 1.
 */
public class PDFView extends View {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int pageCount;
	private int currentPage;
	private boolean swipeVertical;
	private boolean enableSwipe;
	private OnPageChangeListener onPageChangeListener;
	private OnDrawListener onDrawListener;
	private float downX, downY;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	/** Collects the settings for one file; load() applies them and opens the file. */
	public class Configurator {
		private final File file;
		private int defaultPage = 1;
		private OnPageChangeListener onPageChange;
		private OnLoadCompleteListener onLoad;
		private OnDrawListener onDraw;
		private boolean vertical;
		private boolean swipe = true;

		Configurator(File file) {
			this.file = file;
		}

		public Configurator defaultPage(int page) {
			defaultPage = page;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener listener) {
			onPageChange = listener;
			return this;
		}

		public Configurator onLoad(OnLoadCompleteListener listener) {
			onLoad = listener;
			return this;
		}

		public Configurator onDraw(OnDrawListener listener) {
			onDraw = listener;
			return this;
		}

		/** The stand-in draws no minimap, so this changes nothing. */
		public Configurator showMinimap(boolean show) {
			return this;
		}

		public Configurator swipeVertical(boolean vertical) {
			this.vertical = vertical;
			return this;
		}

		public Configurator enableSwipe(boolean swipe) {
			this.swipe = swipe;
			return this;
		}

		/** On a read error nothing is shown and no listener is told. */
		public void load() {
			onPageChangeListener = onPageChange;
			onDrawListener = onDraw;
			swipeVertical = vertical;
			enableSwipe = swipe;
			currentPage = 0;
			// The file is read and counted on the calling thread, so the listeners have run before
			// load() returns; the library decodes in a background task and reports later.
			try {
				pageCount = countPages(file);
			} catch (IOException e) {
				e.printStackTrace();
				pageCount = 0;
				invalidate();
				return;
			}
			if (onLoad != null)
				onLoad.loadComplete(pageCount);
			showPage(defaultPage);
		}
	}

	private static int countPages(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
		} finally {
			in.close();
		}
		// Matching page markers in the raw bytes stands in for decoding, so pages kept in
		// compressed object streams go uncounted.
		Matcher m = PAGE.matcher(out.toString("ISO-8859-1"));
		int count = 0;
		while (m.find())
			count++;
		return count;
	}

	/** Shows a page, kept within 1..pageCount, and tells the page listener if it changed. */
	private void showPage(int page) {
		if (pageCount == 0)
			return;
		page = Math.max(1, Math.min(pageCount, page));
		if (page != currentPage) {
			currentPage = page;
			if (onPageChangeListener != null)
				onPageChangeListener.onPageChanged(currentPage, pageCount);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (currentPage == 0)
			return;
		float y = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
		// Only this caption is drawn; the library renders the page itself.
		canvas.drawText("page " + currentPage + " / " + pageCount, getWidth() / 2f, y, paint);
		// The listener gets the view's size, where the library passes the page's size at the
		// current zoom.
		if (onDrawListener != null)
			onDrawListener.onLayerDrawn(canvas, getWidth(), getHeight(), currentPage);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!enableSwipe || currentPage == 0)
			return super.onTouchEvent(ev);
		// Only whole-page swipes are handled; the library also drags and zooms.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float delta = swipeVertical ? ev.getY() - downY : ev.getX() - downX;
			float size = swipeVertical ? getHeight() : getWidth();
			if (delta < -size / 5)
				showPage(currentPage + 1);
			else if (delta > size / 5)
				showPage(currentPage - 1);
			break;
		}
		return true;
	}
}
