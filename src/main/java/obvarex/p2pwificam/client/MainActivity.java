/*
 * Hosts the app's bottom tab bar and swaps each tab's screen into one container through the
 * ActivityGroup's LocalActivityManager. Touches on the six tab layouts go to onTouch, which
 * highlights the touched tab, resets the tab recorded in tabPosition, stores the new position and
 * calls ShowScreen. The back key must be pressed twice within about three seconds to send the task
 * to the background, while the menu key asks before finishing. A "back" broadcast also sends the
 * task to the background. onDestroy tears down the shared camera list, the camera API, the
 * callback service and the database helper.
 */
package obvarex.p2pwificam.client;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.utils.DataBaseHelper;
import obvarex.p2pipcam.utils.LanguageUtil;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import java.util.Date;

/**
 * 主页面
 */
public class MainActivity extends ActivityGroup implements View.OnTouchListener {

    /**
     * Icons of the five tabs that swap image on selection; the "more" layout has no icon or text
     * field.
     */
    private ImageView imageView_vidicon, imageView_alarm, imageView_pic,
            imageView_vido, imageView_about;
    private LinearLayout layoutVidicon, layoutAlarm, layoutPic, layoutVid,
            layoutMore, layoutAbout,
            container;
    private TextView textView_vidicon, textView_alarm, textView_pic,
            textView_vido, textView_about;
    /**
     * 1-based index of the highlighted tab (1 camera list, 2 alarm, 3 picture, 4 video, 5 about).
     * onTouch reads it to know which tab to reset, so it must always name the tab that is drawn as
     * selected. It starts at 1 because onCreate shows IpcamClientActivity and findView draws that
     * tab as selected.
     */
    private int tabPosition = 1;

    /**
     * Back-key state: 0 means no pending press, 1 means a first press was recorded in timeOne.
     */
    private int timeTag = 0;
    /**
     * Whole seconds since the epoch of the first back press, truncated to int.
     */
    private int timeOne = 0;
    private int timeTwo = 0;

