/*
 * Builds, filters and orders lists of ContactEntity objects read from the device contacts
 * provider, and also supplies pinyin helpers and phone-number matching. Phone rows are read
 * through a ContentResolver. Their numbers are stripped of dashes, spaces and plus signs,
 * normalized by CCUtil, deduplicated by the resulting number, and then ordered with one of three
 * shared comparators. The static synchronized methods share the class lock, so loading and sorting
 * through them never overlap. The search methods filter with the entity's own matching methods,
 * and createNewContact hands off to the system contact editor while setting a DataLogic flag.
 */
package com.garlero.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;

import com.garlero.yunhao.data.PreferencesConfig;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.observer.DataLogic;
import com.garlero.yunhao.utils.CCUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/***
 * 联系人工具类
 * 
 */
public class ContactUtil {

	/**
	 * 获取sorted local contacts
	 */
	public static synchronized ArrayList<ContactEntity> getSortedLocalContacts(Context context,
			ConcurrentHashMap<String, ContactEntity> contactsMap) {
		// The caller's map is emptied and refilled as a number-to-entity index alongside the
		// returned list; when null is passed, a local map is used only for deduplication and the
		// caller gets just the list.
		if (contactsMap != null)
			contactsMap.clear();
		else
			contactsMap = new ConcurrentHashMap<String, ContactEntity>();

		ArrayList<ContactEntity> contacts = new ArrayList<ContactEntity>();
		// Only these two columns are projected, so indexes 0 and 1 below are NUMBER and
		// DISPLAY_NAME in that order.
		String[] phoneNumberProjection = { Phone.NUMBER, Phone.DISPLAY_NAME };

		Cursor phonecursor = context.getContentResolver().query(Phone.CONTENT_URI, phoneNumberProjection, null, null, null);
		if (phonecursor != null) {
			try {
				while (phonecursor.moveToNext()) {
					String number = phonecursor.getString(0);
					String localName = phonecursor.getString(1);

					if (!TextUtils.isEmpty(number)) {
						// Separators are stripped before normalization, e.g. "+86 138-0000-0000"
						// becomes "8613800000000" before CCUtil.getPNumber sees it; numbers that
						// come back empty are dropped.
						number = number.replace("-", "").replace(" ", "").replace("+", "");
						number = CCUtil.getPNumber(number);
						if (TextUtils.isEmpty(number))
							continue;
						// A number already seen keeps its first entity, so when two contacts share
						// a number the name from the earlier provider row wins.
						if (contactsMap.containsKey(number))
							continue;

						if (TextUtils.isEmpty(localName)) {
							localName = number;
						}

						ContactEntity entity = new ContactEntity();
						entity.setLocalName(localName);
						entity.setPNumber(number);
						contactsMap.put(number, entity);
						contacts.add(entity);
					}
				}
			} catch (Exception e) {
				// A failure partway through the cursor is only logged; the rows read so far are
				// still sorted and returned, so the result may be partial.
				e.printStackTrace();
			} finally {
				phonecursor.close();
			}
		}

		// mAddressComparator puts entries with an empty key first, letter-initial keys before
		// other keys, and then uses case-insensitive order.
		Collections.sort(contacts, mAddressComparator);

		return contacts;
	}

