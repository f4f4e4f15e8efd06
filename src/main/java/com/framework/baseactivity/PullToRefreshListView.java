/*
 * A four-state machine (DONE, PULL, RELEASE, REFRESHING) drives a header row hidden by a negative
 * top padding equal to its height. onTouchEvent turns the finger's travel since the list reached
 * its top into the header's padding and a PULL or RELEASE state. Lifting in RELEASE switches to
 * REFRESHING and calls the listener. setState owns what the header shows, and onRefreshComplete is
 * the only way out of REFRESHING.
 */
package com.framework.baseactivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talroren.medical.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with one header row (pull_to_refresh_header) that is hidden until the list, scrolled
 * to its top, is pulled down. Released after a pull of at least the header's height, it shows the
 * refreshing state and calls OnRefreshListener.onRefresh(); onRefreshComplete() hides it again.
 */
public class PullToRefreshListView extends ListView {

	/** Called when the header is released past its height. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	/** Finger travel divided by this gives the header's travel. */
	private static final int RATIO = 2;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headHeight;
	private int state = DONE;
	/**
	 * True while the current gesture counts as a pull, which needs the first row to be visible.
	 */
	private boolean recording;
	private float startY;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measuring with no limits before layout gives the header's natural height, which is
		// needed to hide it.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// A top padding of minus its height pushes the header's content up out of view.
		headView.setPadding(0, -headHeight, 0, 0);
		// Not selectable, so taps on the header do nothing.
		addHeaderView(headView, null, false);
		setState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** Ends the refreshing state and hides the header. */
	public void onRefreshComplete() {
		// Stamps the time of this call as the last update before hiding the header.
		lastUpdatedTextView.setText("最近更新: "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			recording = getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that began further down starts counting once the list has scrolled to its
			// top, measured from that point.
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = ev.getY();
			}
			if (recording && state != REFRESHING) {
				// The header moves half as far as the finger. Example with headHeight 100: a 120
				// pixel pull gives offset 60, PULL and padding -40; a 300 pixel pull gives offset
				// 150, RELEASE and padding 50.
				int offset = (int) (ev.getY() - startY) / RATIO;
				if (offset > 0) {
					setState(offset >= headHeight ? RELEASE : PULL);
					headView.setPadding(0, offset - headHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			// Only a lift in RELEASE with a listener set refreshes; a cancelled gesture or a
			// missing listener falls back to DONE.
			if (state == RELEASE && refreshListener != null
					&& ev.getAction() == MotionEvent.ACTION_UP) {
				setState(REFRESHING);
				refreshListener.onRefresh();
			} else if (state != DONE && state != REFRESHING) {
				setState(DONE);
			}
			break;
		}
		// The list still gets every event, so it scrolls as usual.
		return super.onTouchEvent(ev);
	}

	/** Shows the header for a state: arrow and tip while pulling, progress while refreshing. */
	private void setState(int newState) {
		state = newState;
		switch (state) {
		case PULL:
		case RELEASE:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			// The arrow turns around once the pull is far enough to release.
			arrowImageView.setRotation(state == RELEASE ? 180 : 0);
			tipsTextView.setText(state == RELEASE ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			// While refreshing, the header stays fully in view.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			headView.setPadding(0, -headHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}
}
