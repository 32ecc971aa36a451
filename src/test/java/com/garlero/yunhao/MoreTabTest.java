package com.garlero.yunhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smackx.packet.VCard;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.garlero.stub.Billing;
import com.garlero.stub.WebServiceStub;
import com.garlero.xmpp.XMPPManager;
import com.garlero.yh95013.R;
import com.garlero.yh95013.wxapi.WXEntryActivity;
import com.garlero.yunhao.activitys.AccountInfoActivity;
import com.garlero.yunhao.activitys.MoreActivity;
import com.garlero.yunhao.activitys.MorePageActivity;
import com.garlero.yunhao.activitys.SettingActivity;
import com.garlero.yunhao.activitys.SettingOpenTimeActivity;
import com.garlero.yunhao.activitys.ShareListActivity;
import com.garlero.yunhao.activitys.ToolsManageActivity;
import com.garlero.yunhao.activitys.WeiboShareActivity;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.MenuEntity;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.observer.ThreadLogic;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** The fourth tab and the screens it opens, for a user activated through ThreadLogic. */
public class MoreTabTest extends AppTest
{
	private String mPhone;
	private String mUid;

	@Before
	public void freshXmpp() throws Exception
	{
		Field f = XMPPManager.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		XMPPManager old = (XMPPManager) f.get(null);
		if (old != null)
		{
			old.stop();
			f.set(null, null);
		}
	}

	/** Registration as ActiveActivity does it: code by SMS, then 135 "reg"; online: XMPP login (110). */
	private void activate(boolean online) throws Exception
	{
		mPhone = newPhone();
		logIn(mPhone, "102", "reg");
		mUid = PreferencesConfig.getUserID();
		if (online)
		{
			goOnline();
		}
	}

	private void goOnline() throws Exception
	{
		ThreadLogic.getInstance().sendMessage(110);
		waitFor("online", () -> PreferencesConfig.isOnline());
	}

