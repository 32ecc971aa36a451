/*
 * Connects string-based sync calls to the Android contacts provider: it counts, lists, reads,
 * rewrites and deletes contacts, and passes data through String arrays the caller supplies. Reads
 * go through two shared maps in SyncOperater, one for contact fields and one for versions, which
 * ContactManager fills when a lookup misses. updateContact queues its provider writes on
 * SyncOperater's thread pool and tracks them in a shared pending count, which both its own
 * throttle loop and createRawContactId poll. createRawContactId hands out raw contact ids created
 * in advance from SyncOperater.IdList, which either an update task or the caller refills. All
 * instances share one static resolver and one ContactManager, and every constructor call replaces
 * both.
 */
package com.ixletra.singlepim;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.ContactsContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Most results come back as decimal strings such as "0" or "12", and row data goes in and out
 * through String arrays the caller allocates. The class keeps no per-instance state: both fields
 * are static, so every instance works on the same resolver and ContactManager as the most recently
 * constructed one.
 */
public class ContactAdapter {
    /**
     * Static, so the constructor that ran last sets it for all instances. Tasks queued by
     * updateContact read it when they run, not when they were queued, so a constructor call in
     * between changes which resolver a pending task uses.
     */
    private static ContentResolver contentResolver = null;
    /**
     * Built over the same resolver as contentResolver in both constructors, so the two stay
     * paired. Instance calls such as getContactCount, delContactById and initVersion go through
     * this object, while the static ContactManager calls in this class take contentResolver
     * directly.
     */
    private static ContactManager mContactManager = null;

    /**
     * Takes its resolver from SyncOperater.mContext, so that context must be set before this
     * constructor runs. If the context is null, the getContentResolver call throws a
     * NullPointerException and neither static field is replaced.
     */
    public ContactAdapter() {
        super();
        contentResolver = SyncOperater.mContext.getContentResolver();
        mContactManager = new ContactManager(contentResolver);
    }

    /**
     * Lets a caller pass the resolver directly, so this constructor does not depend on
     * SyncOperater.mContext. It still overwrites both static fields for every existing instance
     * and for any update task that has not started yet.
     */
    public ContactAdapter(ContentResolver mContentResolver) {
        super();
        contentResolver = mContentResolver;
        mContactManager = new ContactManager(contentResolver);
    }

    /**
     * Delegates the count to the shared ContactManager and returns it as a decimal string. A
     * provider with no contacts gives "0", the same text queryContact returns for an empty
     * provider.
     */
    public String getCount() {
        return String.valueOf(mContactManager.getContactCount());
    }

    /**
     * Copies the ids from getAllContactId into ids, starting at index 0, and returns how many were
     * copied. ids must have room for every id. A shorter array throws
     * ArrayIndexOutOfBoundsException partway through, after the earlier slots have been written.
     * With no contacts, ids is left untouched and "0" comes back. Slots past the returned count
     * keep whatever the caller had in them.
     */
    public String getAllIds(String[] ids) {
        List<String> temp = ContactManager.getAllContactId(contentResolver);
        if (temp.size() > 0) {
            for (int i = 0; i < temp.size(); i++) {
                ids[i] = temp.get(i);
            }
            return String.valueOf(temp.size());
        }
        return "0";
    }

