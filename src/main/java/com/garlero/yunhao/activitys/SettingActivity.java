/*
 * Shows and edits the account settings: call method, service opening hours, a website login
 * password, dial sound and vibration, and the IVR alert type. Local choices go straight to
 * PreferencesConfig. Server calls run on worker threads (getOpenTimeThread, SetOpenTimeThread,
 * getNetPassWordThread), which report back to opentimeHandler through message codes; the handler
 * then updates labels and closes the progress dialog on the UI thread. One RequestSettingDialog
 * class serves as both the call-method picker and the opening-hours picker, and a custom time
 * range goes through SettingOpenTimeActivity before it comes back in onActivityResult. The IVR
 * alert type travels through DataLogic instead: registerListener requests it, handleDataEvent
 * shows it, and the list dialog sends a new choice back.
 */
package com.garlero.yunhao.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.NetworkUtil;
import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.adapter.MenuListAdapter;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.http.PanInterfaceController;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.observer.ThreadLogic;
import com.garlero.yunhao.utils.Logger;
import com.garlero.yunhao.view.CustomDialog;
import com.garlero.yunhao.xml.CheckCodeRsp;
import com.garlero.yunhao.xml.OpenTimeRsp;
import com.garlero.yunhao.xml.ResponeCheckCodeResult;
import com.garlero.yunhao.xml.ResponeOpenTimeResult;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Tag for every Logger call in this class, including the calls made from its worker threads.
     */
    private static final String TAG = "SettingActivity";
    private RelativeLayout rl_yunhao_check, rl_setting_keytone, yunhao_dial_vibrate_rl;
    private RelativeLayout rl_yunhaoset_recommend;
    private ImageView mIvrWarn;
    private Button 		btn_yunhaoset_netpwd;
    private TextView	   yunhao_opentime_tv, tv_yunhaoset_callmethod, tv_yunhaoset_ivr_warn;
    private CheckBox dialSoundCB, dialVibrateCB;
    private RelativeLayout yunhao_opentime_iv, rl_yunhaoset_callmethod;
    /**
     * Message codes that the worker threads and the password timer put in msg.what for
     * opentimeHandler, which has one case for each. Together with RESETGETWEBPSDTIMER (47) the
     * values 40 to 47 must stay distinct.
     */
    public static final int GETOPENTIMESUCCED = 43;
    public static final int GETOPENTIMEFAIL = 44;
    public static final int SETOPENTIMESUCCED = 41;
    public static final int SETOPENTIMEFAIL = 40;
    public static final int GETNETPASSWORDSUCCED = 45;
    public static final int GETNETPASSWORDFAIL = 46;
    /**
     * SetOpenTimeThread uses this as the label for the closed-all-day pair (open 2400, close
     * 0000). opentimeHandler compares against it and shows the close_allday string instead of this
     * value.
     */
    public static final String CLOUD_CLOSETIME = "time";
    /**
     * HTTP controller singleton used by all three worker threads. It is assigned in initView
     * before getOpenTimeThread is started there, so no thread should run before initView.
     */
    private PanInterfaceController instance;
    /**
     * Kept as a field so the click listener created inside showIvrTips can dismiss the popup it
     * belongs to.
     */
    private PopupWindow mIvrPopupWindow;
    @Override
    protected int getContentView()
    {
        return R.layout.activity_yunhaoset;
    }

    @Override
    protected void initView()
    {
        instance = PanInterfaceController.getInstance();
        // When offline, the user only sees a dialog; the views are still set up and the
        // opening-hours request below is still started.
        if(!NetworkUtil.isNetworkAvailable(this))
        {
            NetworkUtil.networkDialog(this);
        }
        yunhao_opentime_iv = (RelativeLayout)findViewById(R.id.yunhao_opentime_iv);
        rl_yunhaoset_callmethod = (RelativeLayout)findViewById(R.id.rl_yunhaoset_callmethod);
        btn_yunhaoset_netpwd = (Button)findViewById(R.id.btn_yunhaoset_netpwd);
        dialVibrateCB = (CheckBox) findViewById(R.id.setting_cb_dial_vibrate);
        dialSoundCB = (CheckBox) findViewById(R.id.setting_cb_dial_sound);
        yunhao_dial_vibrate_rl = (RelativeLayout) findViewById(R.id.yunhao_dial_vibrate_rl);
        rl_yunhaoset_recommend = (RelativeLayout)findViewById(R.id.rl_yunhaoset_recommend);
        rl_yunhao_check = (RelativeLayout) findViewById(R.id.rl_yunhao_check);
        rl_setting_keytone = (RelativeLayout) findViewById(R.id.rl_setting_keytone);
        yunhao_opentime_tv = (TextView)findViewById(R.id.yunhao_opentime_tv);
        tv_yunhaoset_ivr_warn = (TextView) findViewById(R.id.tv_yunhaoset_ivr_warn);
        tv_yunhaoset_callmethod = (TextView)findViewById(R.id.tv_yunhaoset_callmethod);
        mIvrWarn = (ImageView) findViewById(R.id.iv_yunhaoset_ivr_warn);
        findViewById(R.id.calllog_activity_back).setOnClickListener(this);
        findViewById(R.id.rl_yunhaoset_ivr_warn).setOnClickListener(this);
        
        // CallType 0 means local calling and 1 means cloud calling, the same values
        // RequestSettingDialog stores. Any other value leaves the label at its layout default.
        int callType = PreferencesConfig.getCallType();
        if (callType == 0)
        {
            tv_yunhaoset_callmethod.setText(getString(R.string.local_call));
        }
        else if (callType == 1)
        {
            tv_yunhaoset_callmethod.setText(getString(R.string.yunhao_calling));
        }
        boolean dialSound = PreferencesConfig.getDialSound();
        boolean dialShock = PreferencesConfig.getDialshock();
        if(dialSound)
        {
            dialSoundCB.setChecked(true);
        }
        else
        {
            dialSoundCB.setChecked(false);
        }
        if(dialShock)
        {
            dialVibrateCB.setChecked(true);
        }
        else
        {
            dialVibrateCB.setChecked(false);
        }
        // Every message opentimeHandler receives calls closeProgressDialog first, so this dialog
        // closes once getOpenTimeThread posts its success or failure.
        showProgressDialog("","正在加载信息，请稍候...", true);
        new getOpenTimeThread().start();
        // Change listeners are attached only after the setChecked calls above, so restoring the
        // saved state does not write it back to PreferencesConfig.
        dialVibrateCB.setOnCheckedChangeListener(this);
        dialSoundCB.setOnCheckedChangeListener(this);
        rl_yunhaoset_callmethod.setOnClickListener(this); 
        yunhao_opentime_iv.setOnClickListener(this);
        btn_yunhaoset_netpwd.setOnClickListener(this);
        rl_yunhao_check.setOnClickListener(this);
        rl_yunhaoset_recommend.setOnClickListener(this);
        yunhao_dial_vibrate_rl.setOnClickListener(this);
        rl_setting_keytone.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.calllog_activity_back:
            {
                finish();
                break;
            }
            case R.id.rl_yunhao_check:
            {
            	// isFastDoubleClick(500) ignores a repeat tap inside that window, so
            	// MorePageActivity is not started twice. The SETTING_PAGE extra is 50 here and 60
            	// for the recommend row.
            	if (!PublicUtil.isFastDoubleClick(500))
                {
                    Intent yunhaoCheckIntent = new Intent(SettingActivity.this, MorePageActivity.class);
                    yunhaoCheckIntent.putExtra("SETTING_PAGE", 50);
                    startActivity(yunhaoCheckIntent);
                }
                break;
            }
            case R.id.rl_yunhaoset_recommend:
            {
            	if (!PublicUtil.isFastDoubleClick(500))
                {
                    Intent recommendCheckIntent = new Intent(SettingActivity.this, MorePageActivity.class);
                    recommendCheckIntent.putExtra("SETTING_PAGE", 60);
                    startActivity(recommendCheckIntent);
                }
                break;
            }
            case R.id.rl_yunhaoset_callmethod:
            {
                // break leaves the switch without creating the picker when there is no network.
                if(!NetworkUtil.isNetworkAvailable(this)){
                    NetworkUtil.networkDialog(this);
                    break;
                }
                // The new dialog is stored in openTimeDialog so that its own onClick can cancel
                // it.
                openTimeDialog = new RequestSettingDialog(this, R.style.dialog, DialogType.SetCallMethodDlg);
                openTimeDialog.show();                
                break;
            }
            case R.id.yunhao_opentime_iv:
            {
                if(!NetworkUtil.isNetworkAvailable(this))
                {
                    NetworkUtil.networkDialog(this);
                }
                else
                {
                    openTimeDialog = new RequestSettingDialog(this, R.style.dialog, DialogType.SetOpenTimeDlg);
                    // Hands the dialog the range currently shown, in HH:mm form as stored by
                    // opentimeHandler or onActivityResult, so the custom-time screen can start
                    // from it. Both values are empty strings until a range has been parsed.
                    openTimeDialog.setOpenCloseTime(openTime,closeTime);
                    openTimeDialog.show();
                }
                
                break;
            }
            case R.id.btn_yunhaoset_netpwd:
            {
                if(!NetworkUtil.isNetworkAvailable(this)){
                    NetworkUtil.networkDialog(this);
                    break;
                }
                // isEnableGetWebPsd limits how often a password can be requested: it stays false
                // after a request until RESETGETWEBPSDTIMER arrives, and taps in between only show
                // a toast.
                if(isEnableGetWebPsd)
                {
	                showProgressDialog("","正在加载信息，请稍候...", true);
	                new getNetPassWordThread().start();
	                isEnableGetWebPsd = false;
	                if(taskGetWebPsdRemainTimer == null)
	                {
	                    // The first tick comes 30 seconds after the request. opentimeHandler
	                    // cancels the timer and sets it to null on that tick, so the 2-second
	                    // period plays no part and the next allowed request builds a fresh timer.
	                    taskGetWebPsdRemainTimer = new Timer();
	                    taskGetWebPsdRemainTimer.schedule(new TimerTask()
	                    {
	                        @Override
	                        public void run()
	                        {
	                            // A TimerTask runs on the Timer's own thread, so the reset is
	                            // posted to the handler, and the flag and timer are only changed
	                            // on the UI thread.
	                            Message msg = Message.obtain();
	                            msg.what = RESETGETWEBPSDTIMER;
	                            opentimeHandler.sendMessage(msg);
	                        }
	                    }, 30*1000, 2000);
	                }
                }
                else
                {
                    PublicUtil.showToast(getApplicationContext(), R.string.disabled_netpsd_info, 0);
                }
                break;
            }
            case R.id.yunhao_dial_vibrate_rl:
            {
            	// Changing the checkbox state fires onCheckedChanged, which saves the new value,
            	// so the whole row behaves like the checkbox.
            	dialVibrateCB.setChecked(dialVibrateCB.isChecked() ? false : true);
            	break;
            }
            case R.id.rl_setting_keytone:
            {
            	dialSoundCB.setChecked(dialSoundCB.isChecked() ? false : true);
            	break;
            }
            case R.id.rl_yunhaoset_ivr_warn:
            {
                setIvrWarnDialog();
                break;
            }
            default:
                break;
        }
    }
    
    private void setIvrWarnDialog()
    {
        // Items are added in the order of their constants 0 to 3, so the list position that
        // mIvrWarnListClickListener receives lines up with LIST_ITEM_IVR_*. The current
        // ivrWarnType is passed to the adapter.
        MenuListAdapter adapter = new MenuListAdapter(SettingActivity.this, ivrWarnType);
        adapter.addItem(LIST_ITEM_IVR_SMS_WARN, R.string.ivr_warn_sms);
        adapter.addItem(LIST_ITEM_IVR_VOICE_WAIN, R.string.ivr_warn_voice);
        adapter.addItem(LIST_ITEM_IVR_VOICE_TO_SMS, R.string.ivr_warn_voice_to_sms);
        adapter.addItem(LIST_ITEM_IVR_NOPROMPT, R.string.ivr_warn_Noprompt);
        CustomDialog dialog = CustomDialog.createListMenuDialog(SettingActivity.this, getString(R.string.set_ivr_warn),
                        adapter, mIvrWarnListClickListener, true);
        dialog.setTextView(R.id.tv_listview_dialog_footer, getString(R.string.vir_alert), true, 11);
    }
    
    /**
     * The picker created most recently. Its click handler cancels whatever this field points to,
     * which is that same picker, because each open replaces the field.
     */
    private RequestSettingDialog openTimeDialog;
    /**
     * Picker dialog on the opentime layout, used in two modes chosen by DialogType. In
     * SetOpenTimeDlg each row is either a preset range sent through SetOpenTimeThread or the
     * custom-range screen. In SetCallMethodDlg the rows are relabelled so opentime_allday means
     * local calling and opentime_day means cloud calling, and the choice is saved straight to
     * PreferencesConfig.
     */
    private class RequestSettingDialog extends Dialog implements android.view.View.OnClickListener
    {
        private Context context;
        private TextView opentime_allday, opentime_day, opentime_night, opentime_cunstom;
        private TextView opentiem_title, closetime_allday;
        /**
         * These hide the activity's fields of the same names. setOpenCloseTime fills them with the
         * displayed HH:mm range, and a preset click overwrites them with HHmm strings.
         */
        public String openTime = null, closeTime = null;
        private DialogType dialogType;
        
        public RequestSettingDialog(Context context, int theme, DialogType dialogtype)
        {
            super(context, theme);
            this.context = context;
            dialogType = dialogtype;
        }
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.opentime);
            initView();
        }
        private void initView()
        {
            opentime_night = (TextView) findViewById(R.id.opentime_night);
            opentime_allday = (TextView) findViewById(R.id.opentime_allday);
            opentime_day =  (TextView) findViewById(R.id.opentime_day);
            opentime_cunstom = (TextView) findViewById(R.id.opentime_cunstom);
            opentiem_title=(TextView) findViewById(R.id.opentiem_title);
            closetime_allday=(TextView) findViewById(R.id.closetime_allday);
            // SetOpenTimeDlg keeps the layout's own labels. SetCallMethodDlg hides three rows and
            // leaves two choices.
            switch (dialogType)
            {
                case SetCallMethodDlg:
                {
                    opentiem_title.setText(getString(R.string.opentime_callmethod_title));
                    opentime_allday.setText(getString(R.string.local_call));
                    opentime_day.setText(getString(R.string.yunhao_call));
                    opentime_night.setVisibility(View.GONE);
                    opentime_cunstom.setVisibility(View.GONE);
                    closetime_allday.setVisibility(View.GONE);
                    break;
                }
                case SetOpenTimeDlg:
                {
                    break;
                }
                default:
                    break;
            }
            opentime_allday.setOnClickListener(this);
            closetime_allday.setOnClickListener(this);
            opentime_night.setOnClickListener(this);
            opentime_day.setOnClickListener(this);
            opentime_cunstom.setOnClickListener(this);
        }        
        public void setOpenCloseTime(String start, String end)
        {
            openTime = start;
            closeTime = end;
        }
        @Override
        public void onClick(View v)
        {
            // Closes the picker before acting on the chosen row, whichever row it is.
            if(openTimeDialog != null){
                openTimeDialog.cancel();
            }
            switch (dialogType)
            {
                case SetOpenTimeDlg:
                {
                    // In open-time mode this progress dialog is closed by opentimeHandler after
                    // the server replies, or by onActivityResult when the custom-time screen
                    // returns.
                    showProgressDialog("","正在加载信息，请稍候...", true);
                    break;
                }
                case SetCallMethodDlg:
                default:
                    break;
            }
            switch (v.getId())
            {
                case R.id.opentime_allday://localcall
                    switch (dialogType)
                    {
                        case SetOpenTimeDlg:
                        {
                            // Presets are four-digit HHmm strings. SetOpenTimeThread builds its
                            // label by matching these exact pairs, so a changed preset also needs
                            // a matching branch there.
                            openTime = "0000";
                            closeTime = "2400";
                            new SetOpenTimeThread(openTime,closeTime).start();
                            break;
                        }
                        case SetCallMethodDlg:
                        {
                            tv_yunhaoset_callmethod.setText(getString(R.string.local_call));
                            PreferencesConfig.putInt("CallType", 0);
                            // A false callMethodPrompt pairs with the fixed CallType. Only the
                            // opentime_night branch sets it to true.
                            PreferencesConfig.putBoolean("callMethodPrompt", false);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case R.id.closetime_allday:
                    switch (dialogType)
                    {
                        case SetOpenTimeDlg:
                            // The reversed pair, open 2400 and close 0000, is how closed-all-day
                            // is encoded, both here and when opentimeHandler reads the server's
                            // values.
                            openTime = "2400";
                            closeTime = "0000";
                            new SetOpenTimeThread(openTime,closeTime).start();
                            break;
                        case SetCallMethodDlg:
                            break;
                        default:
                            break;
                    }
                	break;
                case R.id.opentime_day://yunhaocall
                    switch (dialogType)
                    {
                        case SetOpenTimeDlg:
                            openTime = "0900";
                            closeTime = "1800";
                            new SetOpenTimeThread(openTime,closeTime).start();
                            break;
                        case SetCallMethodDlg:
                            tv_yunhaoset_callmethod.setText(getString(R.string.yunhao_call));
                            PreferencesConfig.putInt("CallType", 1);
                            PreferencesConfig.putBoolean("callMethodPrompt", false);
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.opentime_night:
                    openTime = "1900";
                    closeTime = "2300";
                    switch (dialogType)
                    {
                        case SetOpenTimeDlg:
                            new SetOpenTimeThread(openTime,closeTime).start();
                            break;
                        case SetCallMethodDlg:
                        {
                            tv_yunhaoset_callmethod.setText(getString(R.string.erverytime_question));
                            PreferencesConfig.putBoolean("callMethodPrompt", true);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case R.id.opentime_cunstom:
                    if(dialogType == DialogType.SetOpenTimeDlg)
                    {
                        // Opens the custom-range screen with the dialog's current range as extras.
                        // The result comes back through onActivityResult, which does not check the
                        // request code 0.
                        Intent intent = new Intent();       
                        intent.setClass(SettingActivity.this, SettingOpenTimeActivity.class);
                        Bundle bundle = new Bundle();           
                        bundle.putString("openTime", openTime);
                        bundle.putString("closeTime", closeTime);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    } 
    
    private int ivrtypeValue;
    /**
     * Sends one HHmm open/close pair to the server off the UI thread. It then posts
     * SETOPENTIMESUCCED with a display label, or SETOPENTIMEFAIL with the server's description.
     */
    public class SetOpenTimeThread extends Thread{
        String openTime;
        String closeTime;
        SetOpenTimeThread(String openTime, String closeTime){
            this.openTime = openTime;
            this.closeTime = closeTime;
        }
        @Override
        public void run(){
            super.run();
            Message msg = Message.obtain();
            try {
                String uid = PreferencesConfig.getUserID();
                Logger.d(TAG, "uid:" + uid + "  openTime:" + openTime + "  closeTime:" + closeTime);
                // With no stored user ID, nothing is sent and no message is posted.
                if(uid!=null){
                    String updateSetTime = instance.updateSetTimeInterface(uid, openTime, closeTime);
                    Logger.d(TAG, "SetOpenTimeThread updateSetTime:" + updateSetTime);
                    ResponeCheckCodeResult opentiem = new ResponeCheckCodeResult(updateSetTime);
                    String setopentTime = null;
                    CheckCodeRsp getcheckCodeRsp = opentiem.getcheckCodeRsp();
                    // Turns the known preset pairs into a label, for example "0900" and "1800"
                    // become "9:00-18:00". Any other pair, such as a custom range from
                    // onActivityResult, leaves the label null. The success case then changes
                    // nothing, and the text onActivityResult already set stays.
                    if(openTime.equals("0000") && closeTime.equals("2400")){
                        setopentTime=getString(R.string.allday);
                    }else if(openTime.equals("2400") && closeTime.equals("0000")){
                        setopentTime = CLOUD_CLOSETIME;
                    }else if(openTime.equals("0900") && closeTime.equals("1800")){
                    	setopentTime = "9:00-18:00";
                    }else if(openTime.equals("1900") && closeTime.equals("2300")){
                    	setopentTime = "19:00-23:00";
                    }
                    // A result of 0 counts as success. Any other value passes the server's
                    // description on for the failure toast.
                    if(getcheckCodeRsp.getResult()==0){
                        Logger.d(TAG, "SetOpenTimeThread setopentTime:" + setopentTime);
                        msg.what = SETOPENTIMESUCCED; 
                        msg.obj = setopentTime;
                        opentimeHandler.sendMessage(msg);
                    }else{
                        msg.what = SETOPENTIMEFAIL; 
                        msg.obj = getcheckCodeRsp.getDesc();
                        opentimeHandler.sendMessage(msg);
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = SETOPENTIMEFAIL; 
                opentimeHandler.sendMessage(msg);
            }
        }
    }
    
    // 生成6位数字的网站登录密码
    private String getRandomCode()
    {
        // Adding 1000000 to a value in 0..999999 always gives seven digits starting with 1.
        // Dropping that first digit leaves exactly six and keeps leading zeros, for example 42
        // becomes 1000042 and then "000042".
        String code = String.valueOf(1000000 + new SecureRandom().nextInt(1000000)).substring(1);
        return code;
    }
    
    /**
     * The password is generated here and sent to the server with createWebpwdInterface. On result
     * 0 the thread posts that same locally generated code, because it is not read back from the
     * reply.
     */
    public class getNetPassWordThread extends Thread{
        @Override
        public void run(){
            super.run();
            Message msg = Message.obtain();
            try {
                String uid = PreferencesConfig.getUserID();
                Logger.d(TAG, "getSetTimeThread uid:" + uid);
                if(uid!=null){
                    String pwd = getRandomCode();
                    String netPassword = instance.createWebpwdInterface(uid,pwd);
                    Logger.d(TAG, "netPassword:" + netPassword);
                    ResponeCheckCodeResult netPasswordRes =  new ResponeCheckCodeResult(netPassword);
                    CheckCodeRsp netPasswordResResult = netPasswordRes.getcheckCodeRsp();
                    if(netPasswordResResult.getResult() == 0)
                    {
                        msg.what = GETNETPASSWORDSUCCED; 
                        msg.obj = pwd;
                        opentimeHandler.sendMessage(msg);
                    }else{
                        msg.what = GETNETPASSWORDFAIL; 
                        msg.obj = netPasswordResResult.getDesc();
                        opentimeHandler.sendMessage(msg);
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                msg.what = GETNETPASSWORDFAIL; 
                opentimeHandler.sendMessage(msg);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = GETNETPASSWORDFAIL; 
                opentimeHandler.sendMessage(msg);
            }
        }
    }
    
    /**
     * Fetches the stored opening range for the user. On code 0 it posts the whole OpenTimeRsp, so
     * formatting happens on the UI thread in opentimeHandler.
     */
    public class getOpenTimeThread extends Thread{
        @Override
        public void run(){
            super.run();
            Message msg = Message.obtain();
            try {
                String uid = PreferencesConfig.getUserID();
                Logger.d(TAG, "getSetTimeThread uid:" + uid);
                if(uid!=null){
                    String getTimeInterface = instance.getSetTimeInterface(uid);
                    Logger.d(TAG, "getTimeInterface:" + getTimeInterface);
                    ResponeOpenTimeResult opentiem = new ResponeOpenTimeResult(getTimeInterface);
                    OpenTimeRsp getOpenTimeRsp = opentiem.getOpenTimeRsp();
                    if(getOpenTimeRsp.getCode()==0){
                        msg.what = GETOPENTIMESUCCED; 
                        msg.obj = getOpenTimeRsp;
                        opentimeHandler.sendMessage(msg);
                    }else{
                        msg.what = GETOPENTIMEFAIL; 
                        msg.obj = getOpenTimeRsp.getDesc();
                        opentimeHandler.sendMessage(msg);
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = GETOPENTIMEFAIL; 
                opentimeHandler.sendMessage(msg);
            }
        }
    }/*end getOpenTimeThread*/
    
    /**
     * Posted by the password timer 30 seconds after a request. It turns the password button back
     * on.
     */
    public static final int RESETGETWEBPSDTIMER = 47;
    /**
     * Shows the IVR tips popup only while the "ivr_warn_tips" flag is false. The flag is written
     * before the popup is built, so even if showing fails, the tip counts as shown and is not
     * tried again. Exceptions are swallowed.
     */
    private void showIvrTips()
    {
        try
        {
            if (!PreferencesConfig.getBoolean("ivr_warn_tips", false))
            {
                PreferencesConfig.putBoolean("ivr_warn_tips", true);
                View view = getLayoutInflater().inflate(R.layout.layout_popup_ivr_warn_tips, null);
                // A full-screen popup centred on the window. Tapping rl_ivr_warn_tips_layout
                // inside it dismisses it.
                mIvrPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                mIvrPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                mIvrPopupWindow.setOutsideTouchable(true);
                mIvrPopupWindow.update();
                mIvrPopupWindow.setTouchable(true);
                mIvrPopupWindow.setFocusable(true);
                mIvrPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                view.findViewById(R.id.rl_ivr_warn_tips_layout).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mIvrPopupWindow.dismiss();
                    }
                });
            }
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * These values serve both as positions in the IVR list and as the type exchanged with
     * DataLogic, in both directions.
     */
    private final int LIST_ITEM_IVR_SMS_WARN = 0;
    private final int LIST_ITEM_IVR_VOICE_WAIN = 1;
    private final int LIST_ITEM_IVR_VOICE_TO_SMS = 2;
    private final int LIST_ITEM_IVR_NOPROMPT = 3;
    private int ivrWarnType = LIST_ITEM_IVR_SMS_WARN;
    private AdapterView.OnItemClickListener mIvrWarnListClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int menuId, long id)
        {
            // menuId is the clicked list position, which the item order in setIvrWarnDialog makes
            // equal to a LIST_ITEM_IVR_* constant.
            switch(menuId)
            {
                case LIST_ITEM_IVR_SMS_WARN:
                    ivrtypeValue = 0;
                    tv_yunhaoset_ivr_warn.setText(R.string.ivr_warn_sms);
                    mIvrWarn.setImageResource(R.drawable.ivr_warn_sms);
                    break;
                case LIST_ITEM_IVR_VOICE_WAIN:
                    tv_yunhaoset_ivr_warn.setText(R.string.ivr_warn_voice);
                    mIvrWarn.setImageResource(R.drawable.ivr_warn_ivr);
                    break;
                case LIST_ITEM_IVR_VOICE_TO_SMS:
                    tv_yunhaoset_ivr_warn.setText(R.string.ivr_warn_voice_to_sms);
                    mIvrWarn.setImageResource(R.drawable.ivr_warn_ivr_to_sms);
                    break;
                case LIST_ITEM_IVR_NOPROMPT:
                    tv_yunhaoset_ivr_warn.setText(R.string.ivr_warn_Noprompt);
                    mIvrWarn.setImageResource(R.drawable.ivr_noprompt);
                    break;
            }
            // Stored before the send, so the next opening of the list passes the new type to the
            // adapter.
            ivrWarnType = menuId;
            // The chosen type is sent to DataLogic. handleDataEvent reacts to 307, the answer to
            // the request sent in registerListener.
            DataLogic.getInstance().sendMessage(DataLogic.WHAT_HTTP_SET_UID_RIGHT, ivrWarnType);
        }
    };
    
    // 处理开通时间与网站密码请求结果的Handler
    private Handler opentimeHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Closing the progress dialog here covers every code, including the timer reset, so
            // each case below only has to handle its own result.
            super.handleMessage(msg);
            closeProgressDialog();
            switch (msg.what)
            {
                case RESETGETWEBPSDTIMER:
                {
                	isEnableGetWebPsd = true;
                	if(taskGetWebPsdRemainTimer != null)
                    {
                		taskGetWebPsdRemainTimer.cancel();
                		taskGetWebPsdRemainTimer = null;
                    }
                	break;
                }
                case GETOPENTIMESUCCED:
                {
                    OpenTimeRsp getOpenTimeRsp = (OpenTimeRsp) msg.obj;
                    if (getOpenTimeRsp != null)
                    {
                        String setopentTime = null;
                        // If either time is null, the label stays as it is.
                        if (getOpenTimeRsp.getOpenTime() != null && getOpenTimeRsp.getCloseTime() != null)
                        {
                            if (getOpenTimeRsp.getOpenTime().equals("0000") && getOpenTimeRsp.getCloseTime().equals("2400"))
                            {
                                setopentTime = getString(R.string.allday);
                            }
                            else if (getOpenTimeRsp.getOpenTime().equals("2400") && getOpenTimeRsp.getCloseTime().equals("0000"))
                            {
                            	setopentTime = getString(R.string.close_allday);
                            }
                            else
                            {
                                // Other ranges are converted from HHmm to HH:mm and also kept in
                                // the activity's openTime and closeTime, which the open-time
                                // picker passes on later. For example "1930" and "2215" give
                                // "19:30-22:15". The all-day and closed branches above leave those
                                // fields unchanged.
                                openTime = getOpenTimeRsp.getOpenTime().trim();
                                closeTime = getOpenTimeRsp.getCloseTime().trim();
                                if (openTime.length() == 4)
                                {
                                    openTime = openTime.substring(0, 2) + ":" + openTime.substring(2, 4);
                                }
                                else
                                {
                                    openTime = "未知";
                                }
                                if (closeTime.length() == 4)
                                {
                                    closeTime = closeTime.substring(0, 2) + ":" + closeTime.substring(2, 4);
                                }
                                else
                                {
                                    closeTime = "未知";
                                }
                                setopentTime = openTime + "-" + closeTime;
                                // If either value was not four characters long after trimming, the
                                // label falls back to the fixed literal below instead of a partial
                                // range.
                                if (openTime.equals("未知") || closeTime.equals("未知"))
                                {
                                    setopentTime = "全天开通";
                                }
                            }
                            yunhao_opentime_tv.setText(setopentTime);
                        }
                    }
                    break;
                }
                case GETOPENTIMEFAIL:
                {
                    break;
                }
                case SETOPENTIMESUCCED:
                {
                    String setOpenTime=(String)msg.obj;
                    if(setOpenTime!=null){
                        // CLOUD_CLOSETIME is compared first because it is a marker, not a
                        // displayable range.
                        if(CLOUD_CLOSETIME.equals(setOpenTime)){
                            PublicUtil.showToast(getApplicationContext(), "设置关闭时间成功", 0);
                            yunhao_opentime_tv.setText(getString(R.string.close_allday));
                        }else{
                            PublicUtil.showToast(getApplicationContext(), R.string.setopentime_succed, 0);
                            yunhao_opentime_tv.setText(setOpenTime);
                        }
                        
                    }
                    break;
                }
                case SETOPENTIMEFAIL:
                {
                    closeProgressDialog();
                    String desc=(String)msg.obj;
                    // A null or empty description falls back to the generic setopentime_faild
                    // string.
                    if(desc!=null && !"".equals(desc)){
                        Toast.makeText(SettingActivity.this, desc, 0).show();
                    }else{
                        PublicUtil.showToast(getApplicationContext(), R.string.setopentime_faild, 0);
                    }
                    break;
                }
                case GETNETPASSWORDSUCCED:
                {
                    // obj holds the six-digit code created by getRandomCode, not a value taken
                    // from the server reply.
                    String password=(String)msg.obj;
                    PublicUtil.showTextDialog(SettingActivity.this, "提示", "您的网站登录密码是：" + password);
                    break;
                }
                case GETNETPASSWORDFAIL:
                {
                    String getNetPassWordFAILDesc=(String)msg.obj;
                    // Shows the server's description in a dialog when it has one. Otherwise a
                    // generic toast appears, for example after an exception, when obj is null.
                    if (!TextUtils.isEmpty(getNetPassWordFAILDesc))
                    {
                        PublicUtil.showTextDialog(SettingActivity.this, "提示", getNetPassWordFAILDesc);
                    }
                    else
                    {
                        PublicUtil.showToast(getApplicationContext(), R.string.net_password_error, 0);
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };
    
    /**
     * The displayed range in HH:mm form. opentimeHandler and onActivityResult write it, and the
     * open-time picker reads it.
     */
    private String openTime = "";
    private String closeTime = "";
    /**
     * The password-request limit: the flag and timer are only touched in onClick and
     * opentimeHandler, both of which run on the UI thread.
     */
    private Timer taskGetWebPsdRemainTimer = null;
    private boolean isEnableGetWebPsd = true;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked. The single startActivityForResult call in this class uses
        // request code 0.
        switch (resultCode) {
            case RESULT_OK:
            {
                closeProgressDialog();
                // Expects HH:mm strings in the "openTime" and "closeTime" extras. The label is set
                // right away, and the colons are removed for the server, for example "08:30"
                // becomes "0830".
                Bundle extras = data.getExtras();
                openTime = extras.getString("openTime");
                closeTime = extras.getString("closeTime");
                String setopentTime=openTime+"-"+closeTime;
                yunhao_opentime_tv.setText(setopentTime);
                String openTime1=openTime.replace(":", "");
                String closeTime1=closeTime.replace(":", "");
                new SetOpenTimeThread(openTime1,closeTime1).start();
                break;
            }
            case RESULT_CANCELED:
            default:
            {
                // A cancelled or other result only closes the progress dialog the picker opened.
                closeProgressDialog();
                break;
            }
        }
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Saves the new checkbox state under "Dialshock" or "DialSound". The row clicks in onClick
        // also end up here.
        switch (buttonView.getId())
        {
            case R.id.setting_cb_dial_vibrate:
            {
                if(isChecked)
                {
                    PreferencesConfig.putBoolean("Dialshock", true);
                }
                else
                {
                    PreferencesConfig.putBoolean("Dialshock", false);
                }
                break;
            }
            case R.id.setting_cb_dial_sound:
            {
                if(isChecked)
                {
                    PreferencesConfig.putBoolean("DialSound", true);
                }
                else
                {
                    PreferencesConfig.putBoolean("DialSound", false);
                }
                break;
            }
            default:
                break;
        }
    }
    @Override
    public void handleDataEvent(Object sender, int dataId, Object obj)
    {
        // Only events whose sender is DataLogic are handled, even though the activity also listens
        // to ThreadLogic.
        if (sender == DataLogic.getInstance())
        {
            switch (dataId)
            {
                case DataLogic.WHAT_HTTP_GET_UID_RIGHT:
                    if (obj != null)
                    {
                        // obj is unboxed as an Integer. Any value other than 0, 1 or 2 is shown as
                        // no-prompt.
                        ivrWarnType = (Integer) obj;
                        if (ivrWarnType == LIST_ITEM_IVR_SMS_WARN)
                        {
                            tv_yunhaoset_ivr_warn.setText(R.string.ivr_warn_sms);
                            mIvrWarn.setImageResource(R.drawable.ivr_warn_sms);
                        }
                        else if (ivrWarnType == LIST_ITEM_IVR_VOICE_WAIN)
                        {
                            tv_yunhaoset_ivr_warn.setText(R.string.ivr_warn_voice);
                            mIvrWarn.setImageResource(R.drawable.ivr_warn_ivr);
                        }
                        else if (ivrWarnType == LIST_ITEM_IVR_VOICE_TO_SMS)
                        {
                            tv_yunhaoset_ivr_warn.setText(R.string.ivr_warn_voice_to_sms);
                            mIvrWarn.setImageResource(R.drawable.ivr_warn_ivr_to_sms);
                        }
                        else
                        {
                            tv_yunhaoset_ivr_warn.setText(R.string.ivr_warn_Noprompt);
                            mIvrWarn.setImageResource(R.drawable.ivr_noprompt);
                        }
                    }
                    else
                    {
                        // A null result falls back to the SMS type for both the field and the
                        // display.
                        ivrWarnType = LIST_ITEM_IVR_SMS_WARN;
                        tv_yunhaoset_ivr_warn.setText(R.string.ivr_warn_sms);
                        mIvrWarn.setImageResource(R.drawable.ivr_warn_sms);
                    }
                    // Called whether or not a type came back, so the tip can appear on the first
                    // reply.
                    showIvrTips();
                    break;
            }
        }
    }
    @Override
    public void registerListener()
    {
        // The listeners are added before the request, so the reply can be delivered to
        // handleDataEvent.
        ThreadLogic.getInstance().addListener(this);
        DataLogic.getInstance().addListener(this);
        // 获取IVR提醒方式，结果由handleDataEvent的307处理
        DataLogic.getInstance().sendMessage(DataLogic.WHAT_HTTP_GET_UID_RIGHT);
    }
    @Override
    public void unregisterListener()
    {
        // Removes this activity from the same two listener lists that registerListener added it
        // to.
        ThreadLogic.getInstance().removeListener(this);
        DataLogic.getInstance().removeListener(this);
    }
    
    @Override
    protected void onDestroy()
    {
        // Closes any progress dialog still showing before the activity is torn down, for example
        // while a worker thread has not reported yet.
        closeProgressDialog();
        super.onDestroy();
    }
    
    /**
     * Selects RequestSettingDialog's mode: the two-choice call-method picker or the opening-hours
     * picker.
     */
    public enum DialogType
    {
        SetCallMethodDlg, 
        SetOpenTimeDlg
    }
}
