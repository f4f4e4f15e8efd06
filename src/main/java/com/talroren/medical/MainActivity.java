/*
 * Home screen: it shows an endlessly cycling banner gallery that a timer advances every seven
 * seconds, plus three entry points (personal center and two appointment screens) that each open
 * only through Util.isLogin's callback. onCreate registers a connectivity broadcast receiver and
 * triggers a version check, and onDestroy unregisters that receiver and cancels the banner timer.
 * The timer runs off the UI thread, so it posts a message to a Handler that moves the gallery
 * selection on the UI thread.
 */
package com.talroren.medical;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.framework.baseactivity.LBFActivity;
import com.framework.controlls.RoundImageView;
import com.framework.sys.NetState;
import com.framework.util.ILoginCallBack;
import com.framework.util.Util;
import com.talroren.medical.update.Update;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends LBFActivity {

    Gallery gallery;
    /**
     * Banner drawables; the adapter cycles through them by taking the position modulo their count.
     */
    private int[] image = {R.drawable.banner01, R.drawable.banner02, R.drawable.banner03};
    List imageLists;

    private NetState receiver;
    private IntentFilter filter;
    private Timer timer;

    RoundImageView ivv1, ivv2;
    RelativeLayout rlone, rltwo;
    LinearLayout llone;
    ImageView titLeft;
    RelativeLayout titLeft_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        Util.setTitle(mthis, "示例贵宾医疗服务", null);
        // 监听网络连接变化
        receiver = new NetState(mthis);
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy; NetState receives a CONNECTIVITY_ACTION
        // broadcast whenever network connectivity changes.
        registerReceiver(receiver, filter);


        imageLists = new ArrayList();


        Update.checkVersion(mthis);

    }

    @Override
    public void initAllControlls() {
        gallery = (Gallery) findViewById(R.id.gallery);
        ivv1 = (RoundImageView) findViewById(R.id.ivv1);
        ivv2 = (RoundImageView) findViewById(R.id.ivv2);
        ivv1.setBackgroundResource(R.drawable.btn_guibingzhengliao);
        ivv2.setBackgroundResource(R.drawable.btn_guibingtijian);
        rlone = (RelativeLayout) findViewById(R.id.rlone);
        rltwo = (RelativeLayout) findViewById(R.id.rltwo);
        llone = (LinearLayout) findViewById(R.id.llone);

        titLeft = (ImageView) findViewById(R.id.titLeft);
        titLeft_layout = (RelativeLayout) findViewById(R.id.titLeft_layout);
        titLeft_layout.setVisibility(View.VISIBLE);
        titLeft.setBackgroundResource(R.drawable.ic_wode1);
        titLeft_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is passed to Util.isLogin as a callback, so the personal center opens
                // from OnLogin rather than directly; the two appointment tiles below follow the
                // same pattern.
                Util.isLogin(mthis, new ILoginCallBack() {
                    @Override
                    public void OnLogin() {
                        Intent i = new Intent(mthis, PersonalCenterActivity.class);
                        startActivity(i);
                    }
                });
            }
        });

        rlone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.isLogin(mthis, new ILoginCallBack() {
                    @Override
                    public void OnLogin() {
                        Intent i = new Intent(mthis, AppointmentYiActivity.class);
                        startActivity(i);
                    }
                });
            }
        });
        rltwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.isLogin(mthis, new ILoginCallBack() {
                    @Override
                    public void OnLogin() {
                        Intent i = new Intent(mthis, AppointmentTestActivity.class);
                        startActivity(i);
                    }
                });
            }
        });

        gallery.setAdapter(new ImageAdapter(this));
        // 设置Gallery组件的间距
        gallery.setSpacing(0);
        // 设置Gallery组件默认选中的项
        gallery.setSelection(3);

        timer = new Timer();
        // The first tick comes after 7000 ms and then every 7000 ms, until the timer is cancelled
        // in onDestroy.
        timer.schedule(task, 7000, 7000);
    }

    /**
     * Runs on the Timer's background thread, which must not touch views, so it only sends message
     * 2 to the handler.
     */
    private TimerTask task = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    };
    int index;
    /**
     * Created during activity construction on the main thread, so it is bound to the main looper
     * and may update the gallery.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // Advances the current selection by one; because the count is
                    // Integer.MAX_VALUE, position 4 moves to 5, which shows banner 5 % 3 = 2.
                    index = gallery.getSelectedItemPosition();
                    index++;
                    gallery.setSelection(index);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        // Cancelling stops further ticks, so no more messages reach the handler after the activity
        // is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back presses go to Util.isExit first and are then still passed on to the default key
            // handling.
            Util.isExit(mthis);
        }
        return super.onKeyDown(keyCode, event);
    }


    public class ImageAdapter extends BaseAdapter {

        public ImageAdapter(Context context) {

        }

        @Override
        public int getCount() {
            // A practically endless count lets the gallery scroll forward indefinitely, while
            // getView wraps every position onto the three banners.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new ImageView is built for every position; position % 3 picks the banner, so
            // position 7 shows index 1, and FIT_XY, set last, is the scale type in effect.
            ImageView imageView = new ImageView(mthis);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(image[position % image.length]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));

            return imageView;
        }
    }

    class ImageHolder {
        ImageView iv;

    }
}