    /**
     * Copies one contact's cached field array into strs and returns its length. queryType 0 reads
     * field data and any other value reads version data. Lookups are served from SyncOperater's
     * shared maps, and the provider is queried only when contactId is missing from the chosen map.
     * strs must be at least as long as the cached array, or the copy throws partway through.
     */
    public String queryContact(String id, String[] strs, int queryType) {
        // Integer.valueOf throws NumberFormatException on an id such as "abc" or "", before either
        // map is touched.
        int contactId = Integer.valueOf(id);
        // Any nonzero queryType, negative values included, selects the version map. Only exactly 0
        // selects the field map.
        boolean isGetVersion = (queryType != 0);
        Map<Integer, String[]> maps;
        if (isGetVersion) {
            maps = SyncOperater.contactsVersions;
        } else {
            maps = SyncOperater.contactsInfos;
        }
        // A cached entry is copied out as it is, with no provider query. Once a contact is in a
        // map, later calls for the same id return the stored array.
        if (!maps.containsKey(contactId)) {
            // With no contacts at all, "0" is returned for either map and strs is left untouched.
            if (mContactManager.getContactCount() == 0) {
                return "0";
            } else {
                if (!isGetVersion) {
                    // The scan repeats the containsKey test made just above. Since contactId is
                    // known to be absent at this point, find stays false, and the map is cleared
                    // and refilled below.
                    boolean find = false;
                    for (Integer tmpId : maps.keySet()) {
                        if (tmpId == contactId) {
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        // Clearing first drops every cached field entry, so the field map holds
                        // only what the latest getContactInfos call put into it. The version map
                        // is never cleared in this method and keeps its earlier entries.
                        maps.clear();
                        // Fills maps in place. Any keys it adds besides contactId are later
                        // answered from the cache without a query, until the next miss clears the
                        // map again.
                        ContactManager.getContactInfos(contentResolver,
                                contactId, maps);
                    }
                    // When the provider yields nothing for contactId, a two-element pair is cached
                    // so the caller still gets a result: strs[0] becomes "75", strs[1] becomes the
                    // placeholder, and "2" is returned. 75 is the code updateContact maps to the
                    // given name, so the pair fits the (code, value) layout that updateContact
                    // reads.
                    if (!maps.containsKey(contactId)) {
                        // placeholder entry: given name "unnamed"
                        maps.put(contactId, new String[] {
                                String.valueOf(75), "\u672a\u547d\u540d" });
                    }
                } else {
                    // Version lookups add to the map without clearing it, and this path adds no
                    // placeholder entry.
                    ContactManager.getContactVersions(contentResolver,
                            contactId, maps);
                }

            }
        }
        // On the field path, contactId is present at this point: it was cached, just fetched, or
        // given the placeholder pair.
        String[] infos = maps.get(contactId);
        // Copies element by element. Slots in strs past infos.length keep their earlier contents,
        // so the returned count, not strs.length, marks where the data ends.
        for (int i = 0; i < infos.length; i++) {
            strs[i] = infos[i];
        }
        // For the placeholder pair this returns "2"; for a fetched contact it is the length of
        // whatever array ContactManager stored.
        return String.valueOf(infos.length);
    }

    public String[] getAddContactIds() {

        return null;
    }

    /**
     * Casts values to ContentValues[] and appends it to the shared SyncOperater.contentValues
     * list. An argument of any other type throws ClassCastException here, while null passes the
     * cast and is appended as a null element.
     */
    public void insertContactOtherInformation(Object values) {
        SyncOperater.contentValues.add((ContentValues[]) values);
    }

    public void insertCachePool() {
    }

    /**
     * Rewrites a contact from (field code, value) pairs in strs. The work runs on
     * SyncOperater.threadPoolExecutor, and the call returns "1" once the task is queued and no
     * more than 10 tasks are pending, not once the write is done, so failures inside the task are
     * only logged. The task reads id and strs when it runs, so the caller must not change strs
     * after calling.
     */
    public String updateContact(final String id, final String[] strs) {
        // Counted before execute, so the throttle below sees this task even before a pool thread
        // picks it up. The task lowers the count again when it finishes, or when its id lookup
        // fails.
        SyncOperater.changePendingCount(1);
        SyncOperater.threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Logged before any parsing, so the log shows that the task started even when the
                // id turns out to be bad.
                LogUtils.printWithLogCat("ContactAdapter", "updateContact begin");
                // Gives this task a chance to refill SyncOperater.IdList when createRawContactId
                // has asked for it, before the update's own provider work. A second chance follows
                // once the write is done.
                SyncOperater.refillIdsIfNeeded(contentResolver);
                int contact_Id;
                int rawContactId;
                // Parsing and the raw-id lookup have their own try, so a failure here can still
                // lower the pending count before the exception leaves run(). Without that
                // decrement, the throttle in updateContact and the pendingMoreThan checks in
                // createRawContactId would keep counting a task that has ended. On this path the
                // closing refill and initVersion are skipped.
                try {
                    contact_Id = Integer.valueOf(id);
                    // Data rows belong to a raw contact, not to the aggregate contact, so every
                    // row built below and the delete both key on this raw id. Rows on other raw
                    // contacts joined into the same contact are left alone.
                    rawContactId = ContactManager.getRawContactIdByContactId(contentResolver, contact_Id);
                } catch (RuntimeException e) {
                    SyncOperater.changePendingCount(-1);
                    // The rethrow ends the task on the pool thread. updateContact has already
                    // returned "1" and hears nothing of it.
                    throw e;
                }
                // Everything from here through the insert shares one catch. A bad field code, a
                // failing delete or a failing insert is logged, and the task still goes on to
                // initVersion, the refill and the decrement.
                try {
                    // Rows are appended as they are completed. Single-field rows go in at once,
                    // while name, organization and address rows go in when flushed or after the
                    // loop, so the list order can differ from the pair order.
                    List<ContentValues> values = new ArrayList<ContentValues>();
                    // v is reused by every single-field case, but each case makes a new
                    // ContentValues before filling it, so rows already in values are never changed
                    // by a later pair.
                    ContentValues v = null;
                    // name, organization and structuredPostal each hold one open row that several
                    // codes fill. name stays a single row for the whole call. The other two are
                    // flushed into values when a pair hits a column the open row already has, or,
                    // for codes 46 and 91, when the open row has a different type.
                    ContentValues name = null;
                    ContentValues organization = null;
                    ContentValues structuredPostal = null;

                    // strs holds pairs of (field code, value)
                    for (int i = 0; i < strs.length; i += 2) {
                        // Null and whitespace-only values are skipped, which drops that field from
                        // the contact, since the delete below removes every rebuilt kind. The trim is only
                        // a test: a value with surrounding spaces is stored with the spaces. strs
                        // must have even length. With an odd length, strs[i + 1] runs past the end
                        // and the ArrayIndexOutOfBoundsException lands in the catch below. That
                        // happens before the delete, so the stored contact stays unchanged.
                        if (strs[i + 1] != null && !"".equals(strs[i + 1].trim())) {
                            // Integer.valueOf throws NumberFormatException on a non-numeric code.
                            // That lands in the outer catch before the delete, so the contact
                            // keeps its old rows. A numeric code with no case, such as 5 or 115,
                            // matches nothing, and the pair is ignored.
                            switch (Integer.valueOf(strs[i])) {
                                // 54-73: phone numbers
                                case 54: {
                                    // Codes 54 to 73 differ only in the Phone.TYPE constant. Each
                                    // pair gives its own row, so two pairs with code 55 store two
                                    // mobile numbers, in pair order.
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                                    // The raw id looked up above ties the row to the contact.
                                    // Without it the bulk insert below would have no raw contact
                                    // to attach the row to.
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    // 联系人电话
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                // To add another phone code, a new case is enough: the delete
                                // already removes every Phone row of this raw contact because the
                                // Phone MIME type is in its selection.
                                case 55: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 56: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 57: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 58: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 59: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_PAGER);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 60: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 61: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 62: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_CAR);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 63: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 64: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_ISDN);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 65: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_MAIN);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 66: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 67: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_RADIO);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 68: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_TELEX);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 69: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 70: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 71: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 72: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 73: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_MMS);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }

                                // 74-82: structured name parts
                                case 74: {
                                    // Created on the first name code. Later name codes write into
                                    // the same row, and a repeated code replaces the earlier value
                                    // because ContentValues.put overwrites: with 76 "A" and then
                                    // 76 "B", the family name stored is "B".
                                    if (name == null) {
                                        name = new ContentValues();
                                    }
                                    // The display name goes into the same row as the other name
                                    // parts, so 74 "Ann Lee" and 75 "Ann" together give one name
                                    // row holding both columns.
                                    name.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strs[i + 1]);
                                    break;
                                }
                                case 75: {
                                    // the "unnamed" placeholder is not written back
                                    if (!strs[i + 1].equals("\u672a\u547d\u540d")) {
                                        if (name == null) {
                                            name = new ContentValues();
                                        }
                                        name.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, strs[i + 1]);
                                    }
                                    break;
                                }
                                case 76: {
                                    if (name == null) {
                                        name = new ContentValues();
                                    }
                                    name.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, strs[i + 1]);
                                    break;
                                }
                                case 77: {
                                    if (name == null) {
                                        name = new ContentValues();
                                    }
                                    name.put(ContactsContract.CommonDataKinds.StructuredName.PREFIX, strs[i + 1]);
                                    break;
                                }
                                case 78: {
                                    if (name == null) {
                                        name = new ContentValues();
                                    }
                                    name.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, strs[i + 1]);
                                    break;
                                }
                                case 79: {
                                    if (name == null) {
                                        name = new ContentValues();
                                    }
                                    name.put(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, strs[i + 1]);
                                    break;
                                }
                                case 80: {
                                    if (name == null) {
                                        name = new ContentValues();
                                    }
                                    name.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, strs[i + 1]);
                                    break;
                                }
                                case 81: {
                                    if (name == null) {
                                        name = new ContentValues();
                                    }
                                    name.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, strs[i + 1]);
                                    break;
                                }
                                case 82: {
                                    if (name == null) {
                                        name = new ContentValues();
                                    }
                                    name.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, strs[i + 1]);
                                    break;
                                }

                                // 38-45: work organization, 46-53: other organization;
                                // a field already set starts a new row
                                case 38: {
                                    // Organization.COMPANY is the DATA1 column, so this asks
                                    // whether the open row already has a company. Tracing 38 "A",
                                    // 39 "T", 38 "B": the first row gets COMPANY "A" and TITLE
                                    // "T", the third pair flushes it, and "B" opens a second work
                                    // row.
                                    if (organization != null && organization.containsKey(ContactsContract.CommonDataKinds.Organization.DATA1)) {
                                        values.add(organization);
                                        organization = null;
                                    }
                                    // MIME type, TYPE and raw id are set only when a row is
                                    // created. A later code that writes into an open row keeps the
                                    // TYPE that row was created with.
                                    if (organization == null) {
                                        organization = new ContentValues();
                                        organization.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                                        organization.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                                                ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                                        organization.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    // Because of the flush just above, the company always goes
                                    // into a row that had none before.
                                    organization.put(ContactsContract.CommonDataKinds.Organization.COMPANY, strs[i + 1]);
                                    break;
                                }
                                case 39: {
                                    // Organization.TITLE is stored in DATA4, so a second title
                                    // pair starts a new row, and any earlier fields stay in the
                                    // flushed one.
                                    if (organization != null && organization.containsKey(ContactsContract.CommonDataKinds.Organization.DATA4)) {
                                        values.add(organization);
                                        organization = null;
                                    }
                                    if (organization == null) {
                                        organization = new ContentValues();
                                        organization.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                                        organization.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                                                ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                                        organization.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    organization.put(ContactsContract.CommonDataKinds.Organization.TITLE, strs[i + 1]);
                                    break;
                                }
                                case 40: {
                                    // Organization.DEPARTMENT is the DATA5 column, so this tests
                                    // for an earlier department in the open row.
                                    if (organization != null && organization.containsKey(ContactsContract.CommonDataKinds.Organization.DATA5)) {
                                        values.add(organization);
                                        organization = null;
                                    }
                                    if (organization == null) {
                                        organization = new ContentValues();
                                        organization.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                                        organization.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                                                ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                                        organization.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    organization.put(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, strs[i + 1]);
                                    break;
                                }
                                case 41: {
                                    // Organization.JOB_DESCRIPTION is the DATA6 column, so this
                                    // tests for an earlier job description.
                                    if (organization != null && organization.containsKey(ContactsContract.CommonDataKinds.Organization.DATA6)) {
                                        values.add(organization);
                                        organization = null;
                                    }
                                    if (organization == null) {
                                        organization = new ContentValues();
                                        organization.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                                        organization.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                                                ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                                        organization.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    organization.put(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION, strs[i + 1]);
                                    break;
                                }
                                case 42: {
                                    // Organization.SYMBOL is the DATA7 column, so this tests for
                                    // an earlier symbol.
                                    if (organization != null && organization.containsKey(ContactsContract.CommonDataKinds.Organization.DATA7)) {
                                        values.add(organization);
                                        organization = null;
                                    }
                                    if (organization == null) {
                                        organization = new ContentValues();
                                        organization.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                                        organization.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                                                ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                                        organization.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    organization.put(ContactsContract.CommonDataKinds.Organization.SYMBOL, strs[i + 1]);
                                    break;
                                }
                                case 43: {
                                    // Organization.PHONETIC_NAME is the DATA8 column, so this
                                    // tests for an earlier phonetic name.
                                    if (organization != null && organization.containsKey(ContactsContract.CommonDataKinds.Organization.DATA8)) {
                                        values.add(organization);
                                        organization = null;
                                    }
                                    if (organization == null) {
                                        organization = new ContentValues();
                                        organization.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                                        organization.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                                                ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                                        organization.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    organization.put(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME, strs[i + 1]);
                                    break;
                                }
                                case 44: {
                                    // Organization.OFFICE_LOCATION is the DATA9 column, so this
                                    // tests for an earlier office location.
                                    if (organization != null && organization.containsKey(ContactsContract.CommonDataKinds.Organization.DATA9)) {
                                        values.add(organization);
                                        organization = null;
                                    }
                                    if (organization == null) {
                                        organization = new ContentValues();
                                        organization.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                                        organization.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                                                ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                                        organization.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    organization.put(ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION, strs[i + 1]);
                                    break;
                                }
                                case 45: {
                                    // Organization.PHONETIC_NAME_STYLE is the DATA10 column. The
                                    // value below goes in as the caller's string, not parsed into
                                    // a number.
                                    if (organization != null && organization.containsKey(ContactsContract.CommonDataKinds.Organization.DATA10)) {
                                        values.add(organization);
                                        organization = null;
                                    }
                                    if (organization == null) {
                                        organization = new ContentValues();
                                        organization.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                                        organization.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                                                ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                                        organization.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    organization.put(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME_STYLE, strs[i + 1]);
                                    break;
                                }
                                // Same column test as case 38. Code 46 also starts a new row when
                                // the open row is not of the other type; the remaining other codes
                                // start one only on a repeated column.
                                case 46: {
                                    // getAsInteger reads back the TYPE int stored when the row was
                                    // created. Tracing 39 "T", 46 "B": the open work row holds
                                    // only a title, so the column test alone would not flush it,
                                    // but its type is TYPE_WORK, so it is flushed and "B" opens a
                                    // row of the other type.
                                    if (organization != null && (organization.containsKey(ContactsContract.CommonDataKinds.Organization.DATA1)
                                            || organization.getAsInteger(ContactsContract.CommonDataKinds.Organization.TYPE) != ContactsContract.CommonDataKinds.Organization.TYPE_OTHER)) {
                                        values.add(organization);
                                        organization = null;
                                    }
                                    if (organization == null) {
                                        organization = new ContentValues();
                                        organization.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                                        organization.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                                                ContactsContract.CommonDataKinds.Organization.TYPE_OTHER);
                                        organization.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    organization.put(ContactsContract.CommonDataKinds.Organization.COMPANY, strs[i + 1]);
                                    break;
                                }
                                case 47: {
                                    if (organization != null && organization.containsKey(ContactsContract.CommonDataKinds.Organization.DATA4)) {
                                        values.add(organization);
                                        organization = null;
                                    }
                                    if (organization == null) {
                                        organization = new ContentValues();
                                        organization.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                                        organization.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                                                ContactsContract.CommonDataKinds.Organization.TYPE_OTHER);
                                        organization.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    organization.put(ContactsContract.CommonDataKinds.Organization.TITLE, strs[i + 1]);
                                    break;
                                }
                                case 48: {
                                    if (organization != null && organization.containsKey(ContactsContract.CommonDataKinds.Organization.DATA5)) {
                                        values.add(organization);
                                        organization = null;
                                    }
                                    if (organization == null) {
                                        organization = new ContentValues();
                                        organization.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                                        organization.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                                                ContactsContract.CommonDataKinds.Organization.TYPE_OTHER);
                                        organization.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    organization.put(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, strs[i + 1]);
                                    break;
                                }
                                case 49: {
                                    if (organization != null && organization.containsKey(ContactsContract.CommonDataKinds.Organization.DATA6)) {
                                        values.add(organization);
                                        organization = null;
                                    }
                                    if (organization == null) {
                                        organization = new ContentValues();
                                        organization.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                                        organization.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                                                ContactsContract.CommonDataKinds.Organization.TYPE_OTHER);
                                        organization.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    organization.put(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION, strs[i + 1]);
                                    break;
                                }
                                case 50: {
                                    if (organization != null && organization.containsKey(ContactsContract.CommonDataKinds.Organization.DATA7)) {
                                        values.add(organization);
                                        organization = null;
                                    }
                                    if (organization == null) {
                                        organization = new ContentValues();
                                        organization.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                                        organization.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                                                ContactsContract.CommonDataKinds.Organization.TYPE_OTHER);
                                        organization.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    organization.put(ContactsContract.CommonDataKinds.Organization.SYMBOL, strs[i + 1]);
                                    break;
                                }
                                case 51: {
                                    if (organization != null && organization.containsKey(ContactsContract.CommonDataKinds.Organization.DATA8)) {
                                        values.add(organization);
                                        organization = null;
                                    }
                                    if (organization == null) {
                                        organization = new ContentValues();
                                        organization.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                                        organization.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                                                ContactsContract.CommonDataKinds.Organization.TYPE_OTHER);
                                        organization.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    organization.put(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME, strs[i + 1]);
                                    break;
                                }
                                case 52: {
                                    if (organization != null && organization.containsKey(ContactsContract.CommonDataKinds.Organization.DATA9)) {
                                        values.add(organization);
                                        organization = null;
                                    }
                                    if (organization == null) {
                                        organization = new ContentValues();
                                        organization.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                                        organization.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                                                ContactsContract.CommonDataKinds.Organization.TYPE_OTHER);
                                        organization.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    organization.put(ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION, strs[i + 1]);
                                    break;
                                }
                                case 53: {
                                    if (organization != null && organization.containsKey(ContactsContract.CommonDataKinds.Organization.DATA10)) {
                                        values.add(organization);
                                        organization = null;
                                    }
                                    if (organization == null) {
                                        organization = new ContentValues();
                                        organization.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                                        organization.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                                                ContactsContract.CommonDataKinds.Organization.TYPE_OTHER);
                                        organization.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    organization.put(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME_STYLE, strs[i + 1]);
                                    break;
                                }

                                // 83-90: home address, 91-98: work address, 99-106: other address;
                                // a field already set starts a new row
                                case 83: {
                                    // StructuredPostal.FORMATTED_ADDRESS is the DATA1 column.
                                    // Tracing 83 "X", 87 "C", 83 "Y": the first home row gets
                                    // formatted address "X" and city "C", the third pair flushes
                                    // it, and "Y" opens a second home row.
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA1)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, strs[i + 1]);
                                    break;
                                }
                                case 84: {
                                    // StructuredPostal.STREET is the DATA4 column, so a second
                                    // street pair starts a new address row.
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA4)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, strs[i + 1]);
                                    break;
                                }
                                case 85: {
                                    // StructuredPostal.POBOX is the DATA5 column.
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA5)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, strs[i + 1]);
                                    break;
                                }
                                case 86: {
                                    // StructuredPostal.NEIGHBORHOOD is the DATA6 column.
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA6)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, strs[i + 1]);
                                    break;
                                }
                                case 87: {
                                    // StructuredPostal.CITY is the DATA7 column, so a second city
                                    // starts a new address row with the same home type.
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA7)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, strs[i + 1]);
                                    break;
                                }
                                case 88: {
                                    // StructuredPostal.REGION is the DATA8 column.
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA8)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, strs[i + 1]);
                                    break;
                                }
                                case 89: {
                                    // StructuredPostal.POSTCODE is the DATA9 column. The postcode
                                    // is stored as the string sent, with no format check.
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA9)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, strs[i + 1]);
                                    break;
                                }
                                case 90: {
                                    // StructuredPostal.COUNTRY is the DATA10 column.
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA10)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, strs[i + 1]);
                                    break;
                                }
                                case 91: {
                                    // Same type test as code 46 uses for organizations. Tracing 84
                                    // "S", 91 "Y": the open home row holds only a street, so the
                                    // column test alone would keep it open, but its type is
                                    // TYPE_HOME, so it is flushed and "Y" opens a work row.
                                    if (structuredPostal != null && (structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA1)
                                            || structuredPostal.getAsInteger(ContactsContract.CommonDataKinds.StructuredPostal.TYPE) != ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, strs[i + 1]);
                                    break;
                                }
                                case 92: {
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA4)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, strs[i + 1]);
                                    break;
                                }
                                case 93: {
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA5)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, strs[i + 1]);
                                    break;
                                }
                                case 94: {
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA6)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, strs[i + 1]);
                                    break;
                                }
                                case 95: {
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA7)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, strs[i + 1]);
                                    break;
                                }
                                case 96: {
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA8)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, strs[i + 1]);
                                    break;
                                }
                                case 97: {
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA9)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, strs[i + 1]);
                                    break;
                                }
                                case 98: {
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA10)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, strs[i + 1]);
                                    break;
                                }
                                case 99: {
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA1)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, strs[i + 1]);
                                    break;
                                }
                                case 100: {
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA4)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, strs[i + 1]);
                                    break;
                                }
                                case 101: {
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA5)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, strs[i + 1]);
                                    break;
                                }
                                case 102: {
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA6)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, strs[i + 1]);
                                    break;
                                }
                                case 103: {
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA7)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, strs[i + 1]);
                                    break;
                                }
                                case 104: {
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA8)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, strs[i + 1]);
                                    break;
                                }
                                case 105: {
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA9)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, strs[i + 1]);
                                    break;
                                }
                                case 106: {
                                    if (structuredPostal != null && structuredPostal.containsKey(ContactsContract.CommonDataKinds.StructuredPostal.DATA10)) {
                                        values.add(structuredPostal);
                                        structuredPostal = null;
                                    }
                                    if (structuredPostal == null) {
                                        structuredPostal = new ContentValues();
                                        structuredPostal.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                        structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
                                        structuredPostal.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    }
                                    structuredPostal.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, strs[i + 1]);
                                    break;
                                }

                                // 114: birthday
                                case 114: {

                                    // A new formatter is made for each birthday pair. The pattern
                                    // is yyyy-MM-dd, with the default locale and the default
                                    // lenient parsing.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    ContentValues value = new ContentValues();
                                    try {
                                        value.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
                                        // Only the birthday event type is written. The delete
                                        // removes only birthday events, so other event rows on the
                                        // raw contact stay.
                                        value.put(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
                                        value.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                        // Parsing and then formatting normalises the value:
                                        // "1990-1-5" becomes "1990-01-05", and leniency rolls an
                                        // out-of-range "1990-13-01" over to "1991-01-01". parse
                                        // reads only a leading match, so "1990-01-05 extra" is
                                        // stored as "1990-01-05".
                                        value.put(ContactsContract.CommonDataKinds.Event.START_DATE, sdf.format(sdf.parse(strs[i + 1])));
                                        // Added only after the date has parsed, so a bad date
                                        // never reaches values half-built.
                                        values.add(value);
                                    } catch (ParseException e) {
                                        // On a ParseException, for example from "05/01/1990", no
                                        // birthday row is inserted, while the delete below still
                                        // removes the old birthday.
                                        e.printStackTrace();
                                    }
                                    break;

                                }

                                // 1-4: e-mail addresses
                                case 1: {
                                    // Email.DATA is the address column. Codes 1 to 4 each make a
                                    // separate row, so the same code twice gives two addresses of
                                    // that type.
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Email.TYPE,
                                            ContactsContract.CommonDataKinds.Email.TYPE_HOME);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Email.DATA, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 2: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Email.TYPE,
                                            ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Email.DATA, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 3: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Email.TYPE,
                                            ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Email.DATA, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 4: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Email.TYPE,
                                            ContactsContract.CommonDataKinds.Email.TYPE_MOBILE);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Email.DATA, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }

                                // 32-36: nicknames
                                case 32: {
                                    // Codes 32 to 36 follow the phone pattern: one new row per
                                    // pair, differing only in Nickname.TYPE.
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Nickname.TYPE,
                                            ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Nickname.NAME, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 33: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Nickname.TYPE,
                                            ContactsContract.CommonDataKinds.Nickname.TYPE_OTHER_NAME);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Nickname.NAME, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 34: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Nickname.TYPE,
                                            ContactsContract.CommonDataKinds.Nickname.TYPE_MAINDEN_NAME);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Nickname.NAME, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 35: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Nickname.TYPE,
                                            ContactsContract.CommonDataKinds.Nickname.TYPE_SHORT_NAME);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Nickname.NAME, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 36: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Nickname.TYPE,
                                            ContactsContract.CommonDataKinds.Nickname.TYPE_INITIALS);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Nickname.NAME, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }

                                // 37: note
                                case 37: {

                                    // Note rows carry no TYPE column. Two code-37 pairs give two
                                    // note rows, and the delete removes every existing note of the
                                    // raw contact first.
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Note.NOTE, strs[i + 1]);

                                    values.add(v);
                                    break;
                                }

                                // 107-113: websites
                                case 107: {
                                    // Codes 107 to 113 differ only in Website.TYPE. The URL is
                                    // stored as the string sent, with surrounding spaces kept.
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Website.TYPE,
                                            ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Website.URL, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 108: {

                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Website.TYPE,
                                            ContactsContract.CommonDataKinds.Website.TYPE_BLOG);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Website.URL, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 109: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Website.TYPE,
                                            ContactsContract.CommonDataKinds.Website.TYPE_PROFILE);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Website.URL, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 110: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Website.TYPE,
                                            ContactsContract.CommonDataKinds.Website.TYPE_HOME);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Website.URL, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 111: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Website.TYPE,
                                            ContactsContract.CommonDataKinds.Website.TYPE_WORK);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Website.URL, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 112: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Website.TYPE,
                                            ContactsContract.CommonDataKinds.Website.TYPE_FTP);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Website.URL, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }
                                case 113: {
                                    v = new ContentValues();
                                    v.put(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                                    v.put(ContactsContract.CommonDataKinds.Website.TYPE,
                                            ContactsContract.CommonDataKinds.Website.TYPE_OTHER);
                                    v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                    v.put(ContactsContract.CommonDataKinds.Website.URL, strs[i + 1]);
                                    values.add(v);
                                    break;
                                }

                                // 116: comma-separated group memberships
                                case 116: {
                                    // split(",") gives one membership row per piece, untrimmed,
                                    // and drops trailing empty pieces: "a,b," yields "a" and "b",
                                    // while ",a" yields an empty first piece that still becomes a
                                    // row.
                                    String[] groupName = strs[i + 1].split(",");
                                    for (int j = 0; j < groupName.length; j++) {
                                        v = new ContentValues();
                                        // 内容类型
                                        v.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);

                                        // 联系人的Id
                                        v.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                        // Each piece is written as the string it is. No group
                                        // lookup happens here.
                                        v.put(ContactsContract.CommonDataKinds.GroupMembership.DATA1, groupName[j]);

                                        values.add(v);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // The name row is completed after the loop because its parts can arrive
                    // anywhere in strs. MIME type and raw id are added once, here, and the row is
                    // appended after every row flushed during the loop.
                    if (name != null) {
                        name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                        name.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                        values.add(name);
                    }
                    // Only the last open organization row is added here; earlier ones went into
                    // values when they were flushed.
                    if (organization != null) {
                        values.add(organization);
                    }
                    // Same as for organizations: the final open address row is appended after the
                    // name and organization rows.
                    if (structuredPostal != null) {
                        values.add(structuredPostal);
                    }

                    // Replace, not merge: every row of the kinds rebuilt above is deleted from
                    // rawContactId before the rebuilt rows are inserted, so a field that is absent
                    // or blank in strs disappears from the contact. The delete runs even when values
                    // is empty, so a call whose values are all blank leaves the raw contact with no
                    // rows of those kinds. Photos, other data kinds, non-birthday events and rows on
                    // other raw contacts of the aggregate are kept. rawContactId is an int, so it
                    // adds only digits and an optional minus sign to the selection.
                    contentResolver.delete(ContactsContract.Data.CONTENT_URI,
                            ContactsContract.Data.RAW_CONTACT_ID + "=" + rawContactId + " AND ("
                                    + ContactsContract.Data.MIMETYPE + " IN (?,?,?,?,?,?,?,?,?) OR ("
                                    + ContactsContract.Data.MIMETYPE + "=? AND "
                                    + ContactsContract.CommonDataKinds.Event.TYPE + "="
                                    + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + "))",
                            new String[] {
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                                    ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
                                    ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,
                                    ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE });

                    // Skipped when nothing was built, but the delete above has already run. delete
                    // and bulkInsert are separate resolver calls, so if the insert throws, the
                    // catch logs it and the old rows stay deleted. A data kind added to the switch
                    // also needs its MIME type in the delete's selection args and one more ? in
                    // the IN list, with the Event type kept last to match its own condition.
                    if (values.size() > 0) {
                        contentResolver.bulkInsert(ContactsContract.Data.CONTENT_URI, values.toArray(new ContentValues[values.size()]));
                    }
                } catch (Exception e) {
                    // Failures here never reach the caller, which already has its "1".
                    LogUtils.printWithLogCat("ContactAdapter", "ContactAdapter.java update Exception");
                    e.printStackTrace();
                }
                // Runs whether the write succeeded or not, so ContactManager.initVersion receives
                // contact_Id after every task that got past the id lookup.
                mContactManager.initVersion(contact_Id);
                // The second refill chance comes after this task's provider work, so a
                // createRawContactId caller waiting on needCreateId can be released as this task
                // finishes.
                SyncOperater.refillIdsIfNeeded(contentResolver);

                // The decrement comes last, so the task still counts as pending during initVersion
                // and the refill. createRawContactId refills on its own thread only once this
                // count has dropped to zero.
                SyncOperater.changePendingCount(-1);
            }
        });

        // Runs on the calling thread after the task is queued. With 12 updates pending, for
        // example, this call waits until at least two of them have finished. The task itself is
        // never held back by this loop.
        try {
            // throttle while too many updates are pending
            while (SyncOperater.pendingMoreThan(10)) {
                // Polls the shared count twice a second.
                Thread.sleep(500);

            }
            // The result is "1" both after the throttle and after an interruption below, so it
            // says nothing about whether the update succeeded.
            return "1";
        } catch (Exception e) {
            // An InterruptedException from sleep ends the wait early. The update stays queued and
            // still runs.
            e.printStackTrace();
        }

        return "1";

    }

    public String deleteContact(String contact_Id) {
        // Integer.valueOf throws NumberFormatException on a non-numeric id. The shared
        // ContactManager does the deletion, and its result is returned as text. Neither cache map
        // in SyncOperater is touched here.
        return String.valueOf(mContactManager.delContactById(Integer.valueOf(contact_Id)));
    }

    public String deleteAllContact() {
        // Static ContactManager call on the shared resolver, and whatever it returns is converted
        // with String.valueOf. The cache maps in SyncOperater are left as they are.
        return String.valueOf(ContactManager.delAllContact(contentResolver));
    }

    public String[] createRawContactId() {

        // Hands out one pre-created raw contact id from the shared IdList, refilling the list
        // first when it is empty. With more than one update pending, the refill is left to an
        // update task: needCreateId is raised and this caller polls every 500 ms until a task
        // clears it, or refills the list itself once no update is pending. With one or no update
        // pending, the refill happens here on the calling thread.
        if (SyncOperater.IdList.size() == 0) {
            // Pending tasks call refillIdsIfNeeded at their start and, when they get past the id
            // lookup, again at their end, so with more than one pending, one of them can serve the
            // request.
            if (SyncOperater.pendingMoreThan(1)) {
                // let a running update task refill the id list
                SyncOperater.needCreateId = true;
                try {
                    while (SyncOperater.needCreateId) {
                        Thread.sleep(500);
                        // Once the count reaches zero, no task is left to serve the flag, so the
                        // caller runs the refill itself on its own thread.
                        if (!SyncOperater.pendingMoreThan(0)) {
                            SyncOperater.refillIdsIfNeeded(contentResolver);
                        }
                    }
                } catch (Exception e) {
                    // An interrupted sleep leaves the polling loop through this catch and goes
                    // straight on to the removal below.
                    e.printStackTrace();
                }

            } else {
                // With one or no pending update, the list is replaced outright by a fresh batch
                // from createRawContactIds. This is done under the SyncOperater class lock, the
                // same monitor the removal below takes.
                synchronized (SyncOperater.class) {
                    SyncOperater.IdList = ContactManager.createRawContactIds(contentResolver);
                }
            }

        }
        synchronized (SyncOperater.class) {
            // Takes the first element and removes it, so successive calls hand out successive ids
            // from the batch. A new batch is created only when the list has run empty.
            return SyncOperater.IdList.remove(0);
        }

    }

}
