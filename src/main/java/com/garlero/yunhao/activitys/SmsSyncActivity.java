package com.garlero.yunhao.activitys;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlero.common.NetworkUtil;
import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.adapter.BackupInfoAdapter;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.sync.SyncThread;
import com.garlero.yunhao.sync.SyncUtils;
import com.garlero.yunhao.utils.Logger;
import com.garlero.yunhao.utils.ThreadPoolUtil;
import com.garlero.yunhao.view.CustomDialog;
import com.ixletra.singlepim.Account;
import com.ixletra.singlepim.BackupInfo;
import com.ixletra.singlepim.SyncManager;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

public class SmsSyncActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "SmsSyncActivity";
	private TextView tv_operateTime,tv_operateType,tv_smsCount;
	private LinearLayout ll_operateRecord;
	private SyncManager syncManager;
	private Account account;
	private BackupInfoAdapter listAdapter;
	private List<BackupInfo> currentBackupInfos;
	@Override
	protected int getContentView() {
		return R.layout.activity_sms_sync;
	}

	@Override
	protected void initView() {
		findViewById(R.id.sms_download_layout).setOnClickListener(this);
		findViewById(R.id.sms_onload_layout).setOnClickListener(this);
		findViewById(R.id.btn_setting_page_back).setOnClickListener(this);
		
		tv_operateTime=(TextView) findViewById(R.id.operate_time_tv);
		tv_operateType=(TextView) findViewById(R.id.operate_type_tv);
		tv_smsCount=(TextView) findViewById(R.id.sms_count_tv);
		ll_operateRecord=(LinearLayout) findViewById(R.id.operate_record_layout);
		
		initSync();
	}
	
	private void initSync(){
		String username = PreferencesConfig.getUserPhone();
		String syncPswd = PreferencesConfig.getSyncPswd();
		syncManager =SyncManager.getInstance();
		account = new Account();
		account.setDb_name("./contact");
		account.setPassword(syncPswd);
		account.setUsername(username);
		
		account.setServer_sync_address("http://pim.example");
		account.setServer_sync_port("8010");
		account.setServer_web_address("http://pim.example");
		
		account.setAccount_name("aipim");
		syncManager.init(SyncUtils.isDebug, this, account, "0", 10000000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 获取短信数量
		ThreadPoolUtil.execute(new SyncThread(handler, 4,this));
		String operateTime=PreferencesConfig.getString("last_sms_time", "");
		String operateType=PreferencesConfig.getString("last_sms_type", "");
		if(operateTime.equals("") || operateType.equals("")){
			ll_operateRecord.setVisibility(View.GONE);
		}else{
			ll_operateRecord.setVisibility(View.VISIBLE);
			tv_operateTime.setText(operateTime);
			tv_operateType.setText(operateType);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//屏蔽搜索键
		if(keyCode == KeyEvent.KEYCODE_SEARCH){
			return true;
			}
		return super.onKeyDown(keyCode, event);
	}
	
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				closeProgressDialog();
				if(msg.obj!=null){
					List<BackupInfo> backupInfos=(List<BackupInfo>) msg.obj;
					if(backupInfos.size()>0&&backupInfos.size()<=5){
						currentBackupInfos=backupInfos;
					}else{
						currentBackupInfos=backupInfos.subList(backupInfos.size()-5, backupInfos.size());
					}
					
					Collections.reverse(currentBackupInfos);
					listAdapter=new BackupInfoAdapter(SmsSyncActivity.this,currentBackupInfos);
					CustomDialog.createListItemDialog(SmsSyncActivity.this,
							getString(R.string.sms_restore),
							getString(R.string.restore_alert_info),
							listAdapter,
							itemListener,
							0,
							getString(R.string.sure),
							leftListener,
							getString(R.string.cancel),null);
				}else{
					//没有备份信息
					int errorCode=-1000;
					try{
						errorCode=SyncManager.getInstance().getSmsSync().getErrorCode();
					}catch(Exception e){}
					if(errorCode==2){
						CustomDialog.createWarningDialog(SmsSyncActivity.this,
								true,
								R.string.sms_restore,
						     	R.string.no_sms_backup_data,
								R.string.sure,
								new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ThreadPoolUtil.execute(new SyncThread(handler, 3));
							}
						},
						R.string.cancel,null,false);
							
					}else{
						PublicUtil.showToast(SmsSyncActivity.this, SyncUtils.getErrorInfo(errorCode), 0);
					}
				}
				
				break;
			case 2:
				//短信还原
				if(msg.obj!=null){
					int res=(Integer) msg.obj;
					smsOperateComplete(res, 2);
				}
				break;
			case 3:
				//短信备份
				Logger.d(TAG, "msg.obj :"+msg.obj);
				if(msg.obj!=null){
					int res=(Integer) msg.obj;
					smsOperateComplete(res, 3);
				}
				break;
			case 4:
				if(msg.obj!=null){
					int smsCount=(Integer) msg.obj;
					tv_smsCount.setText(smsCount+"");
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	
	private AdapterView.OnItemClickListener itemListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			listAdapter.setSelectedIndex(position);
		}
	};
	
	
	View.OnClickListener leftListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			BackupInfo bi=currentBackupInfos.get(listAdapter.selectedIndex());
			Logger.i(TAG, "recover id:"+bi.id);
			if (!NetworkUtil.isNetworkAvailable(SmsSyncActivity.this)) {
				CustomDialog.createWarningDialog(SmsSyncActivity.this,
						true,
						R.string.net_error,
						R.string.network_error_try_later,
						R.string.sure,
						null,0,null,true);
			}else{
				showProgressDialog(getString(R.string.prompting), getString(R.string.restoring_sms));
				ThreadPoolUtil.execute(new SyncThread(handler, 2,bi.id,SmsSyncActivity.this));
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting_page_back:
			finish();
			break;
		case R.id.sms_onload_layout:
		     if (!NetworkUtil.isNetworkAvailable(SmsSyncActivity.this)) {
					CustomDialog.createWarningDialog(SmsSyncActivity.this,
							true,
							R.string.net_error,
					     	R.string.network_error_try_later,
							R.string.sure,
							null,0,null,true);
			 }else{
				 showProgressDialog(getString(R.string.sms_backup),getString(R.string.backuping_sms));
				 ThreadPoolUtil.execute(new SyncThread(handler, 3));  
		     }
			break;
			
		case R.id.sms_download_layout:
			if (!NetworkUtil.isNetworkAvailable(SmsSyncActivity.this)) {
				CustomDialog.createWarningDialog(SmsSyncActivity.this,
						true,
						R.string.net_error,
				     	R.string.network_error_try_later,
						R.string.sure,
						null,0,null,true);
			}else{
				showProgressDialog(getString(R.string.prompting), getString(R.string.loading_backupinfo));
				ThreadPoolUtil.execute(new SyncThread(handler, 1));
			}
			
			break;
		default:
			break;
	   }
	}


	public void smsOperateComplete(int res,int operateType){
		Logger.d(TAG, "res:"+res);
		closeProgressDialog();
		String result=null;
		if(res==1){
			long time=System.currentTimeMillis();
			SimpleDateFormat sim = new SimpleDateFormat("yyyy年MM月dd日 hh:mm");
			String backupTime=PublicUtil.formatTime(time);
			
			if(operateType==3){
				result=getString(R.string.sms_backup_success);
				PreferencesConfig.putString("last_sms_type", getString(R.string.sms_backup));
				tv_operateType.setText(R.string.sms_backup);
			}else{
				ThreadPoolUtil.execute(new SyncThread(handler, 4,this));
				result=getString(R.string.sms_restore_success);
				PreferencesConfig.putString("last_sms_type", getString(R.string.sms_restore));
				tv_operateType.setText(R.string.sms_restore);
			}
			PreferencesConfig.putString("last_sms_time", backupTime);
			ll_operateRecord.setVisibility(View.VISIBLE);
			tv_operateTime.setText(backupTime);
		}else{
			if(operateType==3){
				result=getString(R.string.sms_backup_fail)+SyncUtils.getErrorInfo(res);
			}else{
				result=getString(R.string.sms_restore_fail)+SyncUtils.getErrorInfo(res);
			}
		}
		PublicUtil.showToast(this, result, 0);
	}
	
	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {}

	@Override
	public void registerListener() {}

	@Override
	public void unregisterListener() {}
}
