package com.garlero.yunhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.garlero.stub.Billing;
import com.garlero.stub.WebServiceStub;
import com.garlero.yh95013.R;
import com.garlero.yunhao.activitys.ActiveActivity;
import com.garlero.yunhao.activitys.CCActivity;
import com.garlero.yunhao.activitys.SelectUidActivity;
import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.xml.GetRechargePackageElement;

/** Activation, number choice, expiry refresh and revocation. */
public class ActivationTest extends AppTest
{
	/** Types the phone on the activation screen and taps the button; the code comes by SMS. */
	static ActiveActivity typePhone(String phone)
	{
		ActiveActivity active = Robolectric.buildActivity(ActiveActivity.class).setup().get();
		((EditText) active.findViewById(R.id.et_register_number)).setText(phone);
		active.findViewById(R.id.btn_login).performClick();
		return active;
	}

	/** Activates the phone as a user does and returns the main screen's intent. */
	static Intent activate(String phone) throws Exception
	{
		web().setServerAssignsNumber(true);
		typePhone(phone);
		return waitStarted(CCActivity.class);
	}

	static Intent waitStarted(Class<?> cls) throws Exception
	{
		final Intent[] next = new Intent[1];
		waitFor(cls.getSimpleName(), () -> (next[0] = nextStarted()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Whether a dialog on screen says the text. */
	static boolean dialogSays(String text)
	{
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			TextView content = (TextView) dialog.findViewById(R.id.tv_warning_dialog_content);
			if (dialog.isShowing() && content != null && content.getText().toString().contains(text))
			{
				return true;
			}
		}
		return false;
	}

	/** How many statistics records of the type the web service holds for the number. */
	static long statistics(String typeid, String uid)
	{
		synchronized (web().getStatistics())
		{
			return web().getStatistics().stream()
					.filter(r -> typeid.equals(r.get("typeid")) && uid.equals(r.get("Uid"))).count();
		}
	}

	@After
	public void numbersAreChosenAgain()
	{
		web().setServerAssignsNumber(false);
	}

	@Test
	public void phoneActivatedByCodeFromSms() throws Exception
	{
		Intent main = activate("13812340001");
		WebServiceStub.Account account = web().getAccountByPhone("13812340001");
		assertEquals(account.uid, PreferencesConfig.getUserID());
		assertEquals("95013" + account.uid, PreferencesConfig.getUserNumber());
		assertEquals(16, PreferencesConfig.getUserXMPPPassword().length());
		assertEquals(LocalDate.now().plusDays(WebServiceStub.TRIAL_DAYS).toString(), PreferencesConfig.getExpireTime());
		assertTrue(PreferencesConfig.isActivate());

		launch(main);
		assertTrue(dialogSays("13812340001") && dialogSays("95013" + account.uid));

		// 清除数据后同一手机再激活：是登录，只记激活日志，不再记注册日志
		waitFor("registration log", () -> statistics("3", account.uid) == 1);
		PreferencesConfig.clearSharedPreferences();
		activate("13812340001");
		assertEquals(account.uid, PreferencesConfig.getUserID());
		waitFor("second activation log", () -> statistics("2", account.uid) >= 2);
		assertEquals(1, statistics("3", account.uid));
	}

	@Test
	public void invalidPhoneRefused() throws Exception
	{
		ActiveActivity active = typePhone("23812340002");
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(active.findViewById(R.id.btn_get_code_again).isEnabled());
	}

	@Test
	public void wrongCodeRefusedThenTypedCodeAccepted() throws Exception
	{
		web().setServerAssignsNumber(true);
		web().setSmsCarrier(null);
		ActiveActivity active;
		try
		{
			// no SMS arrives: after its wait the screen asks for the code
			active = typePhone("13812340003");
			try
			{
				waitFor("manual entry", () -> !active.verifyViewFlag());
			}
			catch (AssertionError e)
			{
				// the screen waits about 15 s for the SMS
				waitFor("manual entry", () -> !active.verifyViewFlag());
			}
		}
		finally
		{
			web().setSmsCarrier((from, body) -> com.garlero.stub.host.HostSetup.deliverSms(from, body));
		}
		EditText code = (EditText) active.findViewById(R.id.et_verification_code);
		active.findViewById(R.id.btn_get_code_again).performClick();
		waitFor("code from SMS", () -> code.getText().length() == 6);
		String sent = code.getText().toString();

		code.setText(sent.equals("000000") ? "111111" : "000000");
		active.findViewById(R.id.btn_login).performClick();
		waitFor("refusal", () -> dialogSays(active.getString(R.string.error_code)));
		assertFalse(PreferencesConfig.isActivate());

		code.setText(sent);
		active.findViewById(R.id.btn_login).performClick();
		waitStarted(CCActivity.class);
		assertEquals(web().getAccountByPhone("13812340003").uid, PreferencesConfig.getUserID());
	}

	@Test
	public void freeNumberChosen() throws Exception
	{
		web().setServerAssignsNumber(false);
		typePhone("13812340004");
		SelectUidActivity select = launch(waitStarted(SelectUidActivity.class));
		ListView list = (ListView) select.findViewById(R.id.lv_select_uid);
		waitFor("free numbers", () -> list.getAdapter().getCount() == 5);
		list.performItemClick(null, 2, 2);
		String chosen = ((GetRechargePackageElement) list.getAdapter().getItem(2)).getUid();
		select.findViewById(R.id.btn_uid_alipay).performClick();

		waitStarted(CCActivity.class);
		assertEquals(chosen, web().getAccountByPhone("13812340004").uid);
		assertEquals(chosen, PreferencesConfig.getUserID());
	}

	@Test
	public void expiryRefreshedAtFrontThenRevocationWipes() throws Exception
	{
		Intent intent = activate("13812340005");
		WebServiceStub.Account account = web().getAccountByPhone("13812340005");
		intent.removeExtra("tips");
		ActivityController<CCActivity> main = Robolectric.buildActivity(CCActivity.class, intent).setup();

		Billing.expireOn(account, LocalDate.now().plusDays(400));
		main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.pause().resume();
		waitFor("new expiry", () -> Billing.expiry(account).toString().equals(PreferencesConfig.getExpireTime()));

		web().revoke(account.uid);
		main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.pause().resume();
		waitFor("invalid-number dialog", () -> dialogSays("该号码已经无效"));
		assertFalse(PreferencesConfig.isActivate());
		assertEquals("", PreferencesConfig.getUserID());
	}
}
