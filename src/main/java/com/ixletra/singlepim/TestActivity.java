/*
 * Drives a contact-sync test screen. Each of five buttons sets up the shared SyncManager singleton
 * with one fixed account and a mode string. It then runs a sync, a single contact insert, a
 * backup, or a fetch of backup records on a worker thread. During sync and restore, a TimerTask
 * posts to updateBarHandle two seconds apart after a one-second delay, and that handler rewrites
 * the progress dialog text from the current sync state. Results return to the UI thread through
 * runOnUiThread or MyHandler messages. Fetching backups opens a radio-button picker whose choice
 * lands in backupid through onCheckedChanged, and a restore then runs with the same polling.
 */
package com.ixletra.singlepim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for all five buttons and the checked-change listener for the
 * picker's radio group, so its fields carry state between these callbacks and the worker threads.
 */
public class TestActivity extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private Button btn, btn1, btn2, btn3, btn4;
	private Account account;
	/**
	 * Assigned on every click from SyncManager.getInstance() and null until then; updateBarHandle
	 * and the polling tasks only run after a click has set it.
	 */
	private SyncManager manager = null;
	private SharedPreferencesHelper mSharedPreferencesHelper = null;
	/**
	 * Shared by every flow; the restore path opens a new dialog only when this is null, and the
	 * btn1, btn4 and restore paths set it back to null after dismissing.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Spliced into every sync and restore message as a prefix or suffix, and never reassigned in
	 * this class.
	 */
	private String syncType = "同步";
	private MyHandler myhandler;
	private LayoutInflater inflater;
	/**
	 * Filled by the btn4 worker thread; MyHandler case 1 reads it to build one radio button per
	 * entry.
	 */
	private List<BackupInfo> datalist;
	/**
	 * Holds the checked radio button id as a string, which is the chosen backup's id.
	 */
	private String backupid;
	private int resultcode;
	/**
	 * Only one timer and one task are tracked; a new flow cancels the previous timer through
	 * removeTimer before replacing it.
	 */
	private Timer timer;
	private TimerTask task;

	Handler updateBarHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The state is read when the message is handled, not when the task posts it, so the
			// text can reflect a later state; the message itself carries no data.
			switch (manager.getContactsSync().getReturnData().getSync_State()) {
			case 0:
				initSync();
				break;
			case 1:
				sendSync();
				break;
			case 2:
				receiSync();
				break;
			case 3:
				finishSync();
				break;
			case 4:
				returnSync();
				break;
			case 5:
				errorSync();
				break;
			case 6:
				showErrDialog();
				break;
			default:
				break;
			}

		}

		private void initSync() {
			if (progressDialog != null) {
				progressDialog.setMessage("初始化中。。");
			}

		}

		// Shows the sent count over the total, so 40 sent of 120 renders the label followed by
		// 40/120.
		private void sendSync() {
			if (progressDialog != null) {
				progressDialog.setMessage("发送"
						+ manager.getContactsSync().getReturnData()
								.getiSendNum()
						+ "/"
						+ manager.getContactsSync().getReturnData()
								.getiSendTotalNum());
			}
		}

		// Same layout as sendSync but with the received counters, so 5 of 30 renders as 5/30.
		private void receiSync() {
			if (progressDialog != null) {
				progressDialog.setMessage("接收"
						+ manager.getContactsSync().getReturnData()
								.getiRecvNum()
						+ "/"
						+ manager.getContactsSync().getReturnData()
								.getiRecvTotalNum());
			}
		}

		private void finishSync() {

		}

		private void returnSync() {

		}

		private void errorSync() {

		}

		private void showErrDialog() {

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		btn = (Button) findViewById(R.id.btn);
		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		btn3 = (Button) findViewById(R.id.btn3);
		btn4 = (Button) findViewById(R.id.btn4);
		btn.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		// Created on the main thread, so it binds to the main looper and worker threads can post
		// to it to touch the UI.
		myhandler = new MyHandler();

	}

	@Override
	public void onClick(View v) {
		SyncManager.getInstance();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		manager = SyncManager.getInstance();
		// A fresh Account is built on every click, so each button starts from the same fixed
		// settings.
		account = new Account();
		account.setDb_name("./contact");
		account.setPassword("PASSWORD_PLACEHOLDER");
		account.setUsername("demo_user");
		account.setServer_sync_address(getString(R.string.server_sync_address));
		account.setServer_sync_port("8010");
		account.setServer_web_address(getString(R.string.server_web_address));
		account.setAccount_name("aipim");
		// The mode string passed to init differs by button: 0 for sync, backup and backup listing,
		// 3 for the insert, and 5 for btn2.
		switch (v.getId()) {
		case R.id.btn:
			manager.init(false, this, account, "0", 200000);
			// 同步数据调用的方法
			syncContacts();
			break;
		case R.id.btn1:
			manager.init(false, this, account, "3", 200000);
			// The dialog is shown before the thread starts and is dismissed on the UI thread after
			// the insert finishes or throws.
			progressDialog = ProgressDialog.show(this, "", "请稍后。。");
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {

						// An empty raw contact is inserted first so the provider returns its id as
						// the URI's last path segment, which the data row then references through
						// RAW_CONTACT_ID.
						ContentValues values = new ContentValues();
						values.put(RawContacts.VERSION, 0);
						Uri rawContactUri = getContentResolver().insert(
								RawContacts.CONTENT_URI, values);
						String id = rawContactUri.getLastPathSegment();

						ContentValues phonevalues = new ContentValues();
						// The row is an instant-messaging entry, typed by the Im MIME type, with
						// DATA1 holding its value.
						phonevalues.put(Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
						phonevalues.put(Data.RAW_CONTACT_ID, id);
						phonevalues.put(Data.DATA1, "1123123");
						getContentResolver().insert(Data.CONTENT_URI,
								phonevalues);
					} catch (Exception e) {
						// Any failure, including a null URI from the first insert, is only
						// printed, and the dialog is still dismissed afterwards.
						e.printStackTrace();
					}

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					});

				}
			}).start();

			break;
		case R.id.btn2:

			manager.init(false, this, account, "5", 200000);
			syncContacts();

			break;
		case R.id.btn3:
			manager.init(false, this, account, "0", 200000);
			ProgressBar pb = new ProgressBar(this);
			// Cancel only sets the static ContactsSync.CANCEL_FLAG; it does not stop the worker
			// thread.
			final Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("正在同步。")
					.setView(pb)
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int i) {
									ContactsSync.CANCEL_FLAG = true;
								}
							}).create();
			dialog.show();

			new Thread(new Runnable() {

				@Override
				public void run() {
					// backupContact blocks this worker until it returns, and only then is the
					// dialog closed.
					manager.getContactsSync().backupContact(
							new IcancelCallback() {

								@Override
								public void run() {
									Toast.makeText(TestActivity.this, "用户取消",
											Toast.LENGTH_LONG).show();
								}
							});
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}).start();

			break;
		case R.id.btn4:
			progressDialog = ProgressDialog.show(this, "", "请稍后。。");
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Unlike the other buttons, init runs on the worker here, and getBackupInfo
					// blocks until it returns a list or null.
					manager.init(false, TestActivity.this, account, "0", 200000);
					datalist = manager.getContactsSync().getBackupInfo();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					// Null sends what 3, which shows the text for ContactsSync.getErrCode;
					// otherwise what 1 builds the picker from datalist.
					if (datalist == null) {
						myhandler.sendEmptyMessage(3);
					} else {
						myhandler.sendEmptyMessage(1);
					}
				}
			}).start();

			break;
		default:
			break;
		}
	}

	private void syncContacts() {
		// The dialog is shown before the worker starts, so progress text from updateBarHandle has
		// a target.
		progressDialog = ProgressDialog.show(this, syncType, "正在" + syncType
				+ "中。。。");
		// Cancels any timer left from an earlier run, so two polling tasks never post at once.
		removeTimer();
		timer = new Timer();
		new Thread(new Runnable() {
			// The timestamps live on the Runnable so the nested UI Runnable can read them after
			// sync returns.
			long start, end;

			@Override
			public void run() {
				try {
					start = System.currentTimeMillis();
					// sync blocks until it finishes; the return data it leaves is read afterwards
					// on the UI thread.
					manager.getContactsSync().sync();

				} catch (Exception e) {
					e.printStackTrace();
				}
				end = System.currentTimeMillis();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 同步完毕，销毁进度条
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						SyncReturnData data = manager.getContactsSync()
								.getReturnData();
						if (data != null) {
							String state = "";
							// Maps the final state to a label; any value outside 0 to 5 falls to
							// default, which adds the syncType prefix.
							switch (data.getSync_State()) {
							case 5:
								state = syncType + "失败";
								break;
							case 3:
								state = "退出" + syncType;
								break;
							case 0:
								state = "初始化";
								break;
							case 2:
								state = "接受联系人";
								break;
							case 4:
								state = syncType + "成功";
								break;
							case 1:
								state = "上传联系人";
								break;

							default:
								state = syncType + "代码错误";
								break;
							}
							// format(Object) accepts the long millisecond values as Numbers and
							// treats them as epoch time.
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String msg = "\n开始" + syncType + "时间:"
									+ df.format(start) + "\n结束" + syncType
									+ "时间 :" + df.format(end) + "\n" + syncType
									+ "状态：" + state + "\n当前已发送的联系人个数:"
									+ data.getiSendNum() + "\n当前已接收联系人个数:"
									+ data.getiRecvNum() + "\n发送联系人总数:"
									+ data.getiSendTotalNum() + "\n接收联系人总数:"
									+ data.getiRecvTotalNum() + "\n冲突数:"
									+ data.getiConflictNum() + "\n错误数:"
									+ data.getiErrorNum() + "\n当前总条数:"
									+ data.getiCurTotalNum() + "\n终端发送更新数:"
									+ data.getiServerUpdateNum() + "\n终端发送添加数:"
									+ data.getiServerAddNum() + "\n终端发送删除数:"
									+ data.getiServerDelNum() + "\n终端接收更新数:"
									+ data.getiClientUpdateNum() + "\n终端接收添加数:"
									+ data.getiClientAddNum() + "\n终端接收删除数:"
									+ data.getiClientDelNum() + "\n" + syncType
									+ "的错误信息代号:" + data.getReason();
							Builder builder = new AlertDialog.Builder(
									TestActivity.this);
							builder.setTitle("提示");
							builder.setMessage(msg);
							builder.setNegativeButton("关闭",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												final DialogInterface d,
												final int i) {
											// Closing the result dialog stops the polling task,
											// but the timer thread stays until removeTimer or
											// onDestroy cancels it.
											if (task != null) {
												task.cancel();
											}
										}
									}).create().show();
						} else {
							// A null return data is reported as a failure to reach the server.
							Toast.makeText(TestActivity.this, "访问服务器失败",
									Toast.LENGTH_LONG).show();
						}
					}
				});

			}
		}).start();
		// The task is assigned after the worker starts, and the close button cancels whatever task
		// is in the field when it is pressed.
		task = new TimerTask() {

			@Override
			public void run() {
				// States 0 to 5 each post the same empty message, and any other state posts
				// nothing, so updateBarHandle runs only for those six states.
				Message msg = updateBarHandle.obtainMessage();
				if (manager.getContactsSync().getReturnData().getSync_State() == 0) {
					updateBarHandle.sendMessage(msg);
				} else if (manager.getContactsSync().getReturnData()
						.getSync_State() == 1) {
					updateBarHandle.sendMessage(msg);
				} else if (manager.getContactsSync().getReturnData()
						.getSync_State() == 2) {
					updateBarHandle.sendMessage(msg);
				} else if (manager.getContactsSync().getReturnData()
						.getSync_State() == 3) {
					updateBarHandle.sendMessage(msg);
				} else if (manager.getContactsSync().getReturnData()
						.getSync_State() == 4) {
					updateBarHandle.sendMessage(msg);
				} else if (manager.getContactsSync().getReturnData()
						.getSync_State() == 5) {
					updateBarHandle.sendMessage(msg);
				}
			}
		};
		// It is cancelled when the result dialog is closed or when its timer is cancelled.
		timer.schedule(task, 1000, 2000);
	}

	/**
	 * Cancelling a Timer discards its scheduled tasks; the field still points to the cancelled
	 * timer, so callers create a new one before scheduling.
	 */
	private void removeTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops polling before the activity goes away, so the task no longer posts to
		// updateBarHandle.
		removeTimer();
		super.onDestroy();
	}

	/**
	 * Runs on the main thread. what 1 opens the backup picker, what 2 shows the code in arg1 as a
	 * toast, and what 3 shows the text for ContactsSync.getErrCode() as a toast.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				backupid = null;
				Builder builder = new AlertDialog.Builder(TestActivity.this);
				builder.setTitle("选择要还原的备份资料");
				LinearLayout layout = (LinearLayout) inflater.inflate(
						R.layout.contact_backup_ids, null);
				RadioGroup rg = (RadioGroup) layout.findViewById(R.id.rg1);
				// Each radio button's id is the backup id parsed as an integer, so "12" gives
				// button id 12 and onCheckedChanged turns it back into "12"; a non-numeric id
				// throws NumberFormatException here.
				for (int i = 0; i < datalist.size(); i++) {
					RadioButton rb = new RadioButton(TestActivity.this);
					rb.setText(datalist.get(i).time);
					rb.setId(Integer.valueOf(datalist.get(i).id));
					rg.addView(rb);
					rg.setOnCheckedChangeListener(TestActivity.this);
				}
				builder.setView(layout);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// backupid is reset when the dialog opens, so only a choice made
								// in this dialog counts here.
								if (backupid == null) {
									Toast.makeText(TestActivity.this,
											"请选择备份ID", Toast.LENGTH_SHORT).show();
								} else {
									// Opens a progress dialog only if none is tracked, so an
									// existing one is reused.
									if (progressDialog == null) {
										progressDialog = ProgressDialog.show(
												TestActivity.this, "", "请稍后。。");
									}
									removeTimer();
									timer = new Timer();
									new Thread(new Runnable() {
										long start, end;

										@Override
										public void run() {
											start = System.currentTimeMillis();
											// recoverContact blocks and returns a result code that
											// showErrMsg turns into text; the cancel callback
											// passed here does nothing.
											resultcode = manager
													.getContactsSync()
													.recoverContact(backupid,
															new IcancelCallback() {

																@Override
																public void run() {

																}
															});
											end = System.currentTimeMillis();
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													// 还原完毕，销毁进度条
													if (progressDialog != null
															&& progressDialog
																	.isShowing()) {
														progressDialog
																.dismiss();
														progressDialog = null;
													}
													SimpleDateFormat df = new SimpleDateFormat(
															"yyyy-MM-dd HH:mm:ss");
													// Adds the static saxTime and insertTime values
													// divided by 1000, then the text for resultcode.
													String msg = "\n开始"
															+ syncType
															+ "时间:"
															+ df.format(start)
															+ "\n结束"
															+ syncType
															+ "时间 :"
															+ df.format(end)
															+ "\n解析：时间:"
															+ ContactsSync.saxTime
															/ 1000
															+ "\n写数据：时间:"
															+ ContactsSync.insertTime
															/ 1000
															+ "\n"
															+ showErrMsg(resultcode);
													Builder builder = new AlertDialog.Builder(
															TestActivity.this);
													builder.setTitle("提示");
													builder.setMessage(msg);
													builder.setNegativeButton(
															"关闭",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		final DialogInterface d,
																		final int i) {
																	if (task != null) {
																		task.cancel();
																	}
																}
															}).create().show();

												}
											});

										}
									}).start();
									// Same polling as in syncContacts. It is cancelled when the
									// restore result dialog is closed or its timer is cancelled.
									task = new TimerTask() {

										@Override
										public void run() {
											Message msg = updateBarHandle
													.obtainMessage();
											if (manager.getContactsSync()
													.getReturnData()
													.getSync_State() == 0) {
												updateBarHandle
														.sendMessage(msg);
											} else if (manager
													.getContactsSync()
													.getReturnData()
													.getSync_State() == 1) {
												updateBarHandle
														.sendMessage(msg);
											} else if (manager
													.getContactsSync()
													.getReturnData()
													.getSync_State() == 2) {
												updateBarHandle
														.sendMessage(msg);
											} else if (manager
													.getContactsSync()
													.getReturnData()
													.getSync_State() == 3) {
												updateBarHandle
														.sendMessage(msg);
											} else if (manager
													.getContactsSync()
													.getReturnData()
													.getSync_State() == 4) {
												updateBarHandle
														.sendMessage(msg);
											} else if (manager
													.getContactsSync()
													.getReturnData()
													.getSync_State() == 5) {
												updateBarHandle
														.sendMessage(msg);
											}
										}
									};
									timer.schedule(task, 1000, 2000);
								}
							}
						});
				builder.show();

				break;
			case 2:
				// arg1 is the only payload read for what 2.
				Toast.makeText(TestActivity.this,
						"返回码：" + (msg.arg1), Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				String err = showErrMsg(ContactsSync.getErrCode());
				Toast.makeText(TestActivity.this, err, Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reads the group's checked id rather than checkedId; a cleared group gives -1, which is
		// stored as the string "-1", not null.
		backupid = String.valueOf(group.getCheckedRadioButtonId());
	}

	/**
	 * Maps result codes from recoverContact and ContactsSync.getErrCode to messages; any unlisted
	 * value, such as -7, gets the fallback text with the number appended.
	 */
	private String showErrMsg(int resultcode) {
		String errMsg;
		switch (resultcode) {
		case 0:
			errMsg = "操作失败";
			break;
		case 1:
			errMsg = "操作成功";
			break;
		case 2:
			errMsg = "同步成功";
			break;
		case -3:
			errMsg = "数据库操作失败";
			break;
		case -99:
			errMsg = "Md5验证失败";
			break;
		case -2:
			errMsg = "访问服务器失败";
			break;
		case -113:
			errMsg = "无备份信息";
			break;
		case -4:
			errMsg = "解析操作失败";
			break;
		case -98:
			errMsg = "操作超时";
			break;
		case -100:
			errMsg = "用户名密码出错";
			break;
		default:
			errMsg = "其他错误：" + resultcode;
			break;
		}
		return errMsg;
	}
}
