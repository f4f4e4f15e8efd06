package com.framework.sys;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talroren.medical.R;

public class ShowNotification {

	private Context mContext;
    private NotificationManager mNM;

	public ShowNotification(Context c)
	{
		mNM = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
		mContext = c;
	}
	
	
    /**     
     * 提示消息
     * @param it 包含的intent
     * @param titleStr 单条通知的标题
     * @param contextStr 单条通知的内容
     * @param mid 消息ID
     * @param notificationStr 于状态栏提示的title
     */
    public void messageNotification(Intent it ,String titleStr ,String contextStr,int mid ,String notificationStr)
    {
    	// The message ID as request code keeps one PendingIntent per notification, and
    	// FLAG_UPDATE_CURRENT gives it the extras of the latest intent.
    	PendingIntent contentIntent = PendingIntent.getActivity(mContext, mid,
                it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    
        Notification notification = new Notification(R.drawable.goicon, notificationStr,
        		System.currentTimeMillis());
    
        notification.setLatestEventInfo(mContext, titleStr, contextStr, contentIntent);

        notification.contentIntent = contentIntent;
        
        // Posting again with the same mid replaces the earlier notification instead of adding a
        // second one.
        this.mNM.notify(mid, notification);
 
    }
    
    /**
     * 删除
     * @param mid 消息ID
     */
    public void deleteNotification(int mid){
    	this.mNM.cancel(mid);
    }
}
