/*
 * Shows a report made of several images one at a time, with left and right buttons stepping
 * through them. onCreate drops the first and last character of the URL extra, splits it on commas
 * and starts loading the first image. Each button tap moves index and loads that image. Every load
 * result goes through Util.getBitmap with the window size and reaches the DragImageView only if
 * its URI still matches the current index. A layout listener gives that view the usable screen
 * size once the status bar height is known.
 */
package com.talroren.medical;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.framework.baseactivity.DragImageView;
import com.framework.baseactivity.LBFActivity;
import com.framework.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

//健康报告详细信息
public class ReportPhoto extends LBFActivity {

	private String reportUrl;
	private String reportName;

	private String[] UrlStr;
	private int index = 0;
	private DragImageView dragImageView;
	private int window_width, window_height;// 屏幕宽高
	private RelativeLayout rlout;// 水平Layout
	private ImageView right;
	private ImageView left;

	private ViewTreeObserver viewTreeObserver;
	private int state_height;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.photo_report);
		reportUrl = getIntent().getStringExtra("reportUrl");
		// "[a, b]" becomes "a, b", which splits below into "a" and " b"; each part is trimmed
		// where it is used.
		reportUrl = reportUrl.substring(1, reportUrl.length() - 1);
		reportName = getIntent().getStringExtra("reportName");
		super.onCreate(savedInstanceState);
		UrlStr = reportUrl.split(",");

		WindowManager manager = getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();

		// 获得Imageview组建
		dragImageView = (DragImageView) findViewById(R.id.img);

		ImageLoader.getInstance().loadImage(UrlStr[0].trim(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						Bitmap bitmap = Util.getBitmap(loadedImage,
								window_width, window_height);
						// index may already have moved if the user tapped while this loaded; the
						// check keeps a stale first image from replacing the current one.
						if (imageUri.equals(UrlStr[index].trim())) {
							dragImageView.setImageBitmap(bitmap);
						}
					}
				});
		
		dragImageView.setmActivity(this);
		viewTreeObserver = dragImageView.getViewTreeObserver();
		// 获得手机状态栏高度和屏幕适配高度
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Global layout fires on every layout pass; this guard measures only while
						// no nonzero height is recorded. frame.top of the visible frame is the
						// status bar height, so a 1920 window with a 72 bar gives 1848.
						if (state_height == 0) {
							// 获取状况栏高度
							Rect frame = new Rect();
							getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							state_height = frame.top;
							dragImageView.setScreen_H(window_height
									- state_height);
							dragImageView.setScreen_W(window_width);
						}

					}
				});

	}

	@Override
	public void initAllControlls() {
		rlout = (RelativeLayout) findViewById(R.id.rlout);

		right = (ImageView) this.findViewById(R.id.right);
		left = (ImageView) this.findViewById(R.id.left);
		// listener is a field initialized at construction, so it is already set when this runs.
		right.setOnClickListener(listener);
		left.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.right:
				// index stays within 0 to UrlStr.length - 1; a tap at either end is ignored. Loads
				// may finish out of order, so each shows its page only if index still points at it.
				if (index < UrlStr.length - 1) {
					index++;
					ImageLoader.getInstance().loadImage(
							UrlStr[index].trim(),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									Bitmap bitmap = Util.getBitmap(loadedImage,
											window_width, window_height);
									if (imageUri.equals(UrlStr[index].trim())) {
										dragImageView.setImageBitmap(bitmap);
									}
								}
							});
				}
				break;
			case R.id.left:
				// Mirrors the right case: stops at 0 and loads the previous image with the same
				// current-index check.
				if (index > 0) {
					index--;
					ImageLoader.getInstance().loadImage(
							UrlStr[index].trim(),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									Bitmap bitmap = Util.getBitmap(loadedImage,
											window_width, window_height);
									if (imageUri.equals(UrlStr[index].trim())) {
										dragImageView.setImageBitmap(bitmap);
									}
								}
							});
				}
				break;
			default:
				break;
			}

		}

	};

}
