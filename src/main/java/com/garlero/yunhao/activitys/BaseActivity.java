/*
 * Base for the app's screens: onCreate places the subclass layout in a shared frame with a hidden
 * title bar, registers the subclass as a data-event listener, then lets it build its views. Events
 * arrive through notifyEvent, which posts handleDataEvent to mEventHandler so it runs on the main
 * thread. onDestroy unregisters and drops pending posts so no queued event runs after teardown.
 * Each resume forces portrait, brings the app to the foreground and registers the activity with
 * CCApplication, and the back key sends resident pages to the background while finishing others.
 */
package com.garlero.yunhao.activitys;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.CCApplication;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.observer.DataEventListener;
import com.garlero.yunhao.view.CustomDialog;

public abstract class BaseActivity extends Activity implements DataEventListener {
    /**
     * Starts hidden in initLayout; setTitleText shows it only for a non-empty title.
     */
    private View mTitleLayout;

    private TextView mTitle;

    private ImageView mBtnLeft;

    private ImageView mBtnRight;

    private LinearLayout mActiivtyLayout;

    /**
     * Created with the activity on the main thread, so runnables posted by notifyEvent from any
     * thread run there.
     */
    private Handler mEventHandler = new Handler();

    /**
     * Holds at most one dialog; showProgressDialog closes the old one before storing a new one.
     */
    private CustomDialog mProgressDialog;

    public static final int VIEW_NULL = 0; // 没有子布局

    /**
     * check2Quit compares getClass().getName() with these names, so a subclass of one of these
     * pages does not match and is finished on back.
     */
    private static String[] mResidentActivity = {
            // 按返回键时转入后台的常驻页面
            ContactActivity.class.getName(),
            MessageActivity.class.getName(),
            PhoneActivity.class.getName(),
            MoreActivity.class.getName(),
            ActiveActivity.class.getName(),
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // The content layout must be inflated before initView looks up its views. Listeners are
        // registered before initView, so replies to requests it sends are not lost; notifyEvent
        // posts them, so handleDataEvent still runs after the views exist.
        initLayout();
        registerListener();
        initView();
    }

    private void initLayout() {
        mTitleLayout = findViewById(R.id.activity_base_title);
        mTitle = (TextView) mTitleLayout.findViewById(R.id.tv_title_name);
        mBtnLeft = (ImageView) mTitleLayout.findViewById(R.id.btn_title_left);
        mBtnRight = (ImageView) mTitleLayout.findViewById(R.id.btn_title_right);
        mTitleLayout.setVisibility(View.GONE);
        mBtnLeft.setVisibility(View.GONE);
        mBtnRight.setVisibility(View.GONE);
        mActiivtyLayout = (LinearLayout) findViewById(R.id.activity_container);

        // A subclass returning VIEW_NULL gets an empty container; otherwise its layout is inflated
        // without a parent and added at full width and height.
        if (getContentView() != VIEW_NULL) {
            mActiivtyLayout.addView(
                    LayoutInflater.from(getBaseContext()).inflate(getContentView(), null),
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }
    }

    protected abstract int getContentView(); // in case sub layout is not needed.

    protected abstract void initView();

    /**
     * A null or empty title hides the whole title bar, not just the text.
     */
    public void setTitleText(String title) {
        if (TextUtils.isEmpty(title)) {
            mTitleLayout.setVisibility(View.GONE);
        } else {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
    }

    /**
     * Icon 0 hides the button; any other value is used as a drawable resource id.
     */
    public void setTitleBtnLeft(int icon) {
        if (icon == 0) {
            mBtnLeft.setVisibility(View.GONE);
        } else {
            mBtnLeft.setVisibility(View.VISIBLE);
            mBtnLeft.setImageResource(icon);
        }
    }

    public void setTitleBtnRight(int icon) {
        if (icon == 0) {
            mBtnRight.setVisibility(View.GONE);
        } else {
            mBtnRight.setVisibility(View.VISIBLE);
            mBtnRight.setImageResource(icon);
        }
    }

    public abstract void registerListener();

    public abstract void unregisterListener();

    @Override
    public void notifyEvent(final Object sender, final int what, final Object obj) {
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                handleDataEvent(sender, what, obj);
            }
        });
    }

    public abstract void handleDataEvent(Object sender, int dataId, Object obj);

    protected Handler getHandler() {
        return mEventHandler;
    }

    // 显示圆形进度对话框
    protected void showProgressDialog(String title, String message, boolean isCancle) {
        // Dismisses any dialog created earlier before replacing the reference.
        closeProgressDialog();
        mProgressDialog = CustomDialog.createProcessDialog(this, title, message, isCancle);
    }

    // 显示圆形进度对话框
    protected void showProgressDialog(String title, String message) {
        showProgressDialog(title, message, false);
    }

    // 更新圆形进度对话框提示信息
    protected void updateProgressMsg(String message) {
        // Does nothing when no dialog is open; otherwise it replaces the text of
        // tv_loading_dialog_content in the current dialog.
        if (mProgressDialog != null) {
            mProgressDialog.setTextView(R.id.tv_loading_dialog_content, message);
        }
    }

    // 关闭圆形进度对话框
    protected void closeProgressDialog() {
        // A dismissal error is caught and printed, and in that case mProgressDialog keeps its
        // reference.
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy() {
    	CCApplication.getApplication().removeActivity(this);
        // Unregistering before clearing the handler means no new event can be posted after the
        // pending ones are dropped.
        unregisterListener();
        mEventHandler.removeCallbacksAndMessages(null);
        closeProgressDialog();
        if (PreferencesConfig.LOG_ENABLE) {
            Log.d(this.getClass().getName(), this.getClass().getName() + "=====onDestroy");
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Back never reaches the default handling; check2Quit decides between the background and
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            check2Quit();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onResume() {
        // Every resume forces portrait, whatever orientation was requested before.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Make the program run in foreground.
        if (CCApplication.getApplication().isBackground() || CCApplication.getApplication()
                .getBackground()) {
            CCApplication.getApplication().moveToForeground(this);
        }
        // Added on each resume and removed in onDestroy, so the application's list covers every
        // activity that has resumed and is not yet destroyed.
        CCApplication.getApplication().addActivity(this);
        super.onResume();
    }

    private void check2Quit() {
        // Resident pages are moved to the background and stay alive; any other page is finished.
        if (PublicUtil.inSet(this.getClass().getName(), mResidentActivity)) {
            CCApplication.getApplication().moveToBackground(this);
        } else {
            finish();
        }
    }
}
