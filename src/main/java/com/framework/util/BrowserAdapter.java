/*
 * setCurrentDirectory rebuilds the row list and notifies the list view. getView then labels each
 * File, comparing it with the current folder's parent. Each row is a single TextView.
 */
package com.framework.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows of a folder for the file picker: ".." for the parent folder first, then the sub-folders
 * and the files the filter lets through, folders before files, each by name.
 */
public class BrowserAdapter extends BaseAdapter {
	private Context context;
	private FileFilter filter;
	private File current;
	private List<File> files = new ArrayList<File>();

	public BrowserAdapter(Context context, FileFilter filter) {
		this.context = context;
		this.filter = filter;
	}

	/** Lists dir; an unreadable folder shows only "..". */
	public void setCurrentDirectory(File dir) {
		current = dir;
		files.clear();
		// listFiles gives null for a folder it cannot read, which leaves the list empty.
		File[] listed = dir.listFiles(filter);
		if (listed != null) {
			files.addAll(Arrays.asList(listed));
		}
		// Folders come first, then everything by name ignoring case, so a folder zeta precedes
		// a.pdf, which precedes B.pdf.
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory())
					return a.isDirectory() ? -1 : 1;
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		// The parent is added after sorting so it stays first; a root folder has none and shows no
		// ".." row.
		if (dir.getParentFile() != null) {
			files.add(0, dir.getParentFile());
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public File getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// simple_list_item_1 is a single TextView, which the cast below relies on; a recycled
			// row is reused as it is.
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		File file = files.get(position);
		// Folders get a trailing "/", so the parent row reads "../".
		String name = file.equals(current.getParentFile()) ? ".." : file.getName();
		((TextView) convertView).setText(file.isDirectory() ? name + "/" : name);
		return convertView;
	}
}
