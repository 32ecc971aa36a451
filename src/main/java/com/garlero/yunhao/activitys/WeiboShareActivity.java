package com.garlero.yunhao.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.observer.DataLogic;

import java.util.HashMap;

/**
 * 分享到微博: 编辑分享内容后交给系统的分享程序(微博客户端等)发出。
 * 从分享程序返回后向服务器报告一次微博分享(DataLogic 350 "weiboShare"),
 * 分享奖励的提示由 ShareListActivity 处理 350 的应答时显示。
 */
public class WeiboShareActivity extends BaseActivity implements OnClickListener {

	/** 分享类型, 由 ShareListActivity 在启动前设置: 1 腾讯微博, 2 新浪微博 */
	public static int SHARE_TYPE = 2;

	private static final int SHARE_TYPE_TENCENT = 1;

	private static final int REQUEST_SHARE = 1;

	private EditText mEtContent;

	/** 已报告分享, 等待服务器应答 */
	private boolean mWaitResult = false;

	@Override
	protected int getContentView() {
		return R.layout.activity_weibo_share;
	}

	@Override
	protected void initView() {
		setTitleBtnLeft(R.drawable.icon_title_btn_back_selector);
		findViewById(R.id.btn_title_left).setOnClickListener(this);
		mEtContent = (EditText) findViewById(R.id.et_weibo_share_content);
		findViewById(R.id.btn_weibo_share).setOnClickListener(this);

		if (SHARE_TYPE == SHARE_TYPE_TENCENT) {
			setTitleText(getString(R.string.setting_share_tencentweibo));
			mEtContent.setText(R.string.setting_share_tencent_content);
		} else {
			setTitleText(getString(R.string.setting_share_sinaweibo));
			mEtContent.setText(R.string.setting_share_sina_content);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_weibo_share:
			share();
			break;
		default:
			break;
		}
	}

	private void share() {
		String content = mEtContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			PublicUtil.showToast(this, "分享内容不能为空", Toast.LENGTH_SHORT);
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, content);
		try {
			startActivityForResult(Intent.createChooser(send, getTitleString()), REQUEST_SHARE);
		} catch (ActivityNotFoundException e) {
			PublicUtil.showToast(this, getString(R.string.setting_share_fail), Toast.LENGTH_LONG);
		}
	}

	private String getTitleString() {
		return getString(SHARE_TYPE == SHARE_TYPE_TENCENT ? R.string.setting_share_tencentweibo
				: R.string.setting_share_sinaweibo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 分享程序不返回结果, 回到本页即视为已分享
		if (requestCode == REQUEST_SHARE) {
			reportShare();
		}
	}

	private void reportShare() {
		showProgressDialog(null, "正在提交分享，请稍候...");
		mWaitResult = true;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("shareType", "weiboShare");
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_SMS_NAD_SHARE_SUCCESS, map);
	}

	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {
		if (sender != DataLogic.getInstance() || !mWaitResult) {
			return;
		}
		switch (dataId) {
		// 分享失败(提示由 ShareListActivity 显示)
		case DataLogic.WHAT_SMS_NAD_SHARE_ERROR:
			mWaitResult = false;
			closeProgressDialog();
			finish();
			break;
		case 350:
			if (obj != null) {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				HashMap<String, Object> resultMap = (HashMap) obj;
				if ("shareType".equals(resultMap.get("type"))) {
					mWaitResult = false;
					closeProgressDialog();
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void registerListener() {
		DataLogic.getInstance().addListener(this);
	}

	@Override
	public void unregisterListener() {
		DataLogic.getInstance().removeListener(this);
	}
}
