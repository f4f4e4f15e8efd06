/*
 * Base for the app's fragment activities: each instance registers itself through Util.addActivity
 * on create and leaves Util.actset on destroy, optionally recycling the bitmaps collected in
 * bmpDowns. The pause fields are static and written on stop, so every subclass reads one shared
 * record of the latest stop. It also wires the common back view and forwards activity results to a
 * subclass hook.
 */
package com.framework.baseactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.util.Util;
import com.talroren.medical.R;

import java.util.ArrayList;
import java.util.Timer;

public class BaseActivity extends FragmentActivity {
	/**
	 * Lets anonymous listeners reach the activity, as setback does to finish it.
	 */
	public final BaseActivity mthis=this;
	public int hasMethod=0;
	ImageButton butIndex;
	ImageButton mylineBut;
	ImageButton messageBut;
	ImageButton passageBut;
	ImageButton meBut;
	public String json;
	public final static int INDEX=1;
	public final static int MYLINE=2;
	public final static int PASSAGE=3;
	public final static int MESSAGE=4;
	public final static int ME=5;
	public boolean needLoactioninit=false;
	private boolean needsearch=false;
	private boolean istabAct;
	public String pre_className;
	String stype;
	int currenttab;
	public View toback;
	private View kind_list;
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234; 
	public  static String flag1="12";
	public static RelativeLayout pick_num;
	public static RelativeLayout but_pick_num;
	public static TextView but_pick_num_txt;
	private SearchRecentSuggestions suggestions;

	Timer timer;
	Handler handle;
	HandlerThread localHandlerThread;
	public ArrayList<Bitmap> bmpDowns;
	public double cache_period=4.32E7;

	View buttom;
	String x = "";
	String y = "";
	String z = "";
	boolean isShowMine;
	public boolean isLocationRefresh=false;
	public long refuse_time=0;
	protected void needsearch()
	{
		needsearch=true;
	}
	public boolean isNeedsearch() {
		return needsearch;
	}
	public void setNeedsearch(String type) {
		needsearch=true;
		this.stype=type;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Copies the static flag1 once at creation; later changes to flag1 do not reach x.
		x = flag1;
		Util.addActivity(this);	
	}
	
	public void changebut(int tab)
	{
		istabAct=true;
		isShowMine=true;
		currenttab=tab;
	}
	public void toSearch() {
				
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// isPause is static, so destroying any one activity clears the flag for all of them.
			isPause = false;
			
			if (null != Util.actset && Util.actset.contains(this)) {
				Util.actset.remove(this);
			}
			// Runs only after setNeedclearbmp(true); each bitmap not yet recycled is recycled,
			// then bmpDowns is emptied and set to null, so none of those bitmaps may be drawn
			// afterwards.
			if(needclearbmp)
			if (bmpDowns != null && bmpDowns.size() > 0) {
				for (Bitmap bmp : bmpDowns) {
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
				}
				bmpDowns.clear();
				bmpDowns = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
    	
    }
	static long pausetime = 0;
	static boolean isPause = false;
	static boolean isBack = false;
	protected void needLoactioninit()
	{
		needLoactioninit=true;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// pausetime holds the wall-clock milliseconds of the most recent onStop among all
		// instances.
		isPause = true;
		pausetime = System.currentTimeMillis();
		
	}

	public void reloadandInti() {

	}
	public double getCache_period() {
		return cache_period;
	}
	public void setCache_period(double cache_period) {
		this.cache_period = cache_period;
	}
	 public boolean isNeedclearbmp() {
		return needclearbmp;
	 }
	public void setNeedclearbmp(boolean needclearbmp) {
		this.needclearbmp = needclearbmp;
	}
	private boolean needclearbmp=false;
	/*
	 * 公共头部功能
	 */
	protected TextView txt_location;
	public void setback()
	{
		// Precondition: the content view must contain R.id.back, or findViewById returns null and
		// setOnClickListener throws.
		toback=findViewById(R.id.back);
		toback.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				mthis.finish();
			}
		});
	}
	public void setback(int flag)
	{
		// Same view lookup as setback(), but the back view is hidden instead of being wired to
		// close the activity.
		toback=findViewById(R.id.back);
		toback.setVisibility(View.GONE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The subclass hook sees the result before FragmentActivity's own handling runs.
		onActivityResultDD(requestCode,resultCode,data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	protected void onActivityResultDD(int requestCode, int resultCode, Intent data) {
		
		
	}
}
