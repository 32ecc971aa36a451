package com.garlero.yunhao.xmpp;

import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.utils.CCUtil;

/** Phone contacts are uploaded and matched to the service's users through the friends list (DES-coded). */
public class ContactMatchTest extends XmppCase
{
	@Test
	public void phoneContactMatchedToFriend() throws Exception
	{
		final String me = activate();
		mPeer = new Peer();
		mPeer.befriend(me);
		final String peerNumber = CCUtil.getUNumber(mPeer.uid);

		// 用户在通讯录里存下对方的手机号
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues account = new ContentValues();
		account.putNull(RawContacts.ACCOUNT_NAME);
		long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, account));
		ContentValues name = new ContentValues();
		name.put(Data.RAW_CONTACT_ID, raw);
		name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		name.put(StructuredName.DISPLAY_NAME, "老张");
		resolver.insert(Data.CONTENT_URI, name);
		ContentValues phone = new ContentValues();
		phone.put(Data.RAW_CONTACT_ID, raw);
		phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		phone.put(Phone.NUMBER, mPeer.phone);
		phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
		resolver.insert(Data.CONTENT_URI, phone);

		waitFor("contact matched", () -> {
			for (ContactEntity c : DataLogic.getInstance().getLocalContacts())
				if (peerNumber.equals(c.getUNumber()))
					return true;
			return false;
		});
		assertTrue(web().getAccountByUid(me).uploadedNumbers.contains(mPeer.phone));
	}
}
