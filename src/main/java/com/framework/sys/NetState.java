/*
 * Broadcast receiver that shows the activity's connect layout whenever Util.CheckNetwork reports
 * no network and hides it otherwise. The layout is looked up once in the constructor, so the
 * activity's content view must already be set by then.
 */
package com.framework.sys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.framework.util.Util;
import com.talroren.medical.R;

public class NetState extends BroadcastReceiver{
	RelativeLayout relative;
	public NetState(Activity mthis){
		relative = (RelativeLayout)mthis.findViewById(com.talroren.medical.R.id.connect);
		
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if(!Util.CheckNetwork(context))
		{
			relative.setVisibility(View.VISIBLE);
		}
		else
		{
			relative.setVisibility(View.GONE);
		}
	}

}