	/**
	 * 获取uri对应的、尚未加入的本地联系人
	 */
	public static ArrayList<ContactEntity> getLocalContact(final Context context, final Uri queryUri) {
		// Collects the numbers of one contact that are not yet known locally; the map only stops
		// the same number on that contact from being added twice.
		ArrayList<ContactEntity> newAddressList = new ArrayList<ContactEntity>(1);
		HashMap<String, ContactEntity> localContactsMap = new HashMap<String, ContactEntity>(1);

		ContentResolver reContentResolverol = context.getContentResolver();
		Cursor con = reContentResolverol.query(queryUri, null, null, null, null);
		if (con != null) {
			try {
			// Only the first row of queryUri is read, so each call handles a single contact.
			if (con.moveToFirst()) {
			long contactId = con.getLong(con.getColumnIndex(ContactsContract.Contacts._ID));

			String localName = con.getString(con.getColumnIndex(Phone.DISPLAY_NAME));
			if (con.getColumnIndex(Phone.HAS_PHONE_NUMBER) > 0) {
				Cursor PhoneCursor = reContentResolverol.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, null);
				if (PhoneCursor != null) {
					while (PhoneCursor.moveToNext()) {
						String number = PhoneCursor.getString(PhoneCursor.getColumnIndex(Phone.NUMBER));
						if (!TextUtils.isEmpty(number)) {
							number = number.replace("-", "").replace(" ", "").replace("+", "");
							// This path normalizes with CCUtil.getValidNumber, unlike the
							// getPNumber call used when loading all contacts.
							number = CCUtil.getValidNumber(number);
							if (TextUtils.isEmpty(number))
								continue;
							if (localContactsMap.containsKey(number))
								continue;
							// Numbers DataLogic already holds as local contacts are skipped, which
							// is what limits the result to new entries.
							if (DataLogic.getInstance().getLocalContact(number) != null)
								continue;

							if (TextUtils.isEmpty(localName)) {
								// localName is reused across loop passes, so for a nameless
								// contact every later entity carries the first accepted number as
								// its name; numbers A and B both get the name A.
								localName = number;
							}

							ContactEntity entity = new ContactEntity();
							entity.setLocalName(localName);
							entity.setPNumber(number);
							localContactsMap.put(number, entity);
							newAddressList.add(entity);
						}
					}
					PhoneCursor.close();
				}
			}
			}
			} finally {
				// The outer cursor is closed even when the inner query or loop throws; the
				// exception still reaches the caller.
				con.close();
			}
		}
		return newAddressList;
	}

	/**
	 * 添加新联系人
	 * @param activity
	 *            activity
	 * @param name
	 * 			     name
	 * @param number
	 *            number
	 */
	public static void createNewContact(Activity activity, String name, String number) {
		try {
			// The flag is raised before the editor is launched and cleared in both catch blocks,
			// so it stays true only when the launch succeeded.
			DataLogic.addLocalContact = true;
			Intent intent = new Intent(Intent.ACTION_INSERT, android.provider.ContactsContract.Contacts.CONTENT_URI);
			// Asks the contacts editor to close itself after saving, so control returns to the
			// calling activity.
			intent.putExtra("finishActivityOnSaveCompleted", true);
			if (name != null) {
				intent.putExtra("name", name);
			}
			if (number != null) {
				intent.putExtra("phone", number);
			}
			// The outcome comes back through the activity's onActivityResult with request code 2.
			activity.startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
			Log.e(e.getMessage(), "---ActivityNotFoundException error---");
			DataLogic.addLocalContact = false;
		} catch (Exception e) {
			Log.e(e.getMessage(), "---createNewContact error---");
			DataLogic.addLocalContact = false;
		}
	}

	/**
	 * 对本地联系人进行排序
	 */
	public static synchronized void sortLocalContacts(List<ContactEntity> localContacts) {
		// Shares the class lock with getSortedLocalContacts, so a sort cannot run while a load is
		// in progress.
		Collections.sort(localContacts, mAddressComparator);
	}

	/**
	 * 对xmpp联系人进行排序
	 */
	public static synchronized void sortXMPPContacts(List<ContactEntity> localContacts) {
		Collections.sort(localContacts, mXMPPComparator);
	}

	/**
	 * 搜索联系人
	 */
	public static ArrayList<ContactEntity> searchContacts(ArrayList<ContactEntity> contacts, String text) {
		// With empty or null text the same list instance is returned unfiltered; otherwise a new
		// list holds the entries whose containKey matches.
		if (!TextUtils.isEmpty(text)) {
			ArrayList<ContactEntity> results = new ArrayList<ContactEntity>();
			for (ContactEntity contact : contacts) {
				boolean isContains = contact.containKey(text);
				if (isContains) {
					results.add(contact);
				}
			}
			contacts = results;
		}
		return contacts;
	}

	/**
	 * 按号码搜索联系人
	 */
	public static ArrayList<ContactEntity> searchContactsWithNumber(ArrayList<ContactEntity> contacts, String text) {
		ArrayList<ContactEntity> results = new ArrayList<ContactEntity>();
		results.addAll(contacts);

		// Unlike searchContacts, empty text yields an empty list rather than every contact, and
		// the result is always a new list that the caller may change.
		if (TextUtils.isEmpty(text)) {
			results.clear();
		} else {
			ArrayList<ContactEntity> matched = new ArrayList<ContactEntity>();
			for (ContactEntity contact : results) {
				if (contact.containNumber(text)) {
					matched.add(contact);
				}
			}
			results = matched;
		}
		return results;
	}

	/**
	 * Tests each character on its own and returns true when the first pinyin reading of any one
	 * character starts with matchKey, ignoring case. For "张三", "sa" matches through "san", but
	 * "zs" does not, because readings are never joined. Characters with no pinyin, such as digits,
	 * are skipped.
	 */
	public static boolean matchPinYin(String chinese, String matchKey) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		String output = "";
		try {
			for (int i = 0; i < chinese.length(); i++) {
				String[] temp = PinyinHelper.toHanyuPinyinStringArray(chinese.charAt(i), format);
				if (temp != null && temp.length > 0) {
					// For a character with several pronunciations, only its first reading is
					// tried.
					output = temp[0];
					if (output.toLowerCase().startsWith(matchKey.toLowerCase())) {
						return true;
					}
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds initials: each Chinese character adds the first letter of its first pinyin reading
	 * and any other character is copied unchanged, so "张三A" becomes "zsA".
	 */
	public static String getJianPinYin(String chinese) {
		StringBuilder buffer = new StringBuilder();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		String output = "";
		try {
			for (int i = 0; i < chinese.length(); i++) {
				String[] temp = PinyinHelper.toHanyuPinyinStringArray(chinese.charAt(i), format);
				if (temp != null && temp.length > 0) {
					output = temp[0];
					buffer.append(output.charAt(0));
				} else {
					buffer.append(chinese.charAt(i));
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * Null or empty input gives "". Spaces are removed first; each Chinese character then becomes
	 * its lowercase toneless pinyin followed by "_", and other characters are copied, so "张 三"
	 * gives "zhang_san_" and "A张" gives "Azhang_".
	 */
	public static String getPinYin(String chinese) {
		if (TextUtils.isEmpty(chinese))
			return "";

		chinese = chinese.replace(" ", "");
		StringBuilder buffer = new StringBuilder();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, e.g. 绿 gives "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			for (int i = 0; i < chinese.length(); i++) {
				String[] temp = PinyinHelper.toHanyuPinyinStringArray(chinese.charAt(i), format);

				if (temp != null && temp.length > 0) {
					String output = temp[0];
					buffer.append(output);
					buffer.append("_");
				} else {
					buffer.append(chinese.charAt(i));
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * 根据电话环境，获知是否相同的电话号码（主要进行86的号码匹配）
	 * 
	 * @param prefNumber
	 *            prefNumber
	 * @param newNumber
	 *            newNumber
	 * @return true or false
	 */
	public static boolean matchPhoneNumber(String prefNumber, String newNumber) {
		// True for exact equality, or when one number equals the other with "86" or
		// PreferencesConfig.CCPrefix1 in front, in either direction. For example, "8613800000000"
		// against "13800000000" matches on the second test. If either side is null or empty the
		// result is false.
		boolean res = false;
		if (!TextUtils.isEmpty(prefNumber) && !TextUtils.isEmpty(newNumber)) {
			// 是否完全相同
			if (TextUtils.equals(prefNumber, newNumber)) {
				res = true;
			}
			// 是否配置带86号码相同
			else if (TextUtils.equals(prefNumber, "86" + newNumber)) {
				res = true;
			}
			// 是否库里带86号码相同
			else if (TextUtils.equals("86" + prefNumber, newNumber)) {
				res = true;
			}
			// 是否配置带CCPrefix1前缀号码相同
			else if (TextUtils.equals(prefNumber, PreferencesConfig.CCPrefix1 + newNumber)) {
				res = true;
			}
			// 是否库里带CCPrefix1前缀号码相同
			else if (TextUtils.equals(PreferencesConfig.CCPrefix1 + prefNumber, newNumber)) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * Address-book order: an entry whose name or pinyin key is empty sorts first, keys that start
	 * with anything other than an ASCII letter come after letter-initial keys, and the rest
	 * compare case-insensitively. Two empty keys compare equal through the final return.
	 */
	public static Comparator<ContactEntity>	mAddressComparator	= new Comparator<ContactEntity>() {

									@Override
									public int compare(ContactEntity oldContact, ContactEntity newContact) {
										String oldkey, newkey;

										if (TextUtils.isEmpty(oldContact.getName())) {
											oldkey = "";
										} else {
											oldkey = oldContact.getNamePinyin();
										}

										if (TextUtils.isEmpty(newContact.getName())) {
											newkey = "";
										} else {
											newkey = newContact.getNamePinyin();
										}

										// 无名称的排在前面
										if (TextUtils.isEmpty(oldkey) && !TextUtils.isEmpty(newkey)) {
											return -1;
										} else if (!TextUtils.isEmpty(oldkey) && TextUtils.isEmpty(newkey)) {
											return 1;
										}
										if (!TextUtils.isEmpty(oldkey) && !TextUtils.isEmpty(newkey)) {
											// 处理特殊字符：以特殊字符开始的排在后面
											if (isSpceialStart(oldkey) && !isSpceialStart(newkey)) {
												return 1;
											} else if (isSpceialStart(newkey) && !isSpceialStart(oldkey)) {
												return -1;
											} else {
												if (oldkey.compareToIgnoreCase(newkey) == 0) {
													return 0;
												}
												if (oldkey.compareToIgnoreCase(newkey) < 0) {
													return -1;
												} else if (oldkey.compareToIgnoreCase(newkey) > 0) {
													return 1;
												}
											}
										}
										return 0;
									}

									/**
									 * 判断字符串是否以特殊字符开始
									 * 
									 * @param str
									 *            str
									 * 
									 *            true or false
									 */
									private boolean isSpceialStart(String str) {
										String regEx = "[a-zA-Z]";
										// compare only passes non-empty keys here, so the first
										// character always exists; digits, symbols and non-Latin
										// letters all count as special.
										String start = str.substring(0, 1);
										if (start.matches(regEx)) {
											return false;
										}
										return true;
									}
								};

	/***
	 * 通讯录排序
	 */
	public static Comparator<ContactEntity>	mContactComparator	= new Comparator<ContactEntity>() {

										// Same rules as mAddressComparator, except that entries
										// with an empty key sort last instead of first.
										@Override
										public int compare(ContactEntity oldContact, ContactEntity newContact) {
											String oldkey, newkey;

											if (TextUtils.isEmpty(oldContact.getName())) {
												oldkey = "";
											} else {
												oldkey = oldContact.getNamePinyin();
											}

											if (TextUtils.isEmpty(newContact.getName())) {
												newkey = "";
											} else {
												newkey = newContact.getNamePinyin();
											}

											if (TextUtils.isEmpty(oldkey) && !TextUtils.isEmpty(newkey)) {
												return 1;
											} else if (!TextUtils.isEmpty(oldkey) && TextUtils.isEmpty(newkey)) {
												return -1;
											} else if (TextUtils.isEmpty(oldkey) && TextUtils.isEmpty(newkey)) {
												return 0;
											} else {
												// 处理特殊字符：以特殊字符开始的排在后面
												if (isSpceialStart(oldkey)) {
													if (!isSpceialStart(newkey)) {
														return 1;
													}
													// Two special-initial keys, like two letter-initial
													// keys, fall back to case-insensitive order, e.g.
													// "#b" before "#c".
													if (oldkey.compareToIgnoreCase(newkey) == 0) {
														return 0;
													}
													if (oldkey.compareToIgnoreCase(newkey) < 0) {
														return -1;
													} else if (oldkey.compareToIgnoreCase(newkey) > 0) {
														return 1;
													}
												} else {
													if (isSpceialStart(newkey)) {
														return -1;
													}
													if (oldkey.compareToIgnoreCase(newkey) == 0) {
														return 0;
													}
													if (oldkey.compareToIgnoreCase(newkey) < 0) {
														return -1;
													} else if (oldkey.compareToIgnoreCase(newkey) > 0) {
														return 1;
													}
												}
											}

											return 0;
										}

										/**
										 * 判断字符串是否以特殊字符开始
										 * 
										 * @param str
										 *            str
										 * 
										 *            true or false
										 */
										private boolean isSpceialStart(String str) {
											String regEx = "[a-zA-Z]";
											String start = str.substring(0, 1);
											if (start.matches(regEx)) {
												return false;
											}
											return true;
										}
									};

	/***
	 * xmpp联系人排序
	 * 
	 *            0，如果传入对象都在线，或者都离线，则排序按照最初规则
	 *            1，如果传入对象仅一个在线，在线的永远排再前面，其余规则不变
	 * 
	 */
	public static Comparator<ContactEntity>	mXMPPComparator		= new Comparator<ContactEntity>() {
										// Contacts whose UNumber equals "950130000" come before
										// all others, and online contacts come before offline
										// ones. Between two of the same status, empty keys go last
										// and keys starting with PreferencesConfig.CCPrefix1
										// follow the rest. Any remaining ties are settled by
										// case-insensitive order.
										@Override
										public int compare(ContactEntity oldContact, ContactEntity newContact) {
											// 号码950130000的联系人始终排在最前
											if (oldContact.getUNumber().equals("950130000")) {
												return newContact.getUNumber().equals("950130000") ? 0 : -1;
											} else if (newContact.getUNumber().equals("950130000")) {
												return 1;
											}
											String oldkey, newkey;
											if (TextUtils.isEmpty(oldContact.getName())) {
												oldkey = "";
											} else {
												oldkey = oldContact.getNamePinyin();
											}

											if (TextUtils.isEmpty(newContact.getName())) {
												newkey = "";
											} else {
												newkey = newContact.getNamePinyin();
											}

											// When both contacts are online or both are offline,
											// the name rules alone decide.
											if ((oldContact.isOnline() && newContact.isOnline()) || (!oldContact.isOnline() && !newContact.isOnline())) {
												if (TextUtils.isEmpty(oldkey) && !TextUtils.isEmpty(newkey)) {
													return 1;
												} else if (!TextUtils.isEmpty(oldkey) && TextUtils.isEmpty(newkey)) {
													return -1;
												} else if (TextUtils.isEmpty(oldkey) && TextUtils.isEmpty(newkey)) {
													return 0;
												} else {

													// 以CCPrefix1开始的排在后面
													if (oldkey.startsWith(PreferencesConfig.CCPrefix1)) {
														if (!newkey.startsWith(PreferencesConfig.CCPrefix1)) {
															return 1;
														}
													} else {
														if (newkey.startsWith(PreferencesConfig.CCPrefix1)) {
															return -1;
														}
													}

													if (oldkey.compareToIgnoreCase(newkey) == 0) {
														return 0;
													}
													if (oldkey.compareToIgnoreCase(newkey) < 0) {
														return -1;
													} else if (oldkey.compareToIgnoreCase(newkey) > 0) {
														return 1;
													}
												}
											} else {
												// Exactly one contact is online here, and it sorts
												// first whatever its name.
												if (oldContact.isOnline() && !newContact.isOnline()) {
													return -1;
												} else if (!oldContact.isOnline() && newContact.isOnline()) {
													return 1;
												}
											}

											return 0;
										}
									};
}
