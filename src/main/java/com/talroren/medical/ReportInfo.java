/*
 * Shows a health report PDF, downloading it once into a local folder and reading it from there on
 * later visits. onCreate builds the local file name from the report name and rejects any name that
 * resolves outside that folder. A cached file posts message 1 at once; otherwise a download starts
 * on the app-wide executor behind a loading dialog. Both routes report to the shared handler,
 * which opens the file in the PDF view on 1 or shows a failure tip on 2, closing the dialog either
 * way.
 */
package com.talroren.medical;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.application.ZApplication;
import com.framework.baseactivity.LBFActivity;
import com.framework.util.FileUtils;
import com.framework.util.LoadingDialog;
import com.framework.util.Util;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

//健康报告详细信息
public class ReportInfo extends LBFActivity implements OnPageChangeListener,
		OnLoadCompleteListener,OnDrawListener {
	
	private TextView tv1;
	private PDFView pdfView ;
	private String reportUrl;
	private String reportName;
	private String fileTypeStr;
	private ExecutorService executorservice;
	private String path = "/sdcard/lormelin/";
	LoadingDialog loadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_report_info);
		reportUrl=getIntent().getStringExtra("reportUrl");
		// Drops the first and last character, so "[abc]" becomes "abc"; a value shorter than two
		// characters throws.
		reportUrl=reportUrl.substring(1,reportUrl.length()-1);
		reportName = getIntent().getStringExtra("reportName");
		super.onCreate(savedInstanceState);
		setback();
		Util.setTitle(mthis, "报告详情", null);
		// tv1 is only assigned in initAllControlls, so that method must have run by this point.
		tv1.setText(reportName);
		fileTypeStr = ".pdf";
		// Keeps the bare folder, since path is overwritten below and the containment check needs
		// both.
		String folder = path;
		FileUtils.createSDDir(path);
		// From here the field holds the full file, e.g. " A " gives /sdcard/lormelin/A.pdf; the
		// handler reads this field.
		path = path+reportName.trim()+fileTypeStr;
		if(!isInsideFolder(folder, path)){
			handler.sendEmptyMessage(2);
			return;
		}
		if(FileUtils.isFileExist(path)){
			handler.sendEmptyMessage(1);
		}else{
			loadingDialog = new LoadingDialog(mthis, "第一次查看，请等待下载");
			startloadingDialog();
			this.executorservice = ZApplication.getExecutorServiceInstance();
			executorservice.execute(new downloadpdf(path, reportUrl));
		}
		
	}
	
	
	/**
	 * Compares canonical forms, which resolve ".." and links: a name of "../x" gives /sdcard/x,
	 * outside the folder, so false. The trailing separator stops a sibling such as
	 * /sdcard/lormelinX from passing, and an IOException also counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String filePath) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	@Override
	public void initAllControlls() {
		pdfView = (PDFView)this.findViewById(R.id.pdfView);
		tv1 = (TextView) findViewById(R.id.tv1);
	}
	
	
	/**
	 * Runs on the executor thread, so it only posts the outcome to the handler: 1 when
	 * Util.downloadPDF returns "1", otherwise 2.
	 */
	class downloadpdf implements Runnable {

		private String path;
		private String Url;

		public downloadpdf(String path, String Url) {
			this.path=path;
			this.Url = Url;
		}

		@Override
		public void run() {
			if(Util.downloadPDF(path, Url).equals("1")){
				handler.sendEmptyMessage(1);
			}else{
				handler.sendEmptyMessage(2);//下载失败
			}
		}

	}
	
	// 处理PDF下载结果并显示文件
		Handler handler = new Handler() {

			@Override
			@SuppressLint("WrongCall")
			public void handleMessage(android.os.Message msg) {
				// A download that ends after the screen was left has nothing to show.
				if (isFinishing()) {
					return;
				}
				// Handler() with no Looper binds to the thread that builds the activity, so this
				// runs on the main thread and may touch views. Case 1 reads the path field, which
				// by then names the full file.
				switch (msg.what) {
				case 1:
					stoploadingDialog();
					File file = new File(path);
					pdfView.fromFile(file)
							.defaultPage(1)
							.onPageChange(ReportInfo.this)
							.onLoad(ReportInfo.this)
							.onDraw(ReportInfo.this)
							.showMinimap(false)// 设置小地图隐藏显示
							.swipeVertical(false)//设置pdf文件水平显示
							.enableSwipe(true)  // allows to block changing pages using swipe
							.load();
					break;
				case 2:
					stoploadingDialog();
					Util.showTip(ReportInfo.this, "文件下载失败");
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
		
		@Override
		protected void onDestroy() {
			// The download may still run; its dialog goes with the screen.
			stoploadingDialog();
			super.onDestroy();
		}

		@Override
		public void onPageChanged(int page, int pageCount) {
			Toast.makeText(this, "page= "+page+" pageCount= "+pageCount, Toast.LENGTH_SHORT).show();
		}


		@Override
		public void loadComplete(int nbPages) {
			Toast.makeText(this, "加载完成"+nbPages, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
		}

		
	
	 // 控制载入框
		public void startloadingDialog() {
			// Needs loadingDialog already built, as onCreate does just before the call.
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

				}
			});
			loadingDialog.startLoadingAnimation();
			loadingDialog.show();
		}

		public void stoploadingDialog() {
			// loadingDialog exists only once a download has started; a cached file leaves it null.
			if (loadingDialog != null) {
				loadingDialog.stopLoadingAnimation();
				loadingDialog.dismiss();
			}
		}
}