	private WebServiceStub.Account account()
	{
		return web().getAccountByUid(mUid);
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent)
	{
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static <T extends Activity> T start(Class<T> cls)
	{
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	private static <T extends Activity> T started(Activity from) throws Exception
	{
		return launch(shadowOf(from).getNextStartedActivity());
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	private static Dialog dialog()
	{
		return ShadowDialog.getLatestDialog();
	}

	private static void pick(Dialog d, int listId, int position)
	{
		AdapterView<?> list = (AdapterView<?>) d.findViewById(listId);
		list.performItemClick(null, position, position);
	}

	private static List<Integer> menuIcons(Activity more)
	{
		List<Integer> icons = new ArrayList<Integer>();
		collect((ViewGroup) more.findViewById(R.id.setting_pagerMenu), icons);
		return icons;
	}

	private static void collect(ViewGroup group, List<Integer> icons)
	{
		for (int i = 0; i < group.getChildCount(); i++)
		{
			View child = group.getChildAt(i);
			if (child instanceof GridView)
			{
				GridView grid = (GridView) child;
				for (int j = 0; j < grid.getAdapter().getCount(); j++)
				{
					icons.add(((MenuEntity) grid.getAdapter().getItem(j)).getMenuIcon());
				}
			} else if (child instanceof ViewGroup)
			{
				collect((ViewGroup) child, icons);
			}
		}
	}

	private static void clickMenu(Activity more, int icon)
	{
		List<GridView> grids = new ArrayList<GridView>();
		findGrids((ViewGroup) more.findViewById(R.id.setting_pagerMenu), grids);
		for (GridView grid : grids)
		{
			for (int j = 0; j < grid.getAdapter().getCount(); j++)
			{
				if (((MenuEntity) grid.getAdapter().getItem(j)).getMenuIcon() == icon)
				{
					grid.performItemClick(null, j, j);
					return;
				}
			}
		}
		throw new AssertionError("no menu entry " + icon);
	}

	private static void findGrids(ViewGroup group, List<GridView> grids)
	{
		for (int i = 0; i < group.getChildCount(); i++)
		{
			View child = group.getChildAt(i);
			if (child instanceof GridView)
			{
				grids.add((GridView) child);
			} else if (child instanceof ViewGroup)
			{
				findGrids((ViewGroup) child, grids);
			}
		}
	}

	@Test
	public void j22MoreTabShowsNumberStateAndUploadsAvatar() throws Exception
	{
		activate(false);
		final MoreActivity more = start(MoreActivity.class);
		assertEquals("95013" + mUid.substring(0, 5) + "...", text(more, R.id.yunhao_telephone));
		assertEquals(mPhone, text(more, R.id.tv_settinginfo_telephone_number));
		assertEquals("个人中心(离线)", text(more, R.id.tv_title_name));
		assertTrue(menuIcons(more).contains(R.drawable.setting_set));
		goOnline();
		waitFor("online title", () -> "个人中心".equals(text(more, R.id.tv_title_name)));

		more.findViewById(R.id.iv_settinginfo).performClick();
		pick(dialog(), R.id.lv_listview_dialog, 1);
		ShadowActivity.IntentForResult gallery = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(more).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		ShadowActivity.IntentForResult crop = shadowOf(more).getNextStartedActivityForResult();
		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		shadowOf(more).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor("portrait shown", () -> !PreferencesConfig.getString("user_portrait_uri", "").isEmpty());
		VCard card = new VCard();
		card.load(XMPPManager.getXMPPManager().getConnectionAdapter().getXMPPConnection());
		assertNotNull(card.getAvatar());
		waitFor("portrait on screen", () -> shadowOf(((android.widget.ImageView) more.findViewById(R.id.iv_settinginfo))
				.getDrawable()).getCreatedFromResId() != R.drawable.icon_person);
	}

	@Test
	public void j23EachSettingStored() throws Exception
	{
		activate(false);
		final SettingActivity s = start(SettingActivity.class);
		waitFor("open hours", () -> s.getString(R.string.allday).equals(text(s, R.id.yunhao_opentime_tv)));

		// custom open hours
		s.findViewById(R.id.yunhao_opentime_iv).performClick();
		dialog().findViewById(R.id.opentime_cunstom).performClick();
		ShadowActivity.IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
		SettingOpenTimeActivity t = start(SettingOpenTimeActivity.class, req.intent);
		t.findViewById(R.id.rl_set_opentime).performClick();
		TimePickerDialog picker = (TimePickerDialog) dialog();
		picker.updateTime(8, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		t.findViewById(R.id.rl_set_closetime).performClick();
		picker = (TimePickerDialog) dialog();
		picker.updateTime(22, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		t.findViewById(R.id.btn_seting_opentime_ok).performClick();
		shadowOf(s).receiveResult(req.intent, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		waitFor("hours on server", () -> "0830".equals(account().openTime) && "2215".equals(account().closeTime));

		// web password
		s.findViewById(R.id.btn_yunhaoset_netpwd).performClick();
		waitFor("web password", () -> account().webPwd != null);
		waitFor("password shown", () -> {
			TextView content = (TextView) dialog().findViewById(R.id.tv_warning_dialog_content);
			return content != null && dialog().isShowing() && content.getText().toString().contains(account().webPwd);
		});

		// IVR warning type
		s.findViewById(R.id.rl_yunhaoset_ivr_warn).performClick();
		pick(dialog(), R.id.lv_listview_dialog, 2);
		waitFor("IVR type on server", () -> account().ruleValue == 2);

		// call method, dial sound and vibrate
		boolean sound = ((android.widget.CheckBox) s.findViewById(R.id.setting_cb_dial_sound)).isChecked();
		boolean vibrate = ((android.widget.CheckBox) s.findViewById(R.id.setting_cb_dial_vibrate)).isChecked();
		s.findViewById(R.id.rl_setting_keytone).performClick();
		s.findViewById(R.id.yunhao_dial_vibrate_rl).performClick();
		s.findViewById(R.id.rl_yunhaoset_callmethod).performClick();
		dialog().findViewById(R.id.opentime_day).performClick();

		final SettingActivity again = start(SettingActivity.class);
		waitFor("hours read back", () -> "08:30-22:15".equals(text(again, R.id.yunhao_opentime_tv)));
		waitFor("IVR type read back",
				() -> again.getString(R.string.ivr_warn_voice_to_sms).equals(text(again, R.id.tv_yunhaoset_ivr_warn)));
		assertEquals(again.getString(R.string.yunhao_calling), text(again, R.id.tv_yunhaoset_callmethod));
		assertEquals(!sound, ((android.widget.CheckBox) again.findViewById(R.id.setting_cb_dial_sound)).isChecked());
		assertEquals(!vibrate, ((android.widget.CheckBox) again.findViewById(R.id.setting_cb_dial_vibrate)).isChecked());
	}

	@Test
	public void j24BalancesShownAndNicknameChanged() throws Exception
	{
		activate(true);
		Billing.setSmsBalance(account(), 37);
		MoreActivity more = start(MoreActivity.class);
		waitFor("expiry refreshed", () -> PreferencesConfig.getInt("is_show_expire_time", -1) == 1);
		more.findViewById(R.id.ll_setting_info).performClick();
		final AccountInfoActivity info = started(more);
		assertEquals("95013" + mUid, text(info, R.id.tv_info_yunhao));
		assertEquals(mPhone, text(info, R.id.tv_info_mobile));
		waitFor("SMS balance", () -> text(info, R.id.tv_settinginfo_messagecont_1).contains("37"));
		waitFor("expiry row", () -> info.findViewById(R.id.rl_expired_time).getVisibility() == View.VISIBLE);
		assertFalse(text(info, R.id.tv_expired_time).isEmpty());

		info.findViewById(R.id.rl_info_nickname).performClick();
		Dialog d = dialog();
		((TextView) d.findViewById(R.id.et_warning_dialog_edittext)).setText("小云");
		d.findViewById(R.id.btn_warning_dialog_ok).performClick();
		waitFor("nickname saved", () -> "编辑成功！".equals(toast()));
		// the save task ends and its pool thread is free again
		waitFor("save task ended", () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey().getName().startsWith("pool-")
				&& Arrays.stream(t.getValue()).anyMatch(f -> "android.os.Looper".equals(f.getClassName()) && "loop".equals(f.getMethodName()))));
		assertEquals("小云", PreferencesConfig.getUserNickname());
		assertEquals("小云", text(info, R.id.tv_info_nickname));
		VCard card = new VCard();
		card.load(XMPPManager.getXMPPManager().getConnectionAdapter().getXMPPConnection());
		assertEquals("小云", card.getNickName());
	}

	private static Intent page(int page, int flag)
	{
		return new Intent(RuntimeEnvironment.getApplication(), MorePageActivity.class).putExtra("SETTING_PAGE", page)
				.putExtra("SETTING_FLAG", flag);
	}

	private static void addContact(String name, String number)
	{
		android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues r = new ContentValues();
		r.put(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);
		Uri raw = cr.insert(ContactsContract.RawContacts.CONTENT_URI, r);
		long id = Long.parseLong(raw.getLastPathSegment());
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		v.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		// the platform's provider notifies every change of the contact, the phone row included
		cr.notifyChange(ContactsContract.RawContacts.CONTENT_URI, null);
	}

	@Test
	public void j25EachMorePageOpensAndWorks() throws Exception
	{
		activate(false);
		for (int p : new int[] { 33, 38, 50 })
		{
			MorePageActivity a = start(MorePageActivity.class, page(p, 0));
			assertFalse("page " + p, a.isFinishing());
		}
		MorePageActivity feedback = start(MorePageActivity.class, page(34, 0));
		((TextView) feedback.findViewById(R.id.et_feedback_content)).setText("很好用");
		feedback.findViewById(R.id.btn_feedback_submit).performClick();
		Intent sms = shadowOf(feedback).getNextStartedActivity();
		assertEquals("smsto:95013", sms.getDataString());
		assertEquals("很好用", sms.getStringExtra("sms_body"));
		MorePageActivity call = start(MorePageActivity.class, page(35, 0));
		call.findViewById(R.id.btn_service_call).performClick();
		assertEquals("tel:95013", shadowOf(call).getNextStartedActivity().getDataString());

		final MorePageActivity faq = start(MorePageActivity.class, page(36, 0));
		waitFor("questions listed", () -> {
			ViewGroup list = (ViewGroup) faq.findViewById(R.id.ll_question_items);
			return list.getChildCount() > 0 && "什么是云号？".equals(((TextView) list.getChildAt(0)).getText().toString());
		});

		// friend recommend off: DataLogic uploads no contacts at login
		MorePageActivity friends = start(MorePageActivity.class, page(60, 0));
		friends.findViewById(R.id.cb_friend_recommend).performClick();
		friends.findViewById(R.id.cb_friend_verify).performClick();
		assertFalse(PreferencesConfig.getBoolean("setting_friend_recommend", true));
		assertTrue(PreferencesConfig.getBoolean("setting_friend_need_varify", false));
		final String friend = "138" + mPhone.substring(3);
		addContact("王五", friend);
		goOnline();
		waitFor("contacts loaded", () -> !DataLogic.getInstance().getUnregContacts().isEmpty()
				&& DataLogic.getInstance().isXMPPContactsReady());
		Thread.sleep(1000);
		assertTrue(account().uploadedNumbers.isEmpty());
		start(MorePageActivity.class, page(60, 0)).findViewById(R.id.cb_friend_recommend).performClick();
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_MATCH_CONTACTS_WITH_SERVER);
		waitFor("contacts uploaded", () -> account().uploadedNumbers.contains(friend));

		// invite: the server sends it, the results list shows it
		final MorePageActivity invite = start(MorePageActivity.class, page(37, 61));
		AdapterView<?> lv = (AdapterView<?>) invite.findViewById(R.id.lv_invite_list);
		assertEquals(1, lv.getAdapter().getCount());
		invite.findViewById(R.id.btn_invite_all).performClick();
		invite.findViewById(R.id.btn_invite_cloud).performClick();
		waitFor("invite sent", () -> invite.getString(R.string.your_send_yaoqing_text).equals(toast()));
		invite.findViewById(R.id.btn_invite_result).performClick();
		final MorePageActivity results = started(invite);
		waitFor("result listed", () -> {
			AdapterView<?> r = (AdapterView<?>) results.findViewById(R.id.lv_share_result);
			return r.getAdapter().getCount() == 1;
		});
		View row = ((AdapterView<?>) results.findViewById(R.id.lv_share_result)).getAdapter().getView(0, null, null);
		assertEquals(friend, ((TextView) row.findViewById(R.id.tv_phone)).getText().toString());
		assertEquals(results.getString(R.string.share_unregistered),
				((TextView) row.findViewById(R.id.tv_state)).getText().toString());
	}

	@Test
	public void j26PluginInstallShowsMenuEntryUninstallHidesIt() throws Exception
	{
		activate(false);
		final MoreActivity more = start(MoreActivity.class);
		waitFor("menu", () -> menuIcons(more).contains(R.drawable.setting_tools));
		assertFalse(menuIcons(more).contains(R.drawable.setting_sms));
		clickMenu(more, R.drawable.setting_tools);
		ToolsManageActivity tools = started(more);
		tools.findViewById(R.id.btn_sms_install).performClick();
		waitFor("installed", () -> PreferencesConfig.getBoolean("sms_backups", false));
		assertTrue(account().ymRegistered);
		waitFor("SMS backup in menu", () -> menuIcons(more).contains(R.drawable.setting_sms));

		tools.findViewById(R.id.rl_tools_sms).performClick();
		tools.findViewById(R.id.btn_uninstall_plugin).performClick();
		dialog().findViewById(R.id.btn_warning_dialog_ok).performClick();
		assertFalse(PreferencesConfig.getBoolean("sms_backups", true));
		waitFor("SMS backup gone from menu", () -> !menuIcons(more).contains(R.drawable.setting_sms));
	}

	@Test
	public void j27WechatAndWeiboSharesEndInTheirAnswers() throws Exception
	{
		activate(false);
		final ShareListActivity share = start(ShareListActivity.class);
		share.findViewById(R.id.rl_share_sinaweibo).performClick();
		WeiboShareActivity weibo = started(share);
		weibo.findViewById(R.id.btn_weibo_share).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(weibo).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		shadowOf(weibo).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		waitFor("share rewarded", () -> share.getString(R.string.getSmsten).equals(toast()));
		assertTrue(weibo.isFinishing());
		assertEquals(10, Billing.smsBalance(account()));

		share.findViewById(R.id.rl_share_tencentweibo).performClick();
		weibo = started(share);
		assertEquals(1, WeiboShareActivity.SHARE_TYPE);
		weibo.findViewById(R.id.btn_weibo_share).performClick();
		shadowOf(weibo).receiveResult(shadowOf(weibo).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		waitFor("already shared today", () -> "分享成功".equals(toast()));

		share.findViewById(R.id.rl_share_wx).performClick();
		pick(dialog(), R.id.lv_wechat_alert_items, 0);
		assertEquals(share.getString(R.string.wechat_prompt), toast());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		share.findViewById(R.id.rl_share_wx).performClick();
		pick(dialog(), R.id.lv_wechat_alert_items, 0);
		WXEntryActivity answer = start(WXEntryActivity.class,
				new Intent(share, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0));
		assertEquals(answer.getString(R.string.errcode_success), toast());
		assertTrue(answer.isFinishing());
	}
}
