/*
 * Shows the signed-in account's details (id, phone, nickname, expiry and remaining SMS count) and
 * lets the user edit the nickname or open the recharge and free-SMS pages. Stored preferences fill
 * the page first, and fresh data comes back by two routes. A worker thread queries the account and
 * posts the SMS count to handler. Message 140, sent through ThreadLogic, comes back in
 * handleDataEvent, which re-evaluates the expiry. The fields isEnableRecharge and isShowTime, set
 * by initView and handleDataEvent, decide which rows refreshUI shows, and isAgin stops onResume
 * from resending 140 on the first show.
 */
package com.garlero.yunhao.activitys;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.NetworkUtil;
import com.garlero.common.PublicUtil;
import com.garlero.xmpp.XMPPManager;
import com.garlero.yh95013.R;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.http.PanInterfaceController;
import com.garlero.yunhao.observer.ThreadLogic;
import com.garlero.yunhao.utils.Logger;
import com.garlero.yunhao.utils.ThreadPoolUtil;
import com.garlero.yunhao.view.CustomDialog;
import com.garlero.yunhao.xml.AccountInfoRsp;
import com.garlero.yunhao.xml.ResponseAccountInfoResult;

import java.security.NoSuchAlgorithmException;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Set in initView and read by the worker thread in getAccountByUid; BaseActivity.onCreate runs
     * initView before the first onResume starts that thread.
     */
    private PanInterfaceController instance;
    
    public static final String TAG = "AccountInfoActivity";
    
    /**
     * This class's own loading dialog, separate from BaseActivity's progress dialog, so
     * closeProgressDialog there never touches it and onDestroy here hides it itself.
     */
    private CustomDialog dialog;
    
    private TextView tvInfoMobile;
    
    private TextView tvInfoYunhao;
    
    private TextView tvInfoNickname;
    
    private TextView tvExpiredTime;
    
    private TextView tvSettinginfoMessagecont;
    
    private TextView tvSettinginfoMessagecontOne;
    
    /**
     * Written on the main thread by the nickname dialog and read later by the pool thread that
     * sends it over XMPP; a second edit before that thread runs replaces the value sent.
     */
    private String nickName;
    
    private String phone;
    
    /**
     * Trimmed copy of the stored expiry; a blank value or one containing "3000" turns recharging
     * off.
     */
    private String expireTime;
    
    /**
     * Read from "is_show_expire_time" with -1 when absent; only the value 1 shows the expiry row.
     */
    private int isShowTime;
    
    /**
     * False until the first onResume, or set early by initView when offline; while true, each
     * onResume sends message 140 again, and onDestroy resets it.
     */
    private boolean isAgin = false;
    
    /**
     * Recomputed by initView and by handleDataEvent for message 140, then applied by refreshUI to
     * the recharge block.
     */
    private boolean isEnableRecharge = true;
    
    protected static final int GETACCOUNT_SUCCED = 2;
    
    protected static final int GETACCOUNT_FAILED = 3;
    
    /*
     * 查询剩余短信条数
     */
    private Handler handler = new Handler()
    {
        // Runs on the main thread because the Handler is created with the activity there; every
        // result, success or failure, closes the loading dialog opened in initView.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            hidingProgressDialog();
            switch (msg.what)
            {
                case GETACCOUNT_SUCCED:
                    AccountInfoRsp accountInfoRsp = (AccountInfoRsp) msg.obj;
                    // The count is shown only when both the SMS and total counts are present,
                    // though only the SMS count is displayed; otherwise the views keep their
                    // previous text.
                    if (null != accountInfoRsp && null != accountInfoRsp.getSmsAccount()
                            && null != accountInfoRsp.getTotalAccount())
                    {
                        // &nbsp; keeps the spaces around the number, since Html.fromHtml collapses
                        // plain whitespace.
                        String smsText = "剩余&nbsp;" + accountInfoRsp.getSmsAccount()
                                + "&nbsp;<font color='#465260'>条</font>";
                        tvSettinginfoMessagecont.setText(Html.fromHtml(smsText));
                        tvSettinginfoMessagecontOne.setText(Html.fromHtml(smsText));
                        // Saves the count as text under "SmsAccount", so code reading that
                        // preference later sees the latest value.
                        PreferencesConfig.putString("SmsAccount", accountInfoRsp.getSmsAccount());
                    }
                    break;
                case GETACCOUNT_FAILED:
                    // A failure changes nothing beyond closing the dialog, so the last shown count
                    // stays.
                    break;
            }
        }
    };
    
    /**
     * On the first show after a networked start, isAgin is false, so 140 is not resent because
     * initView already sent it; later resumes, or the first one after an offline start, send it
     * again. The account query runs on every resume.
     */
    protected void onResume()
    {
        if (isAgin)
        {
            ThreadLogic.getInstance().sendMessage(140);
        }
        getAccountByUid();
        isAgin = true;
        super.onResume();
    }
    
    @Override
    protected int getContentView()
    {
        return R.layout.activity_setting_info;
    }
    
    @Override
    protected void initView()
    {
        instance = PanInterfaceController.getInstance();
        if (!NetworkUtil.isNetworkAvailable(this))
        {
            // Offline, only the network prompt appears and no loading dialog; isAgin is set so the
            // first onResume sends 140 itself.
            NetworkUtil.networkDialog(this);
            
            isAgin = true;
        }
        else
        {
            // The handler closes this dialog when the query started in onResume posts its result,
            // not when the 140 reply arrives.
            showProgressDialog();
            ThreadLogic.getInstance().sendMessage(140);
        }
        
        phone = PreferencesConfig.getUserPhone();
        expireTime = PreferencesConfig.getExpireTime().trim();
        isShowTime = PreferencesConfig.getInt("is_show_expire_time", -1);
        // Example: an empty expiry or one containing "3000" gives false; any other non-empty
        // string gives true and shows the recharge block.
        if (!TextUtils.isEmpty(expireTime) && !expireTime.contains("3000"))
        {
            isEnableRecharge = true;
        }
        else
        {
            isEnableRecharge = false;
        }
        // refreshUI looks its views up with findViewById itself, so it may run before the TextView
        // fields below are assigned.
        refreshUI();
        
        tvInfoMobile = (TextView) findViewById(R.id.tv_info_mobile);
        tvInfoYunhao = (TextView) findViewById(R.id.tv_info_yunhao);
        tvExpiredTime = (TextView) findViewById(R.id.tv_expired_time);
        tvSettinginfoMessagecont = (TextView) findViewById(R.id.tv_settinginfo_messagecont);
        tvSettinginfoMessagecontOne = (TextView) findViewById(R.id.tv_settinginfo_messagecont_1);
        tvInfoYunhao.setText("95013" + PreferencesConfig.getUserID());
        tvInfoMobile.setText(phone == null ? "" : phone);
        // An empty expiry shows blank text; otherwise PublicUtil.formatData formats it.
        tvExpiredTime.setText(TextUtils.isEmpty(expireTime) ? "" : PublicUtil.formatData(expireTime));
        
        findViewById(R.id.btn_setting_info_back).setOnClickListener(this);
        findViewById(R.id.iv_recharge_name_button).setOnClickListener(this);
        findViewById(R.id.rl_info_nickname).setOnClickListener(this);
        
        findViewById(R.id.btn_getfreesms).setOnClickListener(this);
        tvInfoNickname = (TextView) findViewById(R.id.tv_info_nickname);
        tvInfoNickname.setText(PreferencesConfig.getUserNickname());
    }
    
    // 是否隐藏续费
    public void refreshUI()
    {
        // The SMS count row rl_settinginfo_messagecont is hidden in both branches; only
        // ll_recharge_info follows isEnableRecharge.
        if (isEnableRecharge)
        {
            findViewById(R.id.ll_recharge_info).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_settinginfo_messagecont).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.ll_recharge_info).setVisibility(View.GONE);
            findViewById(R.id.rl_settinginfo_messagecont).setVisibility(View.GONE);
        }
        
        // With 1, the recharge row takes the roundlist_head background with the expiry row and the
        // ll_line divider shown beneath it; any other value, including the default -1, hides both
        // and uses roundlist_single.
        if (isShowTime == 1)
        {
            findViewById(R.id.rl_expired_time).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_recharge_name).setBackgroundResource(R.drawable.roundlist_head);
            findViewById(R.id.ll_line).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.rl_expired_time).setVisibility(View.GONE);
            findViewById(R.id.rl_recharge_name).setBackgroundResource(R.drawable.roundlist_single);
            findViewById(R.id.ll_line).setVisibility(View.GONE);
        }
    }
    
    /**
     * The network request runs on a new thread. Its result reaches the UI through handler: the
     * response with code 0, or GETACCOUNT_FAILED.
     */
    private void getAccountByUid()
    {
        // Each call starts a new Thread, so repeated resumes can run several queries at once; each
        // posts its own message, and the last one delivered sets the text.
        new Thread()
        {
            public void run()
            {
                String uid = PreferencesConfig.getUserID();
                Logger.d(TAG, "uid:" + uid);
                try
                {
                    // With no stored user id nothing is posted, so the handler does not run for
                    // this call.
                    if (uid != null)
                    {
                        String getAccountByUidInterface = instance.getAccountByUidInterface(uid);
                        if (getAccountByUidInterface != null)
                        {
                            
                            try
                            {
                                AccountInfoRsp accountInfoRsp = new ResponseAccountInfoResult(
                                        getAccountByUidInterface).getAccountInfoRsp();
                                // Only code 0 counts as success; any other code, a null response
                                // or a parse exception posts GETACCOUNT_FAILED instead.
                                if (accountInfoRsp.getCode() == 0)
                                {
                                    Message msg = Message.obtain();
                                    msg.obj = accountInfoRsp;
                                    msg.what = GETACCOUNT_SUCCED;
                                    handler.sendMessage(msg);
                                }
                                else
                                {
                                    handler.sendEmptyMessage(GETACCOUNT_FAILED);
                                }
                            }
                            catch (Exception e)
                            {
                                handler.sendEmptyMessage(GETACCOUNT_FAILED);
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            handler.sendEmptyMessage(GETACCOUNT_FAILED);
                        }
                    }
                }
                catch (NoSuchAlgorithmException e)
                {
                    // The request method throws this checked exception; a runtime exception it
                    // throws outside the inner try is not caught and ends the thread with no
                    // message posted.
                    handler.sendEmptyMessage(GETACCOUNT_FAILED);
                    e.printStackTrace();
                }
            };
        }.start();
    }
    
    @Override
    public void handleDataEvent(Object sender, int dataId, Object obj)
    {
        // Only events sent by the ThreadLogic singleton with id 140 are handled; they arrive on
        // the main thread because BaseActivity.notifyEvent posts them.
        if (sender == ThreadLogic.getInstance())
        {
            switch (dataId)
            {
                case 140:
                    // Re-reads the stored expiry and applies the same blank-or-"3000" rule as
                    // initView, then redraws the rows and the expiry text.
                    String expirteTime = PreferencesConfig.getExpireTime();
                    if (!TextUtils.isEmpty(expirteTime) && !expirteTime.contains("3000"))
                    {
                        isEnableRecharge = true;
                    }
                    else
                    {
                        isEnableRecharge = false;
                    }
                    refreshUI();
                    tvExpiredTime.setText(TextUtils.isEmpty(expirteTime) ? "" : PublicUtil.formatData(expirteTime));
                    break;
            }
        }
    }
    
    @Override
    public void registerListener()
    {
        // BaseActivity.onCreate calls this before initView, so the listener is in place before
        // initView sends message 140.
        ThreadLogic.getInstance().addListener(this);
    }
    
    @Override
    public void unregisterListener()
    {
        // Called from BaseActivity.onDestroy, after this class's onDestroy has hidden its dialog.
        ThreadLogic.getInstance().removeListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_setting_info_back:
                finish();
                break;
            case R.id.rl_info_nickname:
                
                // Opens an input dialog prefilled with the stored nickname; its listener receives
                // the EditText itself, which is why the id check and cast below work.
                CustomDialog.createInputDialog(AccountInfoActivity.this,
                        true,
                        getString(R.string.account_name),
                        PreferencesConfig.getUserNickname(),
                        null,
                        10,
                        true,
                        getString(R.string.sure),
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if (v.getId() == R.id.et_warning_dialog_edittext)
                                {
                                    EditText edit = (EditText) v;
                                    nickName = edit.getText().toString();
                                    // The label changes at once, before the XMPP call; on failure
                                    // it keeps the new text while the stored nickname stays the
                                    // old one.
                                    tvInfoNickname.setText(nickName);
                                    
                                    ThreadPoolUtil.execute(new Runnable()
                                    {
                                        
                                        @Override
                                        public void run()
                                        {
                                            // The XMPP call runs on ThreadPoolUtil, off the main
                                            // thread, with null for the other two values; the
                                            // nickname preference is written only when it returns
                                            // true.
                                            if (XMPPManager.getXMPPManager().setNicknameAvatarMood(nickName,
                                                    null,
                                                    null))
                                            {
                                                PreferencesConfig.putString("user_nickname", nickName);
                                                // From this thread, showToast posts the toast to
                                                // the main thread.
                                                PublicUtil.showToast(AccountInfoActivity.this, "编辑成功！",
                                                        Toast.LENGTH_SHORT);
                                            }
                                            else
                                            {
                                                PublicUtil.showToast(AccountInfoActivity.this, "抱歉，编辑失败，请重新提交！",
                                                        Toast.LENGTH_LONG);
                                            }
                                            
                                        }
                                    });
                                    
                                }
                            }
                        }, true, null, null);
                break;
            case R.id.iv_recharge_name_button:
                
                Intent intent = new Intent(this, RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_getfreesms:
                // start MorePageActivity
                Intent intent1 = new Intent(this, MorePageActivity.class);
                intent1.putExtra("SETTING_PAGE", 38);
                startActivity(intent1);
                break;
        }
    }
    
    /**
     * Creates the dialog once and reuses it; being private with no arguments, it does not override
     * BaseActivity's showProgressDialog overloads.
     */
    private void showProgressDialog()
    {
        if (dialog == null)
        {
            dialog = CustomDialog.createProcessDialog(AccountInfoActivity.this, null, "正在获取信息,请稍后...", false, null, null,
                    false, true);
        }
        dialog.show();
    }
    
    private void hidingProgressDialog()
    {
        // Cancels only a showing dialog, so calls from both the handler and onDestroy do no extra
        // work.
        if (dialog != null && dialog.isShowing())
        {
            dialog.cancel();
        }
    }
    
    protected void onDestroy()
    {
        // BaseActivity.onDestroy closes only its own progress dialog, so this one is hidden here
        // before super runs.
        hidingProgressDialog();
        isAgin = false;
        super.onDestroy();
    }
}
