/*
 * Lets the user browse the device's folders from the root and pick a PDF file. Only folders and
 * names ending in ".pdf" are listed; tapping a folder opens it, and tapping a file returns its
 * path under "path" with result code 10. The folder shown lives in the path label, which is saved
 * with the instance state and opened again when the screen is recreated.
 */
package com.talroren.medical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.baseactivity.BaseActivity;
import com.framework.util.BrowserAdapter;
import com.framework.util.Util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择上传文件
 */
public class ChooseDocument extends BaseActivity
{

	private List list;
	private ListView listview;
	private TextView tv;
	private BrowserAdapter adapter;
	
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
		{
			// Files come from the adapter itself, so position i maps straight to the listed entry.
			BrowserAdapter ba = (BrowserAdapter) adapterView.getAdapter();
			File file = ba.getItem(i);
			if (file.isDirectory()) {
				setCurrentDir(file);
			} else {
				showDocument(file);
			}
			
			
		}
	};

	/**
	 * 过滤文件
	 */
	protected FileFilter filter = new FileFilter()
	{
		public boolean accept(File pathname)
		{
			// The check is case-sensitive: "a.pdf" is listed but "a.PDF" is not, unless it is a
			// folder.
			if(pathname.getName().endsWith(".pdf")) return true;
			return pathname.isDirectory();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_document);
		setback();
		list = new ArrayList();
		initBrowserListView();
		Util.setTitle(mthis, "选择文件", null);
	}

	/**
	 * 初始化ListView
	 */
	private void initBrowserListView()
	{
		listview = (ListView) findViewById(R.id.listview);
		tv = (TextView) findViewById(R.id.tv);
		adapter = new BrowserAdapter(this, filter);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onItemClickListener);

	}

	/**
	 * 选择好文件后回调
	 * @param file
	 */
	private void showDocument(File file)
	{
		// The intent is only handed back through setResult, so the UploadReport class it names is
		// not started here.
		Intent intent = new Intent(ChooseDocument.this,UploadReport.class);
		intent.putExtra("path", file.toString());
		setResult(10, intent);
		finish();
		
	}

	private void setCurrentDir(File newDir)
	{
		adapter.setCurrentDirectory(newDir);
		// The label doubles as the saved state, since onSaveInstanceState stores its text.
		tv.setText(newDir.getAbsolutePath());
		
	}
	
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// The root opens first; a saved folder, when present, then replaces it.
		File dir = new File("/");
		if (dir.exists()) {
			setCurrentDir(dir);
		}
		if (savedInstanceState != null) {
			String filePath = savedInstanceState.getString("currentDirectory");
			if(filePath!=null){
				dir = new File(filePath);
				setCurrentDir(dir);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The folder shown, which onPostCreate opens again when the screen is recreated.
		outState.putString("currentDirectory", tv.getText().toString());
	}

}