    /**
     * Obtained in onCreate and closed in onDestroy.
     */
    private DataBaseHelper baseHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        // Views must be looked up before setListener and ShowScreen, which use the layouts and the
        // container.
        findView();
        baseHelper = DataBaseHelper.getInstance(this);
        setListener();
        // Shows the first tab at start, matching the initial tabPosition of 1.
        ShowScreen(IpcamClientActivity.class);
        // Any broadcast with action "back" moves the task to the background; the receiver is
        // unregistered in onDestroy.
        receiver = new MyBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("back");
        registerReceiver(receiver, filter);

    }

    /**
     * One listener serves all six layouts; onTouch tells them apart by view id.
     */
    private void setListener() {
        layoutVidicon.setOnTouchListener(this);
        layoutAlarm.setOnTouchListener(this);
        layoutPic.setOnTouchListener(this);
        layoutVid.setOnTouchListener(this);
        layoutMore.setOnTouchListener(this);
        layoutAbout.setOnTouchListener(this);
    }

    /**
     * 找到相应控件
     */
    private void findView() {
        layoutVidicon = (LinearLayout) findViewById(R.id.main_layout_vidicon);
        layoutAlarm = (LinearLayout) findViewById(R.id.main_layout_alarm);
        layoutPic = (LinearLayout) findViewById(R.id.main_layout_pic);
        layoutVid = (LinearLayout) findViewById(R.id.main_layout_vid);
        layoutMore = (LinearLayout) findViewById(R.id.main_layout_more);
        layoutAbout = (LinearLayout) findViewById(R.id.main_layout_about);

        // Child screens are placed into this layout by ShowScreen.
        container = (LinearLayout) findViewById(R.id.container);

        imageView_about = (ImageView) findViewById(R.id.main_img_about);
        imageView_alarm = (ImageView) findViewById(R.id.main_img_alarm);
        imageView_pic = (ImageView) findViewById(R.id.main_img_picture);
        imageView_vido = (ImageView) findViewById(R.id.main_img_vid);
        imageView_vidicon = (ImageView) findViewById(R.id.main_img_vidicon);


        textView_about = (TextView) findViewById(R.id.main_tv_about);
        textView_alarm = (TextView) findViewById(R.id.main_tv_alarm);
        textView_pic = (TextView) findViewById(R.id.main_tv_picture);
        textView_vido = (TextView) findViewById(R.id.main_tv_vid);
        textView_vidicon = (TextView) findViewById(R.id.main_tv_vidicon);

        // Initial selected look of the camera tab, matching tabPosition 1; its background is not
        // set here, only on touch.
        imageView_vidicon.setImageResource(R.drawable.vidicon_bottom_no);
        textView_vidicon.setTextColor(0xff3cc09f);

        // Shrinks the about label to 10sp when LanguageUtil reports French.
        if (LanguageUtil.isFr(this)) {
            textView_about.setTextSize(10);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Acts only on ACTION_DOWN, so a tab switches as soon as it is pressed rather than on
        // release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.main_layout_vidicon:
                    // Each case gives the pressed tab an opaque dark background, the pressed icon
                    // and the accent text colour, then the inner switch resets the previous tab to
                    // a background with zero alpha (transparent), its normal icon and grey text.
                    layoutVidicon.setBackgroundColor(0xff111111);
                    imageView_vidicon.setImageResource(R.drawable.vidicon_bottom_no);
                    textView_vidicon.setTextColor(0xff3cc09f);
                    // The inner switch has no case for the pressed tab itself, so pressing the
                    // current tab again resets nothing and just reloads its screen.
                    switch (tabPosition) {
                        case 2:
                            layoutAlarm.setBackgroundColor(0x00111111);
                            imageView_alarm.setImageResource(R.drawable.main_alarm);
                            textView_alarm.setTextColor(0xffc0c0c0);
                            break;
                        case 3:
                            layoutPic.setBackgroundColor(0x00111111);
                            imageView_pic.setImageResource(R.drawable.main_picture);
                            textView_pic.setTextColor(0xffc0c0c0);
                            break;
                        case 4:
                            layoutVid.setBackgroundColor(0x00111111);
                            imageView_vido.setImageResource(R.drawable.main_video);
                            textView_vido.setTextColor(0xffc0c0c0);
                            break;
                        case 5:
                            layoutAbout.setBackgroundColor(0x00111111);
                            imageView_about.setImageResource(R.drawable.about);
                            textView_about.setTextColor(0xffc0c0c0);
                            break;
                    }
                    // Assigned only after the inner switch, which still needs the old value; for
                    // example going from alarm (2) to camera resets the alarm tab and then stores
                    // 1.
                    tabPosition = 1;
                    ShowScreen(IpcamClientActivity.class);
                    break;
                case R.id.main_layout_alarm:
                    layoutAlarm.setBackgroundColor(0xff111111);
                    imageView_alarm.setImageResource(R.drawable.main_alarm_no);
                    textView_alarm.setTextColor(0xff3cc09f);
                    switch (tabPosition) {
                        case 1:
                            layoutVidicon.setBackgroundColor(0x00111111);
                            imageView_vidicon.setImageResource(R.drawable.vidicon_bottom);
                            textView_vidicon.setTextColor(0xffc0c0c0);
                            break;
                        case 3:
                            layoutPic.setBackgroundColor(0x00111111);
                            imageView_pic.setImageResource(R.drawable.main_picture);
                            textView_pic.setTextColor(0xffc0c0c0);
                            break;
                        case 4:
                            layoutVid.setBackgroundColor(0x00111111);
                            imageView_vido.setImageResource(R.drawable.main_video);
                            textView_vido.setTextColor(0xffc0c0c0);
                            break;
                        case 5:
                            layoutAbout.setBackgroundColor(0x00111111);
                            imageView_about.setImageResource(R.drawable.about);
                            textView_about.setTextColor(0xffc0c0c0);
                            break;
                    }
                    tabPosition = 2;
                    ShowScreen(AlarmActivity.class);
                    break;
                case R.id.main_layout_pic:
                    layoutPic.setBackgroundColor(0xff111111);
                    imageView_pic.setImageResource(R.drawable.pict_press);
                    textView_pic.setTextColor(0xff3cc09f);
                    switch (tabPosition) {
                        case 1:
                            layoutVidicon.setBackgroundColor(0x00111111);
                            imageView_vidicon.setImageResource(R.drawable.vidicon_bottom);
                            textView_vidicon.setTextColor(0xffc0c0c0);
                            break;
                        case 2:
                            layoutAlarm.setBackgroundColor(0x00111111);
                            imageView_alarm.setImageResource(R.drawable.main_alarm);
                            textView_alarm.setTextColor(0xffc0c0c0);
                            break;
                        case 4:
                            layoutVid.setBackgroundColor(0x00111111);
                            imageView_vido.setImageResource(R.drawable.main_video);
                            textView_vido.setTextColor(0xffc0c0c0);
                            break;
                        case 5:
                            layoutAbout.setBackgroundColor(0x00111111);
                            imageView_about.setImageResource(R.drawable.about);
                            textView_about.setTextColor(0xffc0c0c0);
                            break;
                    }
                    tabPosition = 3;
                    ShowScreen(PictureActivity.class);

                    break;
                case R.id.main_layout_vid:
                    layoutVid.setBackgroundColor(0xff111111);
                    imageView_vido.setImageResource(R.drawable.vedio_press);
                    textView_vido.setTextColor(0xff3cc09f);
                    switch (tabPosition) {
                        case 1:
                            layoutVidicon.setBackgroundColor(0x00111111);
                            imageView_vidicon.setImageResource(R.drawable.vidicon_bottom);
                            textView_vidicon.setTextColor(0xffc0c0c0);
                            break;
                        case 2:
                            layoutAlarm.setBackgroundColor(0x00111111);
                            imageView_alarm.setImageResource(R.drawable.main_alarm);
                            textView_alarm.setTextColor(0xffc0c0c0);
                            break;
                        case 3:
                            layoutPic.setBackgroundColor(0x00111111);
                            imageView_pic.setImageResource(R.drawable.main_picture);
                            textView_pic.setTextColor(0xffc0c0c0);
                            break;
                        case 5:
                            layoutAbout.setBackgroundColor(0x00111111);
                            imageView_about.setImageResource(R.drawable.about);
                            textView_about.setTextColor(0xffc0c0c0);
                            break;
                    }
                    tabPosition = 4;
                    ShowScreen(VideoActivity.class);
                    break;
                // The "more" layout highlights its own background and clears the other five
                // backgrounds, but leaves icons, text colours and tabPosition as they were and
                // shows no screen.
                case R.id.main_layout_more:
                    layoutMore.setBackgroundColor(0xff111111);
                    layoutVid.setBackgroundColor(0x00111111);
                    layoutVidicon.setBackgroundColor(0x00111111);
                    layoutAlarm.setBackgroundColor(0x00111111);
                    layoutPic.setBackgroundColor(0x00111111);
                    layoutAbout.setBackgroundColor(0x00111111);
                    break;
                case R.id.main_layout_about:
                    layoutAbout.setBackgroundColor(0xff111111);
                    imageView_about.setImageResource(R.drawable.about_press);
                    textView_about.setTextColor(0xff3cc09f);
                    switch (tabPosition) {
                        case 1:
                            layoutVidicon.setBackgroundColor(0x00111111);
                            imageView_vidicon.setImageResource(R.drawable.vidicon_bottom);
                            textView_vidicon.setTextColor(0xffc0c0c0);
                            break;
                        case 2:
                            layoutAlarm.setBackgroundColor(0x00111111);
                            imageView_alarm.setImageResource(R.drawable.main_alarm);
                            textView_alarm.setTextColor(0xffc0c0c0);
                            break;
                        case 3:
                            layoutPic.setBackgroundColor(0x00111111);
                            imageView_pic.setImageResource(R.drawable.main_picture);
                            textView_pic.setTextColor(0xffc0c0c0);
                            break;
                        case 4:
                            layoutVid.setBackgroundColor(0x00111111);
                            imageView_vido.setImageResource(R.drawable.main_video);
                            textView_vido.setTextColor(0xffc0c0c0);
                            break;
                    }
                    tabPosition = 5;
                    ShowScreen(MoreInformationActivity.class);
                    break;
            }
        }
        // Returning false leaves the touch unconsumed, so the views still get their normal touch
        // handling.
        return false;
    }

    // 管理退出功能
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The static flag is set before the exit dialog is shown.
            AllVideoCheckActivity.isback = true;
            showSureDialog();
            flag = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at second 1000 sets timeOne to 1000 and shows the toast; a press at
            // 1003 gives 3, which is within the limit, so the task goes to the background and the
            // state resets. A press at 1005 instead starts a new window with timeOne 1005 and
            // another toast. Truncating to whole seconds lets the real gap be just under four
            // seconds.
            Date date = new Date();
            if (timeTag == 0) {
                timeOne = (int) (date.getTime() / 1000); // 返回秒数
                timeTag = 1;
                Toast.makeText(this, R.string.main_show_back, Toast.LENGTH_SHORT).show();

            } else if (timeTag == 1) {
                timeTwo = (int) (date.getTime() / 1000);
                if ((timeTwo - timeOne) <= 3) {
                    // Only moves the task behind others; the activity is not finished and
                    // onDestroy does not run here.
                    moveTaskToBack(true);
                    timeTag = 0;
                } else {
                    timeOne = timeTwo;
                    timeTag = 1;
                    Toast.makeText(this, R.string.main_show_back, Toast.LENGTH_SHORT).show();
                }

            }
            // The back key is always consumed, so the default back handling, which would finish
            // the activity, never runs.
            flag = true;
        } else {
            // Other keys get the default handling and its result.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;

    }

    private void showSureDialog() {
        AlertDialog.Builder alerBuilder = null;
        // The builder constructor taking a theme exists only from API 11 (Honeycomb), so older
        // systems use the plain constructor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            alerBuilder = new AlertDialog.Builder(this);
        } else {
            alerBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
        }
        alerBuilder.setIcon(R.drawable.app);
        alerBuilder.setTitle(this.getResources().getString(R.string.app_name)
                + getResources().getString(R.string.exit));
        alerBuilder.setPositiveButton(R.string.str_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Finishing runs onDestroy, which does the full teardown.
                        MainActivity.this.finish();
                    }
                });
        // A null listener means Cancel only dismisses the dialog.
        alerBuilder.setNegativeButton(R.string.str_cancel, null);
        alerBuilder.show();
    }

    // 切换显示界面和一些操作
    private void ShowScreen(Class<?> clazz) {

        // Each call starts the target class as a child activity tracked under its simple class
        // name and shows that child's window decor view.
        LocalActivityManager manager = getLocalActivityManager();
        String clazzStr = clazz.getSimpleName();
        Intent intent = new Intent(MainActivity.this, clazz);
        Window window = manager.startActivity(clazzStr, intent);
        View view = window.getDecorView();
        // The previous tab's view is removed first, so the container holds only one screen at a
        // time.
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        // The child view fills the whole container in both directions.
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    protected void onResume() {
        System.out.println("juju,MainActivity] onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("juju,MainActivity] onDestroy");

        // Each non-null camera in the shared static list is disconnected, then the list is cleared
        // so no disconnected object stays in it; this happens before deinitAPI shuts the camera
        // API down.
        for (CamObj objTmp : IpcamClientActivity.ms_arrCamObjs) {
            if(objTmp != null)
                objTmp.disconnectDev();
        }
        IpcamClientActivity.ms_arrCamObjs.clear();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
        CamObj.deinitAPI();
        Intent intent = new Intent();
        // The intent names CallbackService so stopService can stop it.
        intent.setClass(this, CallbackService.class);
        baseHelper.close();
        stopService(intent);
        // Resets the shared static flags.
        CamObj.checkSDStatu = 0;
        AllVideoCheckActivity.isback = true;
    }

    private MyBroadCast receiver;

    /**
     * Only sends the task to the background and ignores the intent's contents; the activity and
     * its cameras stay alive.
     */
    private class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            moveTaskToBack(true);
        }

    }

}
