package com.garlero.yunhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.garlero.stub.Billing;
import com.garlero.stub.WebServiceStub;
import com.garlero.yh95013.R;
import com.garlero.yunhao.activitys.AccountInfoActivity;
import com.garlero.yunhao.activitys.CCActivity;
import com.garlero.yunhao.activitys.RechargeActivity;
import com.garlero.yunhao.activitys.RechargeCardActivity;
import com.garlero.yunhao.activitys.SelectUidActivity;
import com.garlero.yunhao.activitys.SmsSubscribeActivity;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.view.CustomDialog;
import com.garlero.yunhao.xml.GetLockedUIDParser;
import com.garlero.yunhao.xml.GetLockedUIDResult;
import com.garlero.yunhao.xml.GetRechargePackageElement;
import com.garlero.yunhao.xml.RegisterRsp;

/** Recharge and special numbers; every payment stand-in answers unpaid. */
public class PaymentTest extends AppTest
{
	private static String dialogText()
	{
		// the progress dialog, still up while a reply is on its way, has no message view
		TextView content = (TextView) ((CustomDialog) ShadowDialog.getLatestDialog()).getCustomView()
				.findViewById(R.id.tv_warning_dialog_content);
		return content == null ? "" : content.getText().toString();
	}

	private static void clickDialogOk()
	{
		((CustomDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.btn_warning_dialog_ok)
				.performClick();
	}

	private static List<WebServiceStub.Order> ordersOf(String phone)
	{
		List<WebServiceStub.Order> list = new ArrayList<WebServiceStub.Order>();
		synchronized (web().getOrders())
		{
			for (WebServiceStub.Order o : web().getOrders().values())
			{
				if (o.phone.equals(phone))
				{
					list.add(o);
				}
			}
		}
		return list;
	}

	@Test
	public void expiredUserPaysUnpaidOnEveryRouteUntilTestMarksOrderPaid() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
		final String phone = newPhone();
		String uid = logIn(phone, "102", "reg").getUid();
		Billing.expireOn(web().getAccountByUid(uid), LocalDate.of(2000, 1, 1));
		call(140, null);

		// 主界面：过期提示 -> 充值
		CCActivity main = Robolectric.buildActivity(CCActivity.class).setup().get();
		assertEquals(app.getString(R.string.expire), dialogText());
		clickDialogOk();
		assertEquals(RechargeActivity.class.getName(), nextStarted().getComponent().getClassName());

		// 更多 -> 账户信息 -> 续费
		main.findViewById(R.id.main_navigationbar_setting).performClick();
		Activity more = main.getLocalActivityManager().getActivity("MoreActivity");
		more.findViewById(R.id.ll_setting_info).performClick();
		AccountInfoActivity info = launch(nextStarted());
		final TextView expiry = (TextView) info.findViewById(R.id.tv_expired_time);
		assertEquals("2000年01月01日", expiry.getText().toString());
		info.findViewById(R.id.iv_recharge_name_button).performClick();
		final RechargeActivity recharge = launch(nextStarted());
		final ListView list = (ListView) recharge.findViewById(R.id.RechargeListView);
		waitFor("packages", () -> list.getAdapter().getCount() == 3 + 1);
		assertEquals("10元  包月套餐套餐", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		assertEquals(View.VISIBLE, recharge.findViewById(R.id.btn_sms_subscribe).getVisibility());

		// 支付宝：插件不在，只有提示
		recharge.findViewById(R.id.rl_paylist_alipay).performClick();
		assertTrue(dialogText().contains("支付宝安全支付服务"));
		// 银联：订单已下，插件不回 2001
		recharge.findViewById(R.id.rl_paylist_upomp).performClick();
		waitFor("UnionPay order", () -> ordersOf(phone).size() == 1);
		assertEquals("8", ordersOf(phone).get(0).channel);
		// 移动 MM：计费回调失败
		recharge.findViewById(R.id.rl_paylist_mobilemm).performClick();
		waitFor("MM billing", () -> "计费服务不可用，订购未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("12", ordersOf(phone).get(1).channel);
		// 充值卡
		recharge.findViewById(R.id.rl_paylist_rechargecard_mobile).performClick();
		Intent cardIntent = nextStarted();
		RechargeCardActivity card = launch(cardIntent);
		((TextView) card.findViewById(R.id.recharge_card_no_tv)).setText("1234567890");
		((TextView) card.findViewById(R.id.recharge_card_pass_tv)).setText("5678");
		card.findViewById(R.id.btn_recharge_card_pay_submit).performClick();
		waitFor("card order", () -> ordersOf(phone).size() == 3);
		waitFor("card dialog", () -> "系统正在为您充值，请稍后查询！".equals(dialogText()));
		assertEquals("60", ordersOf(phone).get(2).channel);

		List<WebServiceStub.Order> orders = ordersOf(phone);
		for (WebServiceStub.Order o : orders)
		{
			assertFalse(o.isPaid());
		}
		assertEquals(LocalDate.of(2000, 1, 1), Billing.expiry(web().getAccountByUid(uid)));
		assertEquals("2000-01-01", PreferencesConfig.getExpireTime());

		// 测试代码把充值卡订单设为已付，用户确认后刷新（DataLogic 134）
		Billing.pay(orders.get(2));
		clickDialogOk();
		shadowOf(recharge).receiveResult(cardIntent, 100, new Intent());
		final String paid = LocalDate.now().plusMonths(1).toString();
		waitFor("new expiry", () -> expiry.getText().toString().equals(
				paid.substring(0, 4) + "年" + paid.substring(5, 7) + "月" + paid.substring(8) + "日"));
		waitFor("balance", () -> "10".equals(PreferencesConfig.getString("TotalMessage", "")));
	}

	/** Activated user on the recharge screen with the server's packages listed. */
	private RechargeActivity rechargeScreen(String phone) throws Exception
	{
		logIn(phone, "102", "reg");
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		final ListView list = (ListView) recharge.findViewById(R.id.RechargeListView);
		waitFor("packages", () -> list.getAdapter().getCount() == 3 + 1);
		return recharge;
	}

	@Test
	public void cardFormRefusesEmptyFieldsThenSendsCardOrder() throws Exception
	{
		final String phone = newPhone();
		RechargeActivity recharge = rechargeScreen(phone);
		ListView list = (ListView) recharge.findViewById(R.id.RechargeListView);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		recharge.findViewById(R.id.rl_paylist_rechargecard_unicom).performClick();
		RechargeCardActivity card = launch(nextStarted());
		assertEquals("联通充值卡", ((TextView) card.findViewById(R.id.rechargecard_title_name)).getText().toString());
		View submit = card.findViewById(R.id.btn_recharge_card_pay_submit);
		submit.performClick();
		assertEquals("请输入充值卡卡号", ShadowToast.getTextOfLatestToast());
		((TextView) card.findViewById(R.id.recharge_card_no_tv)).setText("1234567890");
		((TextView) card.findViewById(R.id.recharge_card_pass_tv)).setText("   ");
		submit.performClick();
		assertEquals("请输入充值卡密码", ShadowToast.getTextOfLatestToast());
		assertTrue(ordersOf(phone).isEmpty());

		((TextView) card.findViewById(R.id.recharge_card_pass_tv)).setText("5678");
		submit.performClick();
		waitFor("card order", () -> ordersOf(phone).size() == 1);
		WebServiceStub.Order order = ordersOf(phone).get(0);
		assertEquals("61", order.channel);
		assertEquals("1234567890,5678", order.cardInfo);
		assertEquals(2, order.pkg.packageid);
		assertFalse(order.isPaid());
	}

	@Test
	public void smsSubscriptionOpensComposerWithServerCode() throws Exception
	{
		RechargeActivity recharge = rechargeScreen(newPhone());
		recharge.findViewById(R.id.btn_sms_subscribe).performClick();
		final SmsSubscribeActivity sms = launch(nextStarted());
		waitFor("access code", () -> sms.findViewById(R.id.btn_subscribe_service).getVisibility() == View.VISIBLE);
		assertEquals("订阅成功\n回复TD退订",
				((TextView) sms.findViewById(R.id.sms_order_recharge_info)).getText().toString());
		sms.findViewById(R.id.btn_subscribe_service).performClick();
		Intent composer = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, composer.getAction());
		assertEquals("smsto:1065800895013", composer.getDataString());
		assertEquals("YH", composer.getStringExtra("sms_body"));
	}

	@Test
	public void specialNumberLockedUnpaidThenBoundOncePaid() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		final String phone = newPhone();
		assertEquals(103401, logIn(phone, "102", "login").getCode());
		ActivityController<SelectUidActivity> first = Robolectric.buildActivity(SelectUidActivity.class,
				new Intent(app, SelectUidActivity.class).putExtra("registerPhone", phone)).setup();
		SelectUidActivity select = first.get();
		final ListView list = (ListView) select.findViewById(R.id.lv_select_uid);
		waitFor("free numbers", () -> list.getAdapter().getCount() == 5);

		// 第2页：靓号类别；第3页：该类别的号码
		select.findViewById(R.id.btn_get_special_uid).performClick();
		waitFor("categories", () -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("尾号三连号", ((TextView) row.findViewById(R.id.tv_special_uid_package_name)).getText().toString());
		list.performItemClick(row, 0, 0);
		select.findViewById(R.id.btn_uid_alipay).performClick();
		waitFor("special numbers", () -> list.getAdapter().getCount() > 0);
		row = list.getAdapter().getView(0, null, list);
		String shown = ((TextView) row.findViewById(R.id.tv_special_uid_package_name)).getText().toString();
		assertTrue(shown, shown.matches("95013\\d{5}(\\d)\\1\\1"));
		String uid = shown.substring(5);
		list.performItemClick(row, 0, 0);
		select.findViewById(R.id.btn_uid_upomp).performClick();
		waitFor("number order", () -> ordersOf(phone).size() == 1);
		assertEquals(uid, ordersOf(phone).get(0).uid);
		assertEquals("1", ordersOf(phone).get(0).payType);
		first.pause().stop().destroy();

		// 未支付：离开选号界面，再次登录仍须选号，号码仍锁定，弹出已锁定号码的支付框
		assertEquals(103401, logIn(phone, "102", "login").getCode());
		GetLockedUIDResult locked = ((GetLockedUIDParser) call(142, phone)).getRsp();
		assertEquals(uid, locked.getUID());
		assertEquals(1, locked.getState());
		GetRechargePackageElement element = new GetRechargePackageElement();
		element.setPackageId(locked.getPackageID());
		element.setSellPrice(locked.getMoney());
		element.setPayMonth(locked.getPayMonth());
		select = launch(new Intent(app, SelectUidActivity.class).putExtra("registerPhone", phone)
				.putExtra("packageElement", element).putExtra("lockedUid", uid));
		View dialog = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
		{
			View v = ((CustomDialog) d).getCustomView();
			dialog = d.isShowing() && v.findViewById(R.id.tv_uid_content) != null ? v : dialog;
		}
		assertTrue(((TextView) dialog.findViewById(R.id.tv_uid_content)).getText().toString().contains(uid));
		dialog.findViewById(R.id.btn_locked_uid_upomp).performClick();
		waitFor("second order", () -> ordersOf(phone).size() == 2);
		assertFalse(ordersOf(phone).get(1).isPaid());
		assertNull(web().getAccountByPhone(phone));

		// 测试代码设为已付后，登录绑定该号码
		Billing.pay(ordersOf(phone).get(1));
		RegisterRsp bound = logIn(phone, "102", "login");
		assertEquals(0, bound.getCode());
		assertEquals(uid, PreferencesConfig.getUserID());
		assertTrue(PreferencesConfig.isActivate());
	}
}
