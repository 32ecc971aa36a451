/*
 * Reads and writes the Android contacts provider through a ContentResolver. Contacts are turned
 * into flat arrays of alternating numeric code and value strings, into tagged text strings, or
 * into version maps, and they are written back from ContentValues arrays or ContactInfo objects.
 * The batch readers walk Data rows sorted by contact id and emit a contact each time the id
 * changes. The writers first create raw contacts with aggregation disabled and version -10000,
 * then bulk insert data rows tied to those raw ids. Instance methods use the resolver set through
 * the constructor or setter, static methods take it as an argument, and deletes run in batches of
 * at most 500 ids.
 */
package com.ixletra.singlepim;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人操作类
 */
public class ContactManager {

	/**
	 * Milliseconds spent inside the background tasks of insertContactPoolArray. Every task adds to
	 * it across calls, writing from pool threads, and nothing in this class resets it.
	 */
	public static long time = 0;
	/**
	 * 联系人ContentResolver
	 */
	private ContentResolver contentResolver;
	/**
	 * Log tag used only by the static initVersion.
	 */
	private static final String tag = "ContactManager";

	/**
	 * Leaves the resolver null, so setContentResolver must be called before any instance method
	 * that queries or updates.
	 */
	public ContactManager() {
		
	}
	public ContactManager(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	public ContentResolver getContentResolver() {
		return contentResolver;
	}

	public void setContentResolver(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}
	
	
	
	/**
	 * 根据联系人Id获取联系人信息
	 * 
	 * @param contact_Id
	 * @return 联系人信息结构数组
	 */
	public String[] getContactArrayById(int contact_Id) {

		// The finally block closes the cursor on every path out of the try, including the early
		// return on a null cursor.
		Cursor cursor = null;
		// The result is collected as pairs: each even index holds a numeric code as a string and
		// the following index holds its value. A contact whose only data is a home email gives
		// ["1", address].
		List<String> li_InfoType = new ArrayList<String>();
		LogUtils.printWithSystemOut("ContactManager.java getContactArrayById Begin");
		try {
			// Set only when a name row yields a non-empty family or given name; it decides whether
			// the placeholder name pair is appended after the loop.
			boolean hasName = false;
				// RawContactsEntity returns one row per data item of every raw contact that
				// belongs to the contact. The null projection returns all columns, which is why
				// typed column names such as GIVEN_NAME resolve through getColumnIndexOrThrow.
				cursor = contentResolver.query(ContactsContract.RawContactsEntity.CONTENT_URI, null,
				        ContactsContract.Data.CONTACT_ID + " = " + contact_Id, null, null);
			if (cursor == null) {
				return null;
			}

			// An empty cursor skips the loop, so the result is just the placeholder pair ["75",
			// "未命名"].
			if (cursor.getCount() > 0) {
				String mimetype;
				String data2, data3, data5;
				while (cursor.moveToNext()) {
					mimetype = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE));

					// Rows without a MIME type carry no data item and add nothing.
					if (mimetype == null || mimetype.length() <= 0) {
						continue;
					}

					// Kinds are matched on the end of the MIME type string, so the StructuredName
					// item type, which ends in /name, lands in this branch.
					if (mimetype.endsWith("/name")) {
						// 姓名
						data2 = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
						data3 = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
						// 中间名
						data5 = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));

						// The family name goes out under code 76 after StringUtil.half2Fullchange.
						// It is added before the given name, so the list holds family first, then
						// given.
						if (data3 != null && !data3.equals("")) {
							li_InfoType.add(String.valueOf(76));
							li_InfoType.add(StringUtil.half2Fullchange(data3));
							hasName = true;
						}

						// The middle name is joined in front of the given name with no separator,
						// so middle "B" and given "A" become "BA". When there is no given name,
						// the middle name stands alone. The result goes out under code 75.
						if (data5 != null && !data5.equals("")) {

							if (data2 != null && !"".equals(data2)) {
								data2 = data5 + data2;
							} else {
								data2 = data5;
							}
						}

						if (data2 != null && !data2.equals("")) {
							li_InfoType.add(String.valueOf(75));
							li_InfoType.add(StringUtil.half2Fullchange(data2));
							hasName = true;
						}

					} else if (mimetype.endsWith("/email_v2")) {
						// 邮箱
						int type_email = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.TYPE));
						String email = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA));
						if (email != null && !email.equals("")) {

							// Only home, work and other emails are kept, as codes 1, 2 and 3.
							// Mobile, custom and any other email type is dropped.
							switch (type_email) {
							case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
								li_InfoType.add(String.valueOf(1));
								li_InfoType.add(email);
								break;
							case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
								li_InfoType.add(String.valueOf(2));
								li_InfoType.add(email);
								break;

							case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
								li_InfoType.add(String.valueOf(3));
								li_InfoType.add(email);
								break;

							case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:

								break;

							default:
								break;

							}
						}
					} else if (mimetype.endsWith("/im") || mimetype.endsWith("/nickname")) {
					} else if (mimetype.endsWith("/note")) {
						// IM and nickname rows hit the empty branch above and emit nothing. A
						// non-empty note is copied as stored under code 37, with no
						// half2Fullchange, unlike names and addresses.
						String note = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA1));
						if (note != null && !note.equals("")) {
							li_InfoType.add(String.valueOf(37));
							li_InfoType.add(note);
						}
					} else if (mimetype.endsWith("/organization")) {
						// Company goes out as code 38 and job title as code 39, each only when
						// non-empty. The type value read first is not used.
						cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TYPE));
						String organization = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.DATA));
						String title = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TITLE));
						if (organization != null && !organization.equals("")) {
							li_InfoType.add(String.valueOf(38));
							li_InfoType.add(organization);
						}
						if (title != null && !title.equals("")) {
							li_InfoType.add(String.valueOf(39));
							li_InfoType.add(title);
						}
					} else if (mimetype.endsWith("/phone_v2")) {
						// 电话
						int type = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
						String number = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));

						// Numbers are kept exactly as stored, spaces and hyphens included, unlike
						// getContactInfos, which strips them.
						if (number != null && !number.equals("")) {

							// Phone type to code: home 54, mobile 55, work 56, work fax 57, home
							// fax 58, other 60, other fax 66. Every other type, listed here or
							// not, is dropped.
							switch (type) {
							// 手机
							case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
								li_InfoType.add(String.valueOf(55));
								li_InfoType.add(number);
								break;
							// 工作电话
							case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
								li_InfoType.add(String.valueOf(56));
								li_InfoType.add(number);
								break;
							// 工作传真
							case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
								li_InfoType.add(String.valueOf(57));
								li_InfoType.add(number);
								break;
							// 家庭传真
							case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
								li_InfoType.add(String.valueOf(58));
								li_InfoType.add(number);
								break;

							// 家庭电话
							case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
								li_InfoType.add(String.valueOf(54));
								li_InfoType.add(number);
								break;

							// 其它传真
							case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
								li_InfoType.add(String.valueOf(66));
								li_InfoType.add(number);
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:

								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
								li_InfoType.add(String.valueOf(60));
								li_InfoType.add(number);
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:

								break;
							default:
								break;
							}

						}

					} else if (mimetype
					        .endsWith("/postal-address_v2")) {
						// 地址
						int type = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
						// Address parts come from the StructuredPostal columns. Only the home,
						// work and other types produce output, and each part is added only when
						// non-empty, after half2Fullchange.
						String street = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
						String pobox = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
						String neighborhood = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
						String city = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
						String region = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
						String postcode = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
						String country = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
						switch (type) {
						// Home addresses use codes 84 to 90. Postcode (89) is added before region
						// (88), so in the list the pairs do not follow numeric order.
						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
							if (street != null && !street.equals("")) {
								li_InfoType.add(String.valueOf(84));
								li_InfoType.add(StringUtil.half2Fullchange(street));

							}
							if (pobox != null && !pobox.equals("")) {
								li_InfoType.add(String.valueOf(85));
								li_InfoType.add(StringUtil.half2Fullchange(pobox));
							}
							if (neighborhood != null && !neighborhood.equals("")) {
								li_InfoType.add(String.valueOf(86));
								li_InfoType.add(StringUtil.half2Fullchange(neighborhood));
							}
							if (city != null && !city.equals("")) {
								li_InfoType.add(String.valueOf(87));
								li_InfoType.add(StringUtil.half2Fullchange(city));
							}
							if (postcode != null && !postcode.equals("")) {
								li_InfoType.add(String.valueOf(89));
								li_InfoType.add(StringUtil.half2Fullchange(postcode));
							}
							if (region != null && !region.equals("")) {
								li_InfoType.add(String.valueOf(88));
								li_InfoType.add(StringUtil.half2Fullchange(region));
							}
							if (country != null && !country.equals("")) {
								li_InfoType.add(String.valueOf(90));
								li_InfoType.add(StringUtil.half2Fullchange(country));
							}

							break;

						// Other addresses use codes 100 to 106, in the order street, PO box,
						// neighbourhood, city, region, postcode, country.
						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
							if (street != null && !street.equals("")) {
								li_InfoType.add(String.valueOf(100));
								li_InfoType.add(StringUtil.half2Fullchange(street));
							}
							if (pobox != null && !pobox.equals("")) {
								li_InfoType.add(String.valueOf(101));
								li_InfoType.add(StringUtil.half2Fullchange(pobox));
							}
							if (neighborhood != null && !neighborhood.equals("")) {
								li_InfoType.add(String.valueOf(102));
								li_InfoType.add(StringUtil.half2Fullchange(neighborhood));
							}
							if (city != null && !city.equals("")) {
								li_InfoType.add(String.valueOf(103));
								li_InfoType.add(StringUtil.half2Fullchange(city));
							}
							if (region != null && !region.equals("")) {
								li_InfoType.add(String.valueOf(104));
								li_InfoType.add(StringUtil.half2Fullchange(region));
							}
							if (postcode != null && !postcode.equals("")) {
								li_InfoType.add(String.valueOf(105));
								li_InfoType.add(StringUtil.half2Fullchange(postcode));
							}

							if (country != null && !country.equals("")) {
								li_InfoType.add(String.valueOf(106));
								li_InfoType.add(StringUtil.half2Fullchange(country));
							}

							break;

						// Work addresses use codes 92 to 98, in the same part order as other
						// addresses.
						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
							if (street != null && !street.equals("")) {
								li_InfoType.add(String.valueOf(92));
								li_InfoType.add(StringUtil.half2Fullchange(street));
							}
							if (pobox != null && !pobox.equals("")) {
								li_InfoType.add(String.valueOf(93));
								li_InfoType.add(StringUtil.half2Fullchange(pobox));
							}
							if (neighborhood != null && !neighborhood.equals("")) {
								li_InfoType.add(String.valueOf(94));
								li_InfoType.add(StringUtil.half2Fullchange(neighborhood));
							}
							if (city != null && !city.equals("")) {
								li_InfoType.add(String.valueOf(95));
								li_InfoType.add(StringUtil.half2Fullchange(city));
							}
							if (region != null && !region.equals("")) {
								li_InfoType.add(String.valueOf(96));
								li_InfoType.add(StringUtil.half2Fullchange(region));
							}
							if (postcode != null && !postcode.equals("")) {
								li_InfoType.add(String.valueOf(97));
								li_InfoType.add(StringUtil.half2Fullchange(postcode));
							}
							if (country != null && !country.equals("")) {
								li_InfoType.add(String.valueOf(98));
								li_InfoType.add(StringUtil.half2Fullchange(country));
							}
							break;

						default:
							break;
						}
					} else if (mimetype.endsWith("/website")) {
						int type = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Website.TYPE));
						String url = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Website.URL));
						if (url != null && !url.equals("")) {
							// Only homepage (107), home (110) and other (113) websites are kept.
							// Custom, FTP, blog, profile and work URLs are dropped.
							switch (type) {
							case ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM:
								break;
							case ContactsContract.CommonDataKinds.Website.TYPE_FTP:
								break;
							case ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE:
								li_InfoType.add(String.valueOf(107));
								li_InfoType.add(url);

								break;
							case ContactsContract.CommonDataKinds.Website.TYPE_HOME:
								li_InfoType.add(String.valueOf(110));
								li_InfoType.add(url);
								break;
							case ContactsContract.CommonDataKinds.Website.TYPE_BLOG:
								break;
							case ContactsContract.CommonDataKinds.Website.TYPE_PROFILE:
								break;
							case ContactsContract.CommonDataKinds.Website.TYPE_WORK:
								break;
							case ContactsContract.CommonDataKinds.Website.TYPE_OTHER:
								li_InfoType.add(String.valueOf(113));
								li_InfoType.add(url);

								break;

							default:
								break;
							}

						}
					} else if (mimetype.endsWith("/contact_event")) {
						// Only birthdays are exported, under code 114. Anniversaries and other
						// events are ignored.
						int type = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.TYPE));
						switch (type) {
						case ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY:
							break;
						case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
							// This local String named time hides the static long field of the same
							// name inside this block.
							String time = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.START_DATE));
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							// The start date is parsed and written back as yyyy-MM-dd. A date that
							// does not parse is skipped, and the remaining rows are still read.
							try {
								// Number fields parse whatever the count of pattern letters, so
								// "1990-3-5" is accepted and comes back as "1990-03-05".
								time = sdf.format(sdf.parse(time));
								li_InfoType.add(String.valueOf(114));
								li_InfoType.add(time);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case ContactsContract.CommonDataKinds.Event.TYPE_OTHER:

							break;

						default:
							break;
						}
					}

				}
			}

			// Every contact leaves with a name: if no name row produced a family or given name,
			// code 75 with the placeholder 未命名 is added last. An exception inside the try skips
			// this step, but the pairs gathered before it are still returned.
			if (!hasName) {
				li_InfoType.add(String.valueOf(75));
				li_InfoType.add("未命名");
			}

		} catch (Exception ex) {
			LogUtils.printWithSystemOut("ContactManager getContactArrayById Exception");
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// The array has the same length as the list. A null or empty entry leaves a null slot
		// instead of shifting later entries, so codes and values stay on their even and odd
		// positions.
		String[] str_Array = new String[li_InfoType.size()];
		LogUtils.printWithSystemOut("ContactManager.java getContactArrayById list Count:" + li_InfoType.size());
		for (int i = 0; i < li_InfoType.size(); i++) {
			if (li_InfoType.get(i) == null || li_InfoType.get(i).equals("")) {
				continue;
			}
			LogUtils.printWithSystemOut("ContactManager.java getContactArrayById list Count:" + i + ",Content:" + li_InfoType.get(i));
			str_Array[i] = li_InfoType.get(i);
		}
		LogUtils.printWithSystemOut("ContactManager.java getContactArrayById list Ok");
		System.gc();
		return str_Array;
	}
	
	/**
	 * Fills contactsInfos with one code/value array per contact whose id lies from contact_Id
	 * minus 499 up to contact_Id. For contact_Id 1200 that is ids 701 to 1200. It uses the codes
	 * of getContactArrayById plus code 116 for groups. A null map returns at once, ids that are
	 * read replace existing entries, and other entries are left untouched.
	 */
	public static void getContactInfos(ContentResolver contentResolver,int contact_Id, Map<Integer, String[]> contactsInfos) {
		if (contactsInfos == null) {
			return ;
		}
		Cursor cursor = null;
		List<String> li_InfoType = new ArrayList<String>();
		LogUtils.printWithSystemOut("ContactManager.java getContactArrayById Begin");
		try {
			boolean hasName = false;
			StringBuffer sb_groupName = null;
			// Rows are read through the raw DATA1 to DATA10 columns rather than typed names. They
			// are sorted by contact id so that each contact's rows arrive together, and the
			// grouping below depends on that order.
			cursor = contentResolver
					.query(ContactsContract.Data.CONTENT_URI,
							new String[] { Data.CONTACT_ID,
									ContactsContract.Data.MIMETYPE,
									ContactsContract.Data.DATA1,
									ContactsContract.Data.DATA2,
									ContactsContract.Data.DATA3,
									ContactsContract.Data.DATA4,
									ContactsContract.Data.DATA5,
									ContactsContract.Data.DATA6,
									ContactsContract.Data.DATA7,
									ContactsContract.Data.DATA8,
									ContactsContract.Data.DATA9,
									ContactsContract.Data.DATA10, }, ContactsContract.Data.CONTACT_ID + " > " + (contact_Id - 500) + " and " + ContactsContract.Data.CONTACT_ID + " < " + (contact_Id + 1), null,
									ContactsContract.Data.CONTACT_ID + " asc");
			if (cursor == null) {
				return ;
			}
			
			// An empty range adds nothing to the map, not even placeholder entries.
			if(cursor.getCount() == 0){
				return ;
			}

			String mimetype;
			String data2, data3, data5;
			// Zero means no contact has been started yet, so the first row flushes nothing. This
			// relies on contact ids read from the provider being non-zero.
			int old_ContactId = 0;
			int now_ContactId = 0;
			
			// The projection is fixed, so each column index is looked up once and reused for every
			// row.
			int Column_CONTACTID = cursor.getColumnIndex(Data.CONTACT_ID);
			int Column_MIMETYPE = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
			int Column_DATA1 = cursor.getColumnIndex(ContactsContract.Data.DATA1);
			int Column_DATA2 = cursor.getColumnIndex(ContactsContract.Data.DATA2);
			int Column_DATA3 = cursor.getColumnIndex(ContactsContract.Data.DATA3);
			int Column_DATA4 = cursor.getColumnIndex(ContactsContract.Data.DATA4);
			int Column_DATA5 = cursor.getColumnIndex(ContactsContract.Data.DATA5);
			int Column_DATA6 = cursor.getColumnIndex(ContactsContract.Data.DATA6);
			int Column_DATA7 = cursor.getColumnIndex(ContactsContract.Data.DATA7);
			int Column_DATA8 = cursor.getColumnIndex(ContactsContract.Data.DATA8);
			int Column_DATA9 = cursor.getColumnIndex(ContactsContract.Data.DATA9);
			int Column_DATA10 = cursor.getColumnIndex(ContactsContract.Data.DATA10);
			
			try {
				while (cursor.moveToNext()) {
					now_ContactId = cursor.getInt(Column_CONTACTID);
										
					// A change of contact id closes the previous contact. Its group list is added
					// as code 116, the placeholder name pair is added if it had no name row, and a
					// copy of the list is stored before the list is cleared for reuse.
					if(old_ContactId != now_ContactId){
											
						if(old_ContactId != 0){
							//写入完成的联系人
							if(sb_groupName != null){
								li_InfoType.add(String.valueOf(116));
								li_InfoType.add(sb_groupName.toString());
								sb_groupName = null;
							}
							
							if (li_InfoType.size() == 0 || !hasName) {
								li_InfoType.add(String.valueOf(75));
								li_InfoType.add("未命名");
							}
							
							// toArray builds a new array, so clearing the list afterwards leaves
							// the stored entry intact.
							contactsInfos.put(old_ContactId, li_InfoType.toArray(new String[li_InfoType.size()]));
							//重置联系人变量
							hasName = false;
							li_InfoType.clear();
							
						}
						old_ContactId = now_ContactId;	
					}
					
					// The id check runs before the MIME type check, so a row without a type still
					// triggers the flush of the previous contact.
					mimetype = cursor.getString(Column_MIMETYPE);

					if (mimetype == null || mimetype.length() <= 0) {
						continue;
					}

					// Here hasName is set by the mere presence of a name row. DATA2, DATA3 and
					// DATA5 are the StructuredName given, family and middle name columns. If none
					// of them yields text, this branch adds the placeholder pair itself, and the
					// check at flush time does not add a second one.
					if (mimetype.endsWith("/name")) {
						hasName = true;
						boolean hasItem = false;
						// 姓名
						data2 = cursor.getString(Column_DATA2);
						data3 = cursor.getString(Column_DATA3);
						// 中间名
						data5 = cursor.getString(Column_DATA5);

						if (data3 != null && !data3.equals("")) {
							li_InfoType.add(String.valueOf(76));
							li_InfoType.add(StringUtil.half2Fullchange(data3));
							hasItem = true;
						}

						if (data5 != null && !data5.equals("")) {

							if (data2 != null && !"".equals(data2)) {
								data2 = data5 + data2;
							} else {
								data2 = data5;
							}
						}

						if (data2 != null && !data2.equals("")) {
							li_InfoType.add(String.valueOf(75));
							li_InfoType.add(StringUtil.half2Fullchange(data2));
							hasItem = true;
						}
						
						if (!hasItem) {
							li_InfoType.add(String.valueOf(75));
							li_InfoType.add("未命名");
						}

					} else if (mimetype.endsWith("/email_v2")) {
						// 邮箱
						int type_email = cursor.getInt(Column_DATA2);
						// For email rows DATA2 is the type and DATA1 the address. The code mapping
						// matches getContactArrayById.
						String email = cursor.getString(Column_DATA1);
						if (email != null && !email.equals("")) {

							switch (type_email) {
							case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
								li_InfoType.add(String.valueOf(1));
								li_InfoType.add(email);
								break;
							case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
								li_InfoType.add(String.valueOf(2));
								li_InfoType.add(email);
								break;

							case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
								li_InfoType.add(String.valueOf(3));
								li_InfoType.add(email);
								break;

							case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:

								break;

							default:
								break;

							}
						}
					} else if (mimetype.endsWith("/im") || mimetype.endsWith("/nickname")) {
					} else if (mimetype.endsWith("/note")) {
						String note = cursor.getString(Column_DATA1);
						if (note != null && !note.equals("")) {
							li_InfoType.add(String.valueOf(37));
							li_InfoType.add(note);
						}
					} else if (mimetype.endsWith("/organization")) {
						// For organisation rows DATA1 is the company and DATA4 the job title.
						cursor.getInt(Column_DATA2);
						String organization = cursor.getString(Column_DATA1);
						String title = cursor.getString(Column_DATA4);
						if (organization != null && !organization.equals("")) {
							li_InfoType.add(String.valueOf(38));
							li_InfoType.add(organization);
						}
						if (title != null && !title.equals("")) {
							li_InfoType.add(String.valueOf(39));
							li_InfoType.add(title);
						}
					} else if (mimetype.endsWith("/phone_v2")) {
						// 电话
						int type = cursor.getInt(Column_DATA2);
						String number = cursor.getString(Column_DATA1);

						// Spaces and hyphens are removed before the empty check, so "138-0000
						// 1234" becomes "13800001234". A number made only of those characters is
						// dropped.
						if (number != null) {
							number = number.replaceAll(" ", "");
							number = number.replaceAll("-", "");
						}

						if (number != null && !number.equals("")) {

							// Same phone code mapping as getContactArrayById, applied to the
							// stripped number.
							switch (type) {
							case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
								li_InfoType.add(String.valueOf(54));
								li_InfoType.add(number);
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
								li_InfoType.add(String.valueOf(56));
								li_InfoType.add(number);
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
								li_InfoType.add(String.valueOf(57));
								li_InfoType.add(number);
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
								li_InfoType.add(String.valueOf(58));
								li_InfoType.add(number);
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
								li_InfoType.add(String.valueOf(55));
								li_InfoType.add(number);
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
								li_InfoType.add(String.valueOf(66));
								li_InfoType.add(number);
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:

								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
								li_InfoType.add(String.valueOf(60));
								li_InfoType.add(number);
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:

								break;
							default:
								break;
							}

						}

					} else if (mimetype
							.endsWith("/postal-address_v2")) {
						// 地址
						int type = cursor.getInt(Column_DATA2);
						// DATA4 to DATA10 are the StructuredPostal street, PO box, neighbourhood,
						// city, region, postcode and country columns. The codes and their order
						// match getContactArrayById.
						String street = cursor.getString(Column_DATA4);
						String pobox = cursor.getString(Column_DATA5);
						String neighborhood = cursor.getString(Column_DATA6);
						String city = cursor.getString(Column_DATA7);
						String region = cursor.getString(Column_DATA8);
						String postcode = cursor.getString(Column_DATA9);
						String country = cursor.getString(Column_DATA10);
						switch (type) {
						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
							if (street != null && !street.equals("")) {
								li_InfoType.add(String.valueOf(84));
								li_InfoType.add(StringUtil.half2Fullchange(street));

							}
							if (pobox != null && !pobox.equals("")) {
								li_InfoType.add(String.valueOf(85));
								li_InfoType.add(StringUtil.half2Fullchange(pobox));
							}
							if (neighborhood != null && !neighborhood.equals("")) {
								li_InfoType.add(String.valueOf(86));
								li_InfoType.add(StringUtil.half2Fullchange(neighborhood));
							}
							if (city != null && !city.equals("")) {
								li_InfoType.add(String.valueOf(87));
								li_InfoType.add(StringUtil.half2Fullchange(city));
							}
							if (postcode != null && !postcode.equals("")) {
								li_InfoType.add(String.valueOf(89));
								li_InfoType.add(StringUtil.half2Fullchange(postcode));
							}
							if (region != null && !region.equals("")) {
								li_InfoType.add(String.valueOf(88));
								li_InfoType.add(StringUtil.half2Fullchange(region));
							}
							if (country != null && !country.equals("")) {
								li_InfoType.add(String.valueOf(90));
								li_InfoType.add(StringUtil.half2Fullchange(country));
							}

							break;

						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
							if (street != null && !street.equals("")) {
								li_InfoType.add(String.valueOf(100));
								li_InfoType.add(StringUtil.half2Fullchange(street));
							}
							if (pobox != null && !pobox.equals("")) {
								li_InfoType.add(String.valueOf(101));
								li_InfoType.add(StringUtil.half2Fullchange(pobox));
							}
							if (neighborhood != null && !neighborhood.equals("")) {
								li_InfoType.add(String.valueOf(102));
								li_InfoType.add(StringUtil.half2Fullchange(neighborhood));
							}
							if (city != null && !city.equals("")) {
								li_InfoType.add(String.valueOf(103));
								li_InfoType.add(StringUtil.half2Fullchange(city));
							}
							if (region != null && !region.equals("")) {
								li_InfoType.add(String.valueOf(104));
								li_InfoType.add(StringUtil.half2Fullchange(region));
							}
							if (postcode != null && !postcode.equals("")) {
								li_InfoType.add(String.valueOf(105));
								li_InfoType.add(StringUtil.half2Fullchange(postcode));
							}

							if (country != null && !country.equals("")) {
								li_InfoType.add(String.valueOf(106));
								li_InfoType.add(StringUtil.half2Fullchange(country));
							}

							break;

						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
							if (street != null && !street.equals("")) {
								li_InfoType.add(String.valueOf(92));
								li_InfoType.add(StringUtil.half2Fullchange(street));
							}
							if (pobox != null && !pobox.equals("")) {
								li_InfoType.add(String.valueOf(93));
								li_InfoType.add(StringUtil.half2Fullchange(pobox));
							}
							if (neighborhood != null && !neighborhood.equals("")) {
								li_InfoType.add(String.valueOf(94));
								li_InfoType.add(StringUtil.half2Fullchange(neighborhood));
							}
							if (city != null && !city.equals("")) {
								li_InfoType.add(String.valueOf(95));
								li_InfoType.add(StringUtil.half2Fullchange(city));
							}
							if (region != null && !region.equals("")) {
								li_InfoType.add(String.valueOf(96));
								li_InfoType.add(StringUtil.half2Fullchange(region));
							}
							if (postcode != null && !postcode.equals("")) {
								li_InfoType.add(String.valueOf(97));
								li_InfoType.add(StringUtil.half2Fullchange(postcode));
							}
							if (country != null && !country.equals("")) {
								li_InfoType.add(String.valueOf(98));
								li_InfoType.add(StringUtil.half2Fullchange(country));
							}
							break;

						default:
							break;
						}
					} else if (mimetype.endsWith("/website")) {
						// For websites the type is DATA2 and the URL is DATA1, with the codes of
						// getContactArrayById.
						int type = cursor.getInt(Column_DATA2);
						String url = cursor.getString(Column_DATA1);
						if (url != null && !url.equals("")) {
							switch (type) {
							case ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM:
								break;
							case ContactsContract.CommonDataKinds.Website.TYPE_FTP:
								break;
							case ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE:
								li_InfoType.add(String.valueOf(107));
								li_InfoType.add(url);

								break;
							case ContactsContract.CommonDataKinds.Website.TYPE_HOME:
								li_InfoType.add(String.valueOf(110));
								li_InfoType.add(url);
								break;
							case ContactsContract.CommonDataKinds.Website.TYPE_BLOG:
								break;
							case ContactsContract.CommonDataKinds.Website.TYPE_PROFILE:
								break;
							case ContactsContract.CommonDataKinds.Website.TYPE_WORK:
								break;
							case ContactsContract.CommonDataKinds.Website.TYPE_OTHER:
								li_InfoType.add(String.valueOf(113));
								li_InfoType.add(url);

								break;

							default:
								break;
							}

						}
					} else if (mimetype.endsWith("/contact_event")) {
						int type = cursor.getInt(Column_DATA2);
						switch (type) {
						case ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY:
							break;
						case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
							String time = cursor.getString(Column_DATA1);
							// A null or empty birthday is skipped before parsing, so only actual
							// text reaches the formatter.
							if (time != null) {
								if (time.equals("")) {
								} else {
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									try {
										time = sdf.format(sdf.parse(time));
										li_InfoType.add(String.valueOf(114));
										li_InfoType.add(time);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							break;
						case ContactsContract.CommonDataKinds.Event.TYPE_OTHER:

							break;

						default:
							break;
						}
					} else if (mimetype.endsWith("/group_membership")) {
						// Each membership row appends its group row id and a comma, so groups 3
						// and 7 give "3,7,". The trailing comma stays in the code 116 value.
						if(sb_groupName == null){
							sb_groupName = new StringBuffer();
						}
						String groupId = cursor.getString(cursor.getColumnIndex("data1"));
						sb_groupName.append(groupId).append(",");
					}

				}
				// The loop stores a contact only when the next one starts, so the last contact is
				// completed and stored here with the same group and placeholder rules.
				if (sb_groupName != null) {
					li_InfoType.add(String.valueOf(116));
					li_InfoType.add(sb_groupName.toString());
				}
				
				//如果联系人没有任何信息，或者联系人没有“姓名”，那么加上未命名
				if (li_InfoType.size() == 0 || !hasName) {
					li_InfoType.add(String.valueOf(75));
					li_InfoType.add("未命名");
				}
				//写入最后一个联系人的信息
				contactsInfos.put(old_ContactId, li_InfoType.toArray(new String[li_InfoType.size()]));
				
			} catch (Exception ex) {
				// An exception while reading stops the walk. Contacts already stored stay in the
				// map, and the one being read is lost.
				ex.printStackTrace();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 根据联系人Id获取联系人版本
	 * 
	 * @param contact_Id
	 * @return 联系人版本信息
	 */
	public String[] getContactVersionArrayById(int contact_Id) {

		// A null cursor, or an exception before the array is built, returns null. The cursor is
		// closed in finally.
		Cursor cursor = null;
		List<String> li_InfoType = new ArrayList<String>();
		String[] str_Array = null;
		try {				
			// Each raw contact of the contact adds the pair code 75 and its VERSION as text. Two
			// raw contacts at versions 3 and 5 give ["75","3","75","5"], and no rows give an empty
			// array.
			cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts.VERSION }, ContactsContract.RawContacts.CONTACT_ID + " = " + contact_Id, null, null);
			if (cursor == null) {
				return null;
			}
			
			while (cursor.moveToNext()) {
				li_InfoType.add(String.valueOf(75));
				li_InfoType.add(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.VERSION)));
			}
			str_Array = new String[li_InfoType.size()];
			for (int i = 0; i < li_InfoType.size(); i++) {
				if (li_InfoType.get(i) == null || li_InfoType.get(i).equals("")) {
					continue;
				}
				LogUtils.printWithSystemOut("ContactManager.java getContactArrayById list Count:" + i + ",Content:" + li_InfoType.get(i));
				str_Array[i] = li_InfoType.get(i);
			}
		} catch (Exception ex) {
			LogUtils.printWithSystemOut("ContactManager getContactArrayById Exception");
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return str_Array;
	}
	
	/**
	 * 获取联系人版本
	 * 
	 * @param contentResolver
	 * @param contact_Id
	 * @param contactsVersions
	 */
	public static void getContactVersions(ContentResolver contentResolver,int contact_Id, Map<Integer, String[]> contactsVersions) {
		// A null map leaves nothing to fill.
		if (contactsVersions == null) {
			return;
		}

		Cursor cursor = null;
		try {
			// The contact_Id argument is not used. Every raw contact not marked deleted is read
			// with its contact id and version.
			cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {Data.CONTACT_ID, ContactsContract.RawContacts.VERSION }, ContactsContract.RawContacts.DELETED + " = 0", null, null);
			if (cursor == null) {
				return ;
			}
			
			if(cursor.getCount() == 0){
				return ;
			}
			
			int Column_CONTACTID = cursor.getColumnIndex(Data.CONTACT_ID);
			int Column_VERSION = cursor.getColumnIndex(ContactsContract.RawContacts.VERSION);

			String[] list_version = null;
			while (cursor.moveToNext()) {
				list_version = new String[]{String.valueOf(75),cursor.getString(Column_VERSION)};
				// The map is keyed by contact id, so when a contact has several raw contacts the
				// row read last replaces the earlier ones. Each value is the pair ["75", version].
				contactsVersions.put(cursor.getInt(Column_CONTACTID),list_version);
			}
			
		} catch (Exception ex) {
			LogUtils.printWithSystemOut("ContactManager getContactArrayById Exception");
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ;
	}
	
	/**
	 * 在线程池中批量插入联系人数据
	 * 
	 * @param lists
	 * @return 0
	 */
	public static int insertContactPoolArray(final ContentResolver contentResolver,final List<ContentValues[]> lists) {
			// The pending count is raised before the task is queued and lowered in the task's
			// finally block, so it stays balanced even when the insert throws.
			SyncOperater.changePendingCount(1);
			SyncOperater.threadPoolExecutor.execute(new Runnable() {
				public void run() {
					long time1 = System.currentTimeMillis();
					try {
					// SyncOperater.refillIdsIfNeeded runs on the pool thread both before and after
					// the insert.
					SyncOperater.refillIdsIfNeeded(contentResolver);
					List<ContentValues> li_ContentValues_List = new ArrayList<ContentValues>();
					ContentValues[] values;
					ContentValues comnValues;
					// All arrays in lists are flattened into one list of rows, so the provider
					// receives a single bulkInsert.
					for (int j=0;j < lists.size();j++) {
						values = lists.get(j);
						for (ContentValues e : values) {
							if (e != null) {
								// Name rows whose given name is the placeholder 未命名 are left out,
								// so that placeholder is not written back as a real name.
								if (e.getAsString(ContactsContract.Data.MIMETYPE).equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
									if (e.getAsString(StructuredName.GIVEN_NAME) != null && e.getAsString(StructuredName.GIVEN_NAME).equals("未命名")) {
										continue;
									}
								}else if(e.getAsString(ContactsContract.Data.MIMETYPE).equals(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)){
									// 一条分组记录中的多个分组Id拆成多条记录
									String strs = e.getAsString(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID);
									String String_RawContactId = e.getAsString(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID);
									// A membership row holding several comma-separated group ids
									// becomes one row per id for the same raw contact. "3,7,"
									// splits into "3" and "7", because split drops the trailing
									// empty piece, giving two rows.
									String[] strIds = strs.split(",");
									for(int i=0;i<strIds.length;i++){
										comnValues = new ContentValues();
										comnValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
										comnValues.put(ContactsContract.Data.RAW_CONTACT_ID,String_RawContactId);
										comnValues.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,strIds[i]);				
										li_ContentValues_List.add(comnValues);
									}
									continue;
								}
								li_ContentValues_List.add(e);
							}
						}
					}
					values = li_ContentValues_List.toArray(new ContentValues[li_ContentValues_List.size()]);
					// Rows go to Data.CONTENT_URI, so each must already carry its raw contact id.
					contentResolver.bulkInsert(ContactsContract.Data.CONTENT_URI, values);
					
					SyncOperater.refillIdsIfNeeded(contentResolver);
					
					// Only runs that reach this line add to the static total; an exception skips
					// it.
					time += System.currentTimeMillis() - time1;
					} finally {
						SyncOperater.changePendingCount(-1);
					}
				}
			});
			// The calling thread then waits, checking every 500 ms, while
			// SyncOperater.asynchronous_operater_contacts_Count is above 2. It returns only once
			// that count is 2 or less, and the result is always 0.
			try {
				while(SyncOperater.asynchronous_operater_contacts_Count > 2){
					Thread.sleep(500);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return 0;
	}

	/**
	 * 根据联系人Id删除联系人信息
	 * 
	 * @param contact_Id
	 * @return 0
	 */
	public int delContactById(int contact_Id) {
		// The result is 0 whether or not the delete succeeds; failures are only logged.
		LogUtils.printWithSystemOut("Delete Id " + contact_Id);
		try {
			// Deletes every raw contact of the contact. Through this URI, without the sync-adapter
			// parameter, the provider marks the rows deleted, and that is why other queries here
			// filter on DELETED = 0.
			contentResolver.delete(ContactsContract.RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "=" + contact_Id, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtils.printWithLogCat("ContactManager", "ContactManager.java delContactById Exception");
		}
		return 0;
	}
	
	/**
	 * Deletes every raw contact not yet marked deleted, in batches of up to 500 ids. Returns 1
	 * when the query gives a null cursor. Returns 0 when there is nothing to delete or when the
	 * summed delete counts are non-negative.
	 */
	public static int delAllContact(ContentResolver contentResolver) {
		
		Cursor c = contentResolver.query(
				ContactsContract.RawContacts.CONTENT_URI,
				new String[] { RawContacts._ID },
				RawContacts.DELETED + " = 0", null, null);

		if (c == null) {
			return 1;
		}
		int Count = c.getCount();
		if (Count == 0) {
			c.close();
			return 0;
		}
		// All ids are read and the cursor closed before the first delete runs.
		List<String> list_Id = new ArrayList<String>();
		StringBuilder s1 = null;

		int Index_RawId = c.getColumnIndex(RawContacts._ID);
		String rawId;

		while (c.moveToNext()) {

			rawId = c.getString(Index_RawId);
			list_Id.add(rawId);

		}
		
		c.close();

		// 每次最多删除500条
		int c_DeleteCount = Count / 500;
		// The batch count is the ceiling of Count / 500: 1234 ids give 2 full batches plus a
		// remainder, so 3 batches.
		if (Count % 500 != 0) {
			c_DeleteCount++;
		}

		int c_Count = 0;
		int c_DeleteCount_Result = 0;
		for (int i = 0; i < c_DeleteCount; i++) {
			c_Count = 500;
			// The last batch takes what is left; for 1234 ids the third batch holds 1234 - 2*500 =
			// 234 ids.
			if ((i + 1) == c_DeleteCount) {
				c_Count = Count - (i * 500);
			}

			s1 = new StringBuilder("_id in (");
			for (int j = 0; j < c_Count; j++) {
				s1.append(list_Id.get(i * 500 + j)).append(",");
			}

			// The trailing comma becomes the closing parenthesis, giving a selection such as "_id
			// in (4,9)".
			s1.setCharAt(s1.length() - 1, ')');
			
			c_DeleteCount_Result += contentResolver.delete(RawContacts.CONTENT_URI, s1.toString(),null);
		}
		return c_DeleteCount_Result >= 0?0:1;
	}
	
	/**
	 * Same batching as delAllContact, but over raw contact ids supplied by the caller. A null or
	 * empty list returns 0 without touching the provider, and 1 is returned only if the summed
	 * delete count is negative.
	 */
	public static int delNUllContact(ContentResolver contentResolver,List<Integer> list_Id_rawId) {
		if(list_Id_rawId == null || list_Id_rawId.size() == 0){
			return 0;
		}

		int Count = list_Id_rawId.size();

		int c_DeleteCount = Count / 500;
		if (Count % 500 != 0) {
			c_DeleteCount++;
		}

		int c_Count = 0;
		int c_DeleteCount_Result = 0;
		for (int i = 0; i < c_DeleteCount; i++) {
			c_Count = 500;
			if ((i + 1) == c_DeleteCount) {
				c_Count = Count - (i * 500);
			}

			StringBuilder s1 = new StringBuilder("_id in (");
			for (int j = 0; j < c_Count; j++) {
				s1.append(list_Id_rawId.get(i * 500 + j)).append(",");
			}

			s1.setCharAt(s1.length() - 1, ')');
			
			c_DeleteCount_Result += contentResolver.delete(RawContacts.CONTENT_URI, s1.toString(),null);
		}
		
		if(c_DeleteCount_Result < 0){
			return 1;
		}else{
			return 0;
		}
	}

	/**
	 * Counts the rows of the aggregated Contacts table. Returns 0 when the cursor is null or the
	 * query throws.
	 */
	public int getContactCount() {
		Cursor cursor = null;
		int Count = 0;
		try {
			cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] { Contacts._ID, },  null, null, null);
			if(cursor != null){
				Count = cursor.getCount();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return Count;

	}
	
	/**
	 * Returns contact ids as strings in ascending order. Gives an empty list when the cursor is
	 * null and null when the query throws.
	 */
	public static List<String> getAllContactId(ContentResolver contentResolver) {

		List<String> list_ContactId = new ArrayList<String>();
		Cursor cursor = null;
		try {

			cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] { Contacts._ID }, null, null, Contacts._ID + " asc");
			if (cursor == null) {
				return list_ContactId;
			}

			int idFieldColumnIndex;
			String contactId;

			while (cursor.moveToNext()) {
				idFieldColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
				contactId = cursor.getString(idFieldColumnIndex);
				list_ContactId.add(contactId);
			}

		} catch (Exception ex) {
			LogUtils.printWithSystemOut("ContactManager.java ---> getAllContactId Exception");
			ex.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list_ContactId;
	}
	
	/**
	 * Returns ids of raw contacts that are not marked deleted and still carry a negative version,
	 * such as the -10000 set by createRawContactIds and recoverContact. Gives null when the cursor
	 * is null, and the ids read so far when the query throws.
	 */
	public static List<Integer> getRawContactIds(ContentResolver contentResolver){
		List<Integer> list = new ArrayList<Integer>();
		Cursor cursor = null;
		
		try {

			cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, ContactsContract.RawContacts.VERSION  + " < 0 and " + RawContacts.DELETED + " = 0", null, null);
			if (cursor == null) {
				return null;
			}
			
			int idFieldColumnIndex;
			int contactId;

			while (cursor.moveToNext()) {
				idFieldColumnIndex = cursor.getColumnIndex(RawContacts._ID);
				contactId = cursor.getInt(idFieldColumnIndex);
				list.add(contactId);
			}

		} catch (Exception ex) {
			LogUtils.printWithSystemOut("ContactManager.java ---> getAllContactId Exception");
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return list;
		
	}
	
	/**
	 * The argument is compared with RAW_CONTACT_ID, so it must be a raw contact id. Returns true
	 * when at least one phone row exists, and false on a null cursor or an exception.
	 */
	public boolean hasPhoneNumber(Integer contactID) {

		Cursor cursor = null;
		boolean hasPhoneNumber = false;
		try {
			cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.RAW_CONTACT_ID, Phone.DATA },
					ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' and " + ContactsContract.Data.RAW_CONTACT_ID + " =" + contactID, null, null);

			if (cursor == null) {
				return false;
			}

			int count = cursor.getCount();
			if (count > 0) {
				hasPhoneNumber = true;
			} else {
				hasPhoneNumber = false;
			}
			return hasPhoneNumber;
		} catch (Exception ex) {
			LogUtils.printWithSystemOut("ContactManager.java ---> hasPhoneNumber Exception");
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Returns the _ID of the last row read. No sort order is given, so rows come in the provider's
	 * default order. Returns 0 when there are no contacts or the cursor is null.
	 */
	public int getMaxContactId() {
		List<Integer> list_ContactId = new ArrayList<Integer>();
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null,null, null);
			if (cursor == null) {
				return 0;
			}

			int idFieldColumnIndex;
			int contactId;

			while (cursor.moveToNext()) {
				idFieldColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
				contactId = cursor.getInt(idFieldColumnIndex);
				list_ContactId.add(contactId);
			}

		} catch (Exception ex) {
			LogUtils.printWithSystemOut("ContactManager.java ---> getMaxContactId Exception");
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		int MaxContactId = 0;

		if (list_ContactId.size() != 0) {
			MaxContactId = list_ContactId.get(list_ContactId.size() - 1);
		}

		return MaxContactId;
	}

	/**
	 * Resets VERSION to 0 on every raw contact of the given contact.
	 */
	public void initVersion(int contact_Id) {

		ContentValues contentValues = new ContentValues();
		contentValues.put(ContactsContract.RawContacts.VERSION, 0);
		contentResolver.update(ContactsContract.RawContacts.CONTENT_URI, contentValues, ContactsContract.RawContacts.CONTACT_ID + " = " + contact_Id, null);
	}

	/**
	 * Static form that takes any selection text. A null where reaches every raw contact, as
	 * ContentResolver.update does with a null selection.
	 */
	public static void initVersion(ContentResolver contentResolver,String where) {
		LogUtils.printWithLogCat(tag, " initVersion begin");
		ContentValues contentValues = new ContentValues();
		contentValues.put(ContactsContract.RawContacts.VERSION, 0);
		contentResolver.update(ContactsContract.RawContacts.CONTENT_URI, contentValues, where, null);
		LogUtils.printWithLogCat(tag, " initVersion begin");
	}
	
	

	
	/**
	 * 根据联系人Id,获取原始联系人ID
	 * 
	 * @param contact_Id
	 * @return
	 */
	public static int getRawContactIdByContactId(ContentResolver contentResolver,int contact_Id) {

		// Returns the id of the first raw contact of the contact, or 0 when there is none or the
		// cursor is null.
		int rawContactsId = 0;
		int Index_rawId = 0;

		// Data._ID and RawContacts._ID both name the _id column, so the projection and the index
		// lookup below refer to the same column.
		Cursor cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.Data._ID }, ContactsContract.RawContacts.CONTACT_ID + " = " + contact_Id, null, null);

		// isNullOrClose has already closed an empty cursor; a cursor with rows is closed here
		// after the single read.
		if (isNullOrClose(cursor)) {
			return 0;
		} else{
			// Only the first row is read, so for a contact with several raw contacts the others
			// are ignored.
			cursor.moveToNext();
			Index_rawId = cursor.getColumnIndex(ContactsContract.RawContacts._ID);
			rawContactsId = cursor.getInt(Index_rawId);
			cursor.close();
		}

		return rawContactsId;
	}
	
	/**
	 * Returns the contact id of each raw contact matching where, so a contact with two matching
	 * raw contacts appears twice. Returns null when cr is null or the query yields no rows.
	 */
	public static List<String> getContactIds(ContentResolver cr,String where) {
		List<String> contact_Ids = null;
		
		if(cr != null){
			Cursor c = cr.query(
							ContactsContract.RawContacts.CONTENT_URI,
							new String[] { ContactsContract.RawContacts.CONTACT_ID },
							where, null, null);
			
			if (isNullOrClose(c)) {
				contact_Ids = null;
			} else {
				contact_Ids = new ArrayList<String>();
				int Column_ContactId = c.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
				
				while (c.moveToNext()) {
					contact_Ids.add(c.getString(Column_ContactId));
				}
				c.close();
			}
			
		}
	
		return contact_Ids;
	}

	/**
	 * Returns true for a null or empty cursor and closes the empty one. When it returns false the
	 * cursor stays open, and the caller must close it.
	 */
	public static boolean isNullOrClose(Cursor cursor) {

		if (cursor == null) {
			return true;
		} else if (cursor.getCount() == 0) {
			cursor.close();
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * Pre-creates SyncOperater.IdCount empty raw contacts in one batch. Returns a [raw contact id,
	 * contact id] pair for each, read back from the provider.
	 */
	public static List<String[]> createRawContactIds(ContentResolver contentResolver) {

		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
		List<String[]> rawContactIds = new ArrayList<String[]>();
		
		// One operation object is added IdCount times, and applyBatch runs each entry as its own
		// insert. Aggregation is disabled, so each new raw contact gets its own contact, and
		// version -10000 places them under the VERSION < 0 filter of getRawContactIds.
		ContentProviderOperation cpo = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
		.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED)
		.withValue(RawContacts.VERSION, -10000).build();
		
		for (int i = 0; i < SyncOperater.IdCount; i++) {
				cpos.add(cpo);
		}

		ContentProviderResult[] rs = null;
		try {
			rs = contentResolver.applyBatch(ContactsContract.AUTHORITY,cpos);
		} catch (Exception e) {
			e.printStackTrace();
			// A batch failure sets the SyncOperater error flag and returns null rather than an
			// empty list.
			SyncOperater.asynchronous_operater_contacts_Error = true;
			return null;
		}
					
		// The new raw ids are the last path segments of the result URIs, joined into an "_id in
		// (...)" selection whose trailing comma becomes the closing parenthesis.
		StringBuilder sb = new StringBuilder(RawContacts._ID + " in (");
		for (ContentProviderResult r : rs) {											
			String rawid = r.uri.getLastPathSegment();
			sb.append(rawid).append(",");
		}
		sb.setCharAt(sb.length() - 1, ')');
		
		Cursor c = null;
		try {
			c = contentResolver.query(
					RawContacts.CONTENT_URI,
					new String[] { RawContacts._ID,RawContacts.CONTACT_ID },
					sb.toString(), null, null);

			// A null cursor returns the empty list. A query exception is logged, and the pairs
			// read so far are returned.
			if (c == null) {
				return rawContactIds;
			}
			
			int idIndex = c.getColumnIndex(RawContacts.CONTACT_ID);
			int rawIdIndex = c.getColumnIndex(RawContacts._ID);
			
			// Pairs are taken in cursor order, each as {raw id, contact id} in string form.
			while (c.moveToNext()) {
				rawContactIds.add(new String[]{c.getString(rawIdIndex),c.getString(idIndex)});					
			}
			
		} catch (Exception e) {
			LogUtils.printWithSystemOut("ContactUtils getContactIdByRawContactsId Exception");
		} finally {
			if (c != null) {
				c.close();
			}
		}

		
		return rawContactIds;
	}
	
	/**
	 * Maps group row id to title for every group. Gives an empty map on a null cursor or an
	 * exception.
	 */
	public static Map<String, String> quertAllGroupName(ContentResolver contentResolver) {

		Map<String, String> groupName_groupId = new HashMap<String, String>();
		Cursor cursor = null;
		try {

			cursor = contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] { ContactsContract.Groups._ID, ContactsContract.Groups.TITLE }, null, null, null);
			if (cursor == null) {
				return groupName_groupId;
			}

			int idIndex = cursor.getColumnIndex(ContactsContract.Groups._ID);
			int titleIndex = cursor.getColumnIndex(ContactsContract.Groups.TITLE);
			String rowId;
			String title;

			while (cursor.moveToNext()) {
				rowId = cursor.getString(idIndex);
				title = cursor.getString(titleIndex);
				groupName_groupId.put(rowId, title);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return groupName_groupId;
	}
	
	/**
	 * The reverse map, from title to row id. When two groups share a title, the one read last
	 * wins.
	 */
	public static Map<String, String> quertAllGroupId(ContentResolver contentResolver) {

		Map<String, String> groupName_groupId = new HashMap<String, String>();
		Cursor cursor = null;
		try {

			cursor = contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] { ContactsContract.Groups._ID, ContactsContract.Groups.TITLE }, null, null, null);
			if (cursor == null) {
				return groupName_groupId;
			}
			
			if (cursor.getCount() == 0) {
				return groupName_groupId;
			}

			int idIndex = cursor.getColumnIndex(ContactsContract.Groups._ID);
			int titleIndex = cursor.getColumnIndex(ContactsContract.Groups.TITLE);
			String rowId;
			String title;

			while (cursor.moveToNext()) {
				rowId = cursor.getString(idIndex);
				title = cursor.getString(titleIndex);
				groupName_groupId.put(title, rowId);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return groupName_groupId;
	}
	
    /**
     * Inserts a group with the given title and empty notes. Returns its row id from the last path
     * segment of the new URI, or 0 when insert returns null.
     */
    public static long addGroup(ContentResolver contentResolver,String name) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, name);
        values.put(ContactsContract.Groups.NOTES, "");   
   
        Uri uri = contentResolver.insert(ContactsContract.Groups.CONTENT_URI, values);
   
        long Group_Id = 0;
        if(uri != null){
            Group_Id = Long.valueOf(uri.getLastPathSegment());   
        }
        
        return Group_Id;
    }

	/**
	 * 根据查询条件获取联系人数据
	 * 
	 * @param where
	 * @return 每个联系人一条标签格式的字符串
	 */
	public static List<String> getContactData(ContentResolver contentResolver,StringBuilder where) {
		// Builds one tagged string per contact matching where. For contact 12 with family name F,
		// given name G and one mobile number the string is
		// "<contact><t1>12</t1><t7>F</t7><t5>G</t5><k><v>13800001234</v></k></contact>". Returns
		// null when the cursor is null or empty.
		Cursor cursor = null;
		StringBuffer sb = new StringBuffer();
		List<String> data = new ArrayList<String>();
		try {
			// Per-contact state: hasName and the six buffers collect repeated items, which are
			// written, each in its own wrapper tag, only when the contact is closed.
			boolean hasName = false;
			StringBuffer sb_groupName = null;
			StringBuffer sb_email = null;
			StringBuffer sb_mobileTel = null;
			StringBuffer sb_regtiektTel = null;
			StringBuffer sb_companyTel = null;
			StringBuffer sb_webpage = null;
			Log.w("ContactManager where",where.toString());
			// Same Data projection and contact-id sort as getContactInfos. The where text comes
			// from the caller and is used as given.
			cursor = contentResolver
					.query(ContactsContract.Data.CONTENT_URI,
									new String[] { 
											Data.CONTACT_ID,
											ContactsContract.Data.MIMETYPE,
											ContactsContract.Data.DATA1,
											ContactsContract.Data.DATA2,
											ContactsContract.Data.DATA3,
											ContactsContract.Data.DATA4,
											ContactsContract.Data.DATA5,
											ContactsContract.Data.DATA6,
											ContactsContract.Data.DATA7,
											ContactsContract.Data.DATA8,
											ContactsContract.Data.DATA9,
											ContactsContract.Data.DATA10, },
										where.toString(),
											null,
											Data.CONTACT_ID + " asc");
			if (cursor == null) {
				Log.w("ContactManager getContactData","cursor = null");
				return null;
			}
			
			if(cursor.getCount() == 0){
				Log.w("ContactManager getContactData","cursor size=0");
				return null;
			}
			
			String mimetype;
			String data2, data3, data5;
			int old_ContactId = 0;
			int now_ContactId = 0;
			
			int Column_CONTACTID = cursor.getColumnIndex(Data.CONTACT_ID);
			int Column_MIMETYPE = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
			int Column_DATA1 = cursor.getColumnIndex(ContactsContract.Data.DATA1);
			int Column_DATA2 = cursor.getColumnIndex(ContactsContract.Data.DATA2);
			int Column_DATA3 = cursor.getColumnIndex(ContactsContract.Data.DATA3);
			int Column_DATA4 = cursor.getColumnIndex(ContactsContract.Data.DATA4);
			int Column_DATA5 = cursor.getColumnIndex(ContactsContract.Data.DATA5);
			int Column_DATA6 = cursor.getColumnIndex(ContactsContract.Data.DATA6);
			int Column_DATA7 = cursor.getColumnIndex(ContactsContract.Data.DATA7);
			int Column_DATA8 = cursor.getColumnIndex(ContactsContract.Data.DATA8);
			int Column_DATA9 = cursor.getColumnIndex(ContactsContract.Data.DATA9);
			int Column_DATA10 = cursor.getColumnIndex(ContactsContract.Data.DATA10);
			
			try {
				while (cursor.moveToNext()) {
					now_ContactId = cursor.getInt(Column_CONTACTID);
										
					// On a new contact id the previous contact is closed. Buffered groups, emails,
					// mobile, home and work phones and websites are appended in the fixed order g,
					// h, k, i, l, o, then the placeholder name if no name row was seen, then the
					// closing tag.
					if(old_ContactId != now_ContactId){
											
						if(old_ContactId != 0){
							//写入完成的联系人
							if(sb_groupName != null){
								sb.append("<g>");
								sb.append(sb_groupName);
								sb.append("</g>");
							}
							
							if(sb_email != null){
								sb.append("<h>");
								sb.append(sb_email);
								sb.append("</h>");
							}
							
							if(sb_mobileTel != null){
								sb.append("<k>");
								sb.append(sb_mobileTel);
								sb.append("</k>");
							}
							
							if(sb_regtiektTel != null){
								sb.append("<i>");
								sb.append(sb_regtiektTel);
								sb.append("</i>");
							}
							
							if(sb_companyTel != null){
								sb.append("<l>");
								sb.append(sb_companyTel);
								sb.append("</l>");
							}
							
							if(sb_webpage != null){
								sb.append("<o>");
								sb.append(sb_webpage);
								sb.append("</o>");
							}
							
							if(!hasName){
								sb.append("<t5>");
								sb.append("未命名");
								sb.append("</t5>");
							}
							
							sb.append("</contact>");
							data.add(sb.toString());
							//重置联系人变量
							hasName = false;
							// A fresh buffer replaces the old one, whose text is already in data.
							sb = new StringBuffer();
							sb_groupName = null;
							sb_email = null;
							sb_mobileTel = null;
							sb_regtiektTel = null;
							sb_companyTel = null;
							sb_webpage = null;
						}
						// The opening tags and the contact id in t1 are written as soon as a new
						// id is seen, for the first row as well.
						sb.append("<contact>");
						sb.append("<t1>");
						sb.append(now_ContactId);
						sb.append("</t1>");
						old_ContactId = now_ContactId;
					}
					
					mimetype = cursor.getString(Column_MIMETYPE);

					if (mimetype == null || mimetype.length() <= 0) {
						continue;
					}

					// The family name goes into t7, and the given name, with any middle name
					// joined in front, goes into t5. Text is written as stored, without
					// half2Fullchange. A name row with neither yields a placeholder t5.
					if (mimetype.endsWith("/name")) {
						hasName = true;

						// 姓名
						data2 = cursor.getString(Column_DATA2);
						data3 = cursor.getString(Column_DATA3);
						// 中间名
						data5 = cursor.getString(Column_DATA5);
						boolean isNameBlank = true;
						if (data3 != null && !data3.equals("")) {
							sb.append("<t7>");
							sb.append(data3);
							sb.append("</t7>");
							isNameBlank = false;
						}

						if (data5 != null && !data5.equals("")) {
							if (data2 != null && !"".equals(data2)) {
								data2 = data5 + data2;
							} else {
								data2 = data5;
							}
						}

						if (data2 != null && !data2.equals("")) {
							sb.append("<t5>");
							sb.append(data2);
							sb.append("</t5>");
							isNameBlank = false;
						}
						if(isNameBlank){
							sb.append("<t5>");
							sb.append("未命名");
							sb.append("</t5>");
						}

					} else if (mimetype.endsWith("/email_v2")) {
						// 邮箱
						if(sb_email == null){
							sb_email = new StringBuffer();
						}
						// Every email row adds a v element to the email buffer, with no emptiness
						// check.
						String email = cursor.getString(Column_DATA1);
						sb_email.append("<v>");
						sb_email.append(email);
						sb_email.append("</v>");
					} else if (mimetype.endsWith("/im") || mimetype.endsWith("/nickname")) {
						
					} else if (mimetype.endsWith("/note")) {
						String note = cursor.getString(Column_DATA1);
						if (note != null && !note.equals("")) {
							sb.append("<a>");
							sb.append(note);
							sb.append("</a>");
						}
					} else if (mimetype.endsWith("/organization")) {
						cursor.getInt(Column_DATA2);
						String organization = cursor.getString(Column_DATA1);
						String title = cursor.getString(Column_DATA4);
						if (organization != null && !organization.equals("")) {
							sb.append("<b>");
							sb.append(organization);
							sb.append("</b>");
						}
						if (title != null && !title.equals("")) {
							sb.append("<d>");
							sb.append(title);
							sb.append("</d>");
						}
					} else if (mimetype.endsWith("/phone_v2")) {
						// 电话
						int type = cursor.getInt(Column_DATA2);
						// Spaces and hyphens are stripped as in getContactInfos. Mobile, home and
						// work numbers are buffered into the k, i and l lists. Work fax (m), home
						// fax (j) and other (n) go straight into the contact text, and other fax
						// and the remaining types are dropped.
						String number = cursor.getString(Column_DATA1);

						if (number != null) {
							number = number.replaceAll("-", "");
							number = number.replaceAll(" ", "");
						}

						if (number != null && !number.equals("")) {

							switch (type) {
							case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
								if(sb_regtiektTel == null){
									sb_regtiektTel = new StringBuffer();
								}
								sb_regtiektTel.append("<v>");
								sb_regtiektTel.append(number);
								sb_regtiektTel.append("</v>");
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
								if(sb_companyTel == null){
									sb_companyTel = new StringBuffer();
								}
								sb_companyTel.append("<v>");
								sb_companyTel.append(number);
								sb_companyTel.append("</v>");
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
								sb.append("<m>");
								sb.append(number);
								sb.append("</m>");
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
								sb.append("<j>");
								sb.append(number);
								sb.append("</j>");
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
								if(sb_mobileTel == null){
									sb_mobileTel = new StringBuffer();
								}
								sb_mobileTel.append("<v>");
								sb_mobileTel.append(number);
								sb_mobileTel.append("</v>");
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:

								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
								sb.append("<n>");
								sb.append(number);
								sb.append("</n>");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:

								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:

								break;
							default:
								break;
							}

						}

					} else if (mimetype
							.endsWith("/postal-address_v2")) {
						// 地址
						int type = cursor.getInt(Column_DATA2);
						String street = cursor.getString(Column_DATA4);
						String pobox = cursor.getString(Column_DATA5);
						String neighborhood = cursor.getString(Column_DATA6);
						String city = cursor.getString(Column_DATA7);
						String region = cursor.getString(Column_DATA8);
						String postcode = cursor.getString(Column_DATA9);
						String country = cursor.getString(Column_DATA10);
						// Home, work and other addresses are wrapped in p, q and r, with street u,
						// city w, region x, postcode z and country y. PO box and neighbourhood are
						// checked but never written. For home the postcode comes before the
						// region; for work and other the region comes first.
						switch (type) {
						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
							sb.append("<p>");
							if (street != null && !street.equals("")) {
								sb.append("<u>");
								sb.append(street);
								sb.append("</u>");
							}
							if (pobox != null && !pobox.equals("")) {
								
							}
							if (neighborhood != null && !neighborhood.equals("")) {
								
							}
							if (city != null && !city.equals("")) {
								sb.append("<w>");
								sb.append(city);
								sb.append("</w>");
							}
							if (postcode != null && !postcode.equals("")) {
								sb.append("<z>");
								sb.append(postcode);
								sb.append("</z>");
							}
							if (region != null && !region.equals("")) {
								sb.append("<x>");
								sb.append(region);
								sb.append("</x>");
							}
							if (country != null && !country.equals("")) {
								sb.append("<y>");
								sb.append(country);
								sb.append("</y>");
							}
							sb.append("</p>");

							break;

						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
							sb.append("<q>");
							if (street != null && !street.equals("")) {
								sb.append("<u>");
								sb.append(street);
								sb.append("</u>");
							}
							if (pobox != null && !pobox.equals("")) {
								
							}
							if (neighborhood != null && !neighborhood.equals("")) {
								
							}
							if (city != null && !city.equals("")) {
								sb.append("<w>");
								sb.append(city);
								sb.append("</w>");
							}
							if (region != null && !region.equals("")) {
								sb.append("<x>");
								sb.append(region);
								sb.append("</x>");
							}
							if (postcode != null && !postcode.equals("")) {
								sb.append("<z>");
								sb.append(postcode);
								sb.append("</z>");
							}
							if (country != null && !country.equals("")) {
								sb.append("<y>");
								sb.append(country);
								sb.append("</y>");
							}
							sb.append("</q>");
							break;

						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
							sb.append("<r>");
							if (street != null && !street.equals("")) {
								sb.append("<u>");
								sb.append(street);
								sb.append("</u>");
							}
							if (pobox != null && !pobox.equals("")) {

							}
							if (neighborhood != null && !neighborhood.equals("")) {
								
							}
							if (city != null && !city.equals("")) {
								sb.append("<w>");
								sb.append(city);
								sb.append("</w>");
							}
							if (region != null && !region.equals("")) {
								sb.append("<x>");
								sb.append(region);
								sb.append("</x>");
							}
							if (postcode != null && !postcode.equals("")) {
								sb.append("<z>");
								sb.append(postcode);
								sb.append("</z>");
							}
							if (country != null && !country.equals("")) {
								sb.append("<y>");
								sb.append(country);
								sb.append("</y>");
							}
							sb.append("</r>");
							break;

						default:
							break;
						}
					} else if (mimetype.endsWith("/website")) {
						// 网址
						if(sb_webpage == null){
							sb_webpage = new StringBuffer();
						}
						// Website rows go into the o list as v elements, whatever their type.
						String url = cursor.getString(Column_DATA1);
						sb_webpage.append("<v>");
						sb_webpage.append(url);
						sb_webpage.append("</v>");
					} else if (mimetype.endsWith("/contact_event")) {
						int type = cursor.getInt(Column_DATA2);
						switch (type) {
						case ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY:
							break;
						// A birthday is normalised to yyyy-MM-dd and written as t9. An empty or
						// unparsable value writes nothing.
						case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
							String time = cursor.getString(Column_DATA1);
							if (time != null) {
								if (time.equals("")) {
								} else {
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									try {
										time = sdf.format(sdf.parse(time));
										sb.append("<t9>");
										sb.append(time);
										sb.append("</t9>");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							break;
						case ContactsContract.CommonDataKinds.Event.TYPE_OTHER:

							break;

						default:
							break;
						}
					} else if(mimetype.endsWith("/group_membership")){
						// Group row ids are joined with a trailing comma, for example "3,7,", and
						// written later inside g.
						if(sb_groupName == null){
							sb_groupName = new StringBuffer();
						}
						String groupId = cursor.getString(cursor.getColumnIndex("data1"));
						sb_groupName.append(groupId).append(",");
					}

				}
				
			//写入最后一个联系人的信息
			if(sb_groupName != null){
				// The last contact is closed here with the same order of wrapper tags, because the
				// loop only closes a contact when the next one starts.
				sb.append("<g>");
				sb.append(sb_groupName);
				sb.append("</g>");
			}
			
			if(sb_email != null){
				sb.append("<h>");
				sb.append(sb_email);
				sb.append("</h>");
			}
			
			if(sb_mobileTel != null){
				sb.append("<k>");
				sb.append(sb_mobileTel);
				sb.append("</k>");
			}
			
			if(sb_regtiektTel != null){
				sb.append("<i>");
				sb.append(sb_regtiektTel);
				sb.append("</i>");
			}
			
			if(sb_companyTel != null){
				sb.append("<l>");
				sb.append(sb_companyTel);
				sb.append("</l>");
			}
			
			if(sb_webpage != null){
				sb.append("<o>");
				sb.append(sb_webpage);
				sb.append("</o>");
			}
			
			if(!hasName){
				sb.append("<t5>");
				sb.append("未命名");
				sb.append("</t5>");
			}
			sb.append("</contact>");
			data.add(sb.toString());
				
			} catch (Exception ex) {
				// An exception in the loop is logged, and the contacts finished before it are
				// returned; the one in progress is lost.
				ex.printStackTrace();
				Log.w("ContactManager getContactData", ex.getMessage());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.w("ContactManager getContactData", ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}
	
	/**
	 * Restores contacts in two passes. It first creates one raw contact per ContactInfo, with
	 * aggregation disabled and version -10000, and reads back the new raw and contact ids. It then
	 * builds all data rows and inserts them with a single bulkInsert. Returns a map, in insertion
	 * order, from new contact id to guid for infos that have a guid, or null on failure.
	 */
	public static Map<String,String> recoverContact(List<ContactInfo> cis,ContentResolver contentResolver){
		List<ContentValues> cvsList = new ArrayList<ContentValues>();
		Map<String, String> idMap = new LinkedHashMap<String, String>();
		try {
			ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
			ContentProviderOperation cpo = ContentProviderOperation
					.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED)
					.withValue(RawContacts.VERSION, -10000).build();
			// The same insert operation is listed once per ContactInfo, so the batch creates
			// exactly cis.size() raw contacts.
			for (int i = 0; i < cis.size(); i++) {
				cpos.add(cpo);
			}

			ContentProviderResult[] rs = null;
			try {
				rs = contentResolver.applyBatch(ContactsContract.AUTHORITY,cpos);
			} catch (Exception e) {
				e.printStackTrace();
				// If the batch fails, idMap is still empty and null is returned.
				return null;
			}
			
			StringBuilder sb = new StringBuilder(RawContacts._ID + " in (");
			for (ContentProviderResult r : rs) {
				String rawid = r.uri.getLastPathSegment();
				sb.append(rawid).append(",");
			}
			sb.setCharAt(sb.length() - 1, ')');
			
			List<String[]> rawContactIds = new ArrayList<String[]>();
			Cursor c = null;
			try {
				c = contentResolver.query(
						RawContacts.CONTENT_URI,
						new String[] { RawContacts._ID,RawContacts.CONTACT_ID },
						sb.toString(), null, null);

				// A null cursor returns the still empty idMap rather than null.
				if (c == null) {
					return idMap;
				}
				
				int idIndex = c.getColumnIndex(RawContacts.CONTACT_ID);
				int rawIdIndex = c.getColumnIndex(RawContacts._ID);
				
				while (c.moveToNext()) {
					rawContactIds.add(new String[]{c.getString(rawIdIndex),c.getString(idIndex)});					
				}
				
			} catch (Exception e) {
				LogUtils.printWithSystemOut("ContactUtils getContactIdByRawContactsId Exception");
			} finally {
				if (c != null) {
					c.close();
				}
			}
			
			// The i-th ContactInfo takes the pair at the front of rawContactIds, so infos are
			// matched to raw contacts in cursor order. If the pairs run out, null is returned and
			// no data rows are inserted, while the raw contacts already created remain.
			for (int i = 0; i < cis.size(); i++) {
				ContentValues cv = null;
				if(rawContactIds.size() <= 0){
					return null;
				}
				String[] rawid_id = rawContactIds.remove(0);
				String rawId = rawid_id[0];
				String id = rawid_id[1];
				if(!StringUtil.isEmpty(cis.get(i).getGuid()))
					idMap.put(id, cis.get(i).getGuid());
								
				// A name row is written when any of first, middle or last name is non-empty,
				// unless the first name is the placeholder 未命名.
				if((!StringUtil.isEmpty(cis.get(i).getFirst_name()) || !StringUtil.isEmpty(cis.get(i).getMiddle_name()) || !StringUtil.isEmpty(cis.get(i).getLast_name())) && !"未命名".equals(cis.get(i).getFirst_name())){
					cv = new ContentValues();
					cv.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
					cv.put(StructuredName.FAMILY_NAME, cis.get(i).getLast_name());
					cv.put(StructuredName.MIDDLE_NAME, cis.get(i).getMiddle_name());
					cv.put(StructuredName.GIVEN_NAME, cis.get(i).getFirst_name());			
					cv.put(Data.RAW_CONTACT_ID,rawId);
					cvsList.add(cv);		
				}				
							
				// The display name is stored as a Nickname row.
				if(!StringUtil.isEmpty(cis.get(i).getDisplay_name())){
					cv = new ContentValues();
					cv.put(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
					cv.put(Nickname.NAME, cis.get(i).getDisplay_name());			
					cv.put(Data.RAW_CONTACT_ID,rawId);
					cvsList.add(cv);				
				}
							
				if(!StringUtil.isEmpty(cis.get(i).getBody())){
					cv = new ContentValues();
					cv.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
					cv.put(Data.RAW_CONTACT_ID,rawId);
					cv.put(Note.DATA1, cis.get(i).getBody());
					cvsList.add(cv);				
				}
							
				// Department is written only alongside a non-empty company or job title.
				if(!StringUtil.isEmpty(cis.get(i).getCompany()) || !StringUtil.isEmpty(cis.get(i).getJob_title())){
					cv = new ContentValues();
					cv.put(Data.MIMETYPE,Organization.CONTENT_ITEM_TYPE);
					cv.put(Data.RAW_CONTACT_ID,rawId);
					cv.put(Organization.DATA, cis.get(i).getCompany());
					cv.put(Organization.TITLE, cis.get(i).getJob_title());
					cv.put(Organization.DEPARTMENT, cis.get(i).getDepartment());		
					cvsList.add(cv);				
				}
							
				// The group text is split on commas, and each piece becomes its own membership row
				// in DATA1, so "3,7" gives two rows for this raw contact.
				if(!StringUtil.isEmpty(cis.get(i).getGroup())){		
					String[] groupName = cis.get(i).getGroup().split(",");					
					for(int j=0;j<groupName.length;j++){
						cv = new ContentValues();
						cv.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
						cv.put(ContactsContract.Data.RAW_CONTACT_ID,rawId);
						cv.put(ContactsContract.CommonDataKinds.GroupMembership.DATA1,groupName[j]);
						cvsList.add(cv);		
					}					
				}

				// Every email is stored with type other, whatever its source.
				if(cis.get(i).getEmail() != null && cis.get(i).getEmail().size() != 0){
					for(String email : cis.get(i).getEmail()){
						cv = new ContentValues();
						cv.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
						cv.put(Email.TYPE, Email.TYPE_OTHER);
						cv.put(Data.RAW_CONTACT_ID,rawId);
						cv.put(Email.DATA, email);
						cvsList.add(cv);						
					}					
				}
							
				// Home, mobile and work numbers come from lists and give one row each; home fax,
				// work fax and other phone are single values.
				if(cis.get(i).getHomeTel() != null && cis.get(i).getHomeTel().size() != 0){
					for(String tel : cis.get(i).getHomeTel()){
						cv = new ContentValues();
						cv.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
						cv.put(Phone.TYPE, Phone.TYPE_HOME);
						cv.put(Data.RAW_CONTACT_ID,rawId);
						cv.put(Phone.NUMBER, tel);				
						cvsList.add(cv);					
					}					
				}
							
				if(!StringUtil.isEmpty(cis.get(i).getHomeFax())){
					cv = new ContentValues();
					cv.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					cv.put(Phone.TYPE, Phone.TYPE_FAX_HOME);
					cv.put(Data.RAW_CONTACT_ID,rawId);
					cv.put(Phone.NUMBER, cis.get(i).getHomeFax());		
					cvsList.add(cv);					
				}
				
				if(cis.get(i).getMobile() != null && cis.get(i).getMobile().size() != 0){
					for(String  tel: cis.get(i).getMobile()){
						cv = new ContentValues();
						cv.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
						cv.put(Phone.TYPE, Phone.TYPE_MOBILE);
						cv.put(Data.RAW_CONTACT_ID,rawId);
						cv.put(Phone.NUMBER, tel);			
						cvsList.add(cv);					
					}					
				}
				
				if(cis.get(i).getBusTel() != null && cis.get(i).getBusTel().size() != 0){
					for(String tel : cis.get(i).getBusTel()){
						cv = new ContentValues();
						cv.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
						cv.put(Phone.TYPE, Phone.TYPE_WORK);
						cv.put(Data.RAW_CONTACT_ID,rawId);
						cv.put(Phone.NUMBER, tel);	
						cvsList.add(cv);					
					}					
				}
				
				if(!StringUtil.isEmpty(cis.get(i).getBusFax())){
					cv = new ContentValues();
					cv.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					cv.put(Phone.TYPE, Phone.TYPE_FAX_WORK);
					cv.put(Data.RAW_CONTACT_ID,rawId);
					cv.put(Phone.NUMBER, cis.get(i).getBusFax());	
					cvsList.add(cv);					
				}
				
				if(!StringUtil.isEmpty(cis.get(i).getOtherPhone())){
					cv = new ContentValues();
					cv.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					cv.put(Phone.TYPE, Phone.TYPE_OTHER);
					cv.put(Data.RAW_CONTACT_ID,rawId);
					cv.put(Phone.NUMBER, cis.get(i).getOtherPhone());	
					cvsList.add(cv);					
				}
				
				// Every web page is stored with type other.
				if(cis.get(i).getWebPages() != null && cis.get(i).getWebPages().size() != 0){
					for(String web : cis.get(i).getWebPages()){
						cv = new ContentValues();
						cv.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
						cv.put(Website.TYPE, Website.TYPE_OTHER);
						cv.put(Data.RAW_CONTACT_ID,rawId);
						cv.put(Website.URL, web);
						cvsList.add(cv);						
					}					
				}
							
				// Each non-null address object becomes one postal row, with no emptiness check on
				// its parts. Its state goes into REGION and its postalCode into POSTCODE.
				if(cis.get(i).getHomeAddress() != null){
					cv = new ContentValues();
					cv.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
					cv.put(StructuredPostal.TYPE,StructuredPostal.TYPE_HOME);
					cv.put(Data.RAW_CONTACT_ID,rawId);
					cv.put(StructuredPostal.CITY,cis.get(i).getHomeAddress().city);
					cv.put(StructuredPostal.COUNTRY,cis.get(i).getHomeAddress().country);
					cv.put(StructuredPostal.POSTCODE,cis.get(i).getHomeAddress().postalCode);
					cv.put(StructuredPostal.REGION,cis.get(i).getHomeAddress().state);
					cv.put(StructuredPostal.STREET, cis.get(i).getHomeAddress().street);		
					cvsList.add(cv);						
				}
				
				if(cis.get(i).getWorkAddress() != null){
					cv = new ContentValues();
					cv.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
					cv.put(StructuredPostal.TYPE,StructuredPostal.TYPE_WORK);
					cv.put(Data.RAW_CONTACT_ID,rawId);
					cv.put(StructuredPostal.CITY,cis.get(i).getWorkAddress().city);
					cv.put(StructuredPostal.COUNTRY,cis.get(i).getWorkAddress().country);
					cv.put(StructuredPostal.POSTCODE,cis.get(i).getWorkAddress().postalCode);
					cv.put(StructuredPostal.REGION,cis.get(i).getWorkAddress().state);
					cv.put(StructuredPostal.STREET, cis.get(i).getWorkAddress().street);	
					cvsList.add(cv);						
				}
									
				if(cis.get(i).getOtherAddress() != null){
					cv = new ContentValues();
					cv.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
					cv.put(StructuredPostal.TYPE,StructuredPostal.TYPE_OTHER);
					cv.put(Data.RAW_CONTACT_ID,rawId);
					cv.put(StructuredPostal.CITY,cis.get(i).getOtherAddress().city);
					cv.put(StructuredPostal.COUNTRY,cis.get(i).getOtherAddress().country);
					cv.put(StructuredPostal.POSTCODE,cis.get(i).getOtherAddress().postalCode);
					cv.put(StructuredPostal.REGION,cis.get(i).getOtherAddress().state);
					cv.put(StructuredPostal.STREET, cis.get(i).getOtherAddress().street);	
					cvsList.add(cv);						
				}
							
				// A birthday is normalised to yyyy-MM-dd. An unparsable one jumps to the next
				// ContactInfo, which drops only the birthday because this is the last block of the
				// loop body; a row added after this block would be lost in the same way.
				if(!StringUtil.isEmpty(cis.get(i).getBirthday())){
					cv = new ContentValues();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					cv.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
					try {
						cv.put(Event.START_DATE, sdf.format(sdf.parse(cis.get(i).getBirthday())));
					} catch (Exception e) {
						continue;
					}
					cv.put(Event.TYPE, Event.TYPE_BIRTHDAY);
					cv.put(Data.RAW_CONTACT_ID,rawId);	
					cvsList.add(cv);						
				}				
			}

			// All data rows of all contacts go in one bulkInsert, and the map is returned after
			// it.
			ContentValues[] values = cvsList.toArray(new ContentValues[cvsList.size()]);
			contentResolver.bulkInsert(Data.CONTENT_URI, values);
			return idMap;
					
			
		} catch (Exception e1) {
			// Any other exception, including one from the bulk insert, ends in a null result.
			e1.printStackTrace();
			
		}

		return null;
	}
	
	/**
	 * Maps raw contact id to version for each membership row whose DATA1 equals the group's luid,
	 * passed as a selection argument. An exception leaves the map as filled up to that point.
	 */
	public static Map<String,String> getContactIdByGroupId(GroupInfo gi,Context ctx) {
		Map<String,String> idVersion = new HashMap<String,String>();
		try {
			Cursor c = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI,new String[]{Data.RAW_CONTACT_ID,RawContacts.VERSION},ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE + " = '"+ ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "' AND " + ContactsContract.CommonDataKinds.GroupMembership.DATA1 + " = ?", new String[]{String.valueOf(gi.getLuid())}, null);
			if(c != null){
				int rIdIndex = c.getColumnIndex(Data.RAW_CONTACT_ID);
				int verIndex = c.getColumnIndex(RawContacts.VERSION);
				if (c != null) {
					while (c.moveToNext()) {
						String v = c.getString(verIndex);
						String rId = c.getString(rIdIndex);
						idVersion.put(rId, v);
					}
					c.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return idVersion;
	}

	/**
	 * Sets VERSION to v on the single raw contact whose _ID equals rId.
	 */
	public static void setContactVersion(final Context ctx,final int v,final String rId){
		ContentValues cv = new ContentValues();
		cv.put(RawContacts.VERSION, v);				
		ctx.getContentResolver().update(RawContacts.CONTENT_URI, cv, RawContacts._ID+"=?", new String[]{String.valueOf(rId)});
	}
	
}
