/*
 * Shows the share targets and routes each tap. The two weibo rows open WeiboShareActivity. The
 * WeChat row registers the app with the WeChat API held by CCApplication and offers a two-choice
 * alert: the first choice shares a webpage message to a chat session, the second to the timeline.
 * Each choice works only when WeChat is installed, and the timeline also needs a high enough API
 * level. Replies about the share reward arrive from DataLogic through handleDataEvent while the
 * activity is a listener, and each outcome ends in a toast.
 */
package com.garlero.yunhao.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.CCApplication;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.utils.WechatAlert;
import com.garlero.yunhao.utils.WechatAlert.OnAlertSelectId;
import com.garlero.yunhao.xml.GetShareResult;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.HashMap;

public class ShareListActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout rl_sinaShare, rl_tencentShare, rl_share_wx;
//必须大于等于这个值，支持分享朋友圈
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	@Override
	protected int getContentView() {
		return R.layout.activity_setting_sharelist;
	}

	@Override
	protected void initView() {
		findViewById(R.id.calllog_activity_back).setOnClickListener(this);
		rl_sinaShare = (RelativeLayout) findViewById(R.id.rl_share_sinaweibo);
		rl_tencentShare = (RelativeLayout) findViewById(R.id.rl_share_tencentweibo);
		rl_share_wx = (RelativeLayout) findViewById(R.id.rl_share_wx);

		rl_sinaShare.setOnClickListener(this);
		rl_tencentShare.setOnClickListener(this);
		rl_share_wx.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calllog_activity_back:
			finish();
			break;

		case R.id.rl_share_sinaweibo:// 分享——新浪
			Intent sinaShare = new Intent(this, WeiboShareActivity.class);
			// The share target goes through the static field SHARE_TYPE rather than the intent,
			// set before startActivity: 2 for the Sina row, 1 for the Tencent row.
			WeiboShareActivity.SHARE_TYPE = 2;
			startActivity(sinaShare);
			break;
		case R.id.rl_share_tencentweibo:// 分享——腾讯
			Intent tecentShare = new Intent(this, WeiboShareActivity.class);
			WeiboShareActivity.SHARE_TYPE = 1;
			startActivity(tecentShare);
			break;
		// Registers the app with the WeChat API on every tap, before the alert choices use
		// isWXAppInstalled, getWXAppSupportAPI and sendReq on the same api object.
		case R.id.rl_share_wx:// 微信
			// 将该app注册到微信
			CCApplication.getApplication().api.registerApp("YOUR_WECHAT_APP_ID");
			WechatAlert.showAlert(this, getString(R.string.open_wechat),
					getResources().getStringArray(R.array.send_img_item), null,
					new OnAlertSelectId() {

						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							// whichButton is matched against MMAlertSelectOne (0) and
							// MMAlertSelectTwo (1); any other value falls through both cases and
							// does nothing.
							case MMAlertSelectOne:

								if (CCApplication.getApplication().api
										.isWXAppInstalled()) {
									shareFriends(false);
								} else {
									PublicUtil.showToast(ShareListActivity.this,
											getString(R.string.wechat_prompt),
										Toast.LENGTH_LONG);
								}

								break;
							case MMAlertSelectTwo:

								if (CCApplication.getApplication().api
										.isWXAppInstalled()) {
									// The timeline needs an installed client whose reported API
									// level is at least TIMELINE_SUPPORTED_VERSION; an older
									// client gets the wechat_friendgroup toast instead.
									if (CCApplication.getApplication().api
											.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
										shareFriends(true);
									} else {
										PublicUtil
												.showToast(
														ShareListActivity.this,
														getString(R.string.wechat_friendgroup),
													Toast.LENGTH_LONG);
									}
								} else {
									PublicUtil.showToast(ShareListActivity.this,
											getString(R.string.wechat_prompt),
										Toast.LENGTH_LONG);
								}
								break;
							}
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a webpage message from the share URL and title resources, with the launcher icon as
	 * the thumbnail. It goes to the timeline when isTimeline is true and to a chat session
	 * otherwise.
	 */
	public void shareFriends(boolean isTimeline) {

		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = getString(R.string.wechat_shar_url);
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = getString(R.string.wechat_share_title);
		msg.description = " ";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		msg.thumbData = WechatAlert.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();

		// The tag joins the type with the current millisecond count, so each request gets a fresh
		// tag such as "webpage12345".
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		CCApplication.getApplication().api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// A null type yields the bare millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private static final int MMAlertSelectOne = 0;
	private static final int MMAlertSelectTwo = 1;

	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {

		// 数据层来的消息
		if (sender == DataLogic.getInstance()) {
			// Only events sent by DataLogic reach this point, and the progress dialog is closed
			// before the id is checked.
			this.closeProgressDialog();
			switch (dataId) {

			case DataLogic.WHAT_SMS_NAD_SHARE_ERROR:
				PublicUtil.showToast(this, getString(R.string.share_error),
					Toast.LENGTH_LONG);
				break;
			// 获取分享
			case DataLogic.WHAT_SMS_NAD_SHARE_SUCCESS:
				if (obj != null) {

					@SuppressWarnings({ "unchecked", "rawtypes" })
					HashMap<String, Object> resultMap = (HashMap) obj;
					// 返回结果中type=shareType（分享）
					String type = (String) resultMap.get("type");
					GetShareResult shareRes = (GetShareResult) resultMap
							.get("result");
					if ("shareType".equals(type)) {

						// 获取分享
						if (shareRes.getCode() == 0) {
							// Code 0 means a reward: remarks 1 and 15 have their own messages, and
							// any other remark is put into the day-count text, so remark 3 reports
							// three days in a row.
							int remark = shareRes.getRemark();
							switch (remark) {
							case 1:
								PublicUtil.showToast(this,
										getString(R.string.getSmsten),
									Toast.LENGTH_LONG);
								break;
							// 如果连续分享15天，获取50条短信
							case 15:
								int iscomplete = shareRes.getIscomplete();// 是否已经完成连续分享，0=未完成，1=已完成。
								// For remark 15 a toast appears only when iscomplete is 1;
								// otherwise nothing is shown.
								if (iscomplete == 1) {
									PublicUtil.showToast(this,
											getString(R.string.getSmsfifty),
										Toast.LENGTH_LONG);
								}
								break;
							default:
								PublicUtil.showToast(this, "您已连续分享" + remark
										+ "天,恭喜您^_^获赠10条免费短信",
									Toast.LENGTH_LONG);
								break;
							}
							// This break leaves the dataId switch, so the code checks below run
							// only when the code is not 0.
							break;
						}
						// 成功分享
						if (shareRes.getCode() == 103409) {
							// 提示成功
							PublicUtil.showToast(this, "分享成功",
								Toast.LENGTH_LONG);
							break;
						}
						// Code 110502 shows the same success toast as 103409 above.
						if (shareRes.getCode() == 110502) {
							// 提示成功
							PublicUtil.showToast(this, "分享成功",
								Toast.LENGTH_LONG);
							break;
						}
						// 其他错误
						if (TextUtils.isEmpty(shareRes.getDesc())) {
							// A null or empty desc falls back to the generic share_error text;
							// otherwise the server's desc is shown.
							PublicUtil.showToast(this,
									getString(R.string.share_error),
								Toast.LENGTH_LONG);
						} else {
							PublicUtil.showToast(this, shareRes.getDesc(),
								Toast.LENGTH_LONG);
						}
					}
				}
				break;
			}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
