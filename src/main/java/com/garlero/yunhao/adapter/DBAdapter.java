/*
 * Looks up the Chinese region of a phone number in a bundled SQLite database. One shared instance
 * copies a raw resource into the app's databases folder as regins.db when it is absent, then opens
 * it through DBHelper. For mobile numbers, the first two digits pick a sections table, and the
 * largest _id not above digits 3–7 gives a cityindex, which is a cities row _id. Landline numbers
 * starting with 0 use a 3- or 4-character area code matched against cities.citycode.
 * getAreaNameByNumber joins province and district into a display name and falls back to "未知" on
 * any failure, while getOutGoingNumberRegion compares a number's city code with a given one.
 */
package com.garlero.yunhao.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.garlero.common.PublicUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.CCApplication;
import com.garlero.yunhao.utils.CCUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBAdapter {

	public static String REGEX_PREFIX_IP = "^(17951|12593|11808|11093)\\-?\\d+$";
	public static String REGEX_PREFIX_COUNTRY = "^\\+(86)\\-?\\d+$";
	public static final String REGEX_MOBILE = "^(0)?(13[4-9]|15[0-2]|15[7-9]|18(7|8)|147)\\d{3}\\d+$";
	public static final String REGEX_TELECOM = "^(0)?(133|153|189)\\d{3}\\d+$";
	public static final String REGEX_UNICOM = "^(0)?(13[0-2]|15(5|6)|186|145)\\d{3}\\d+$";
	public static final String REGEX_LOCAL_CALL = "(^(\\d{8})$)|((\\d{7})$)";
	/**
	 * Matches 0, two digits, then at least one more digit; callers add the length-10 and
	 * leading-zero checks themselves.
	 */
	public static final String REGEX_DOMESTIC_DIRECT_DIAL = "(^(0\\d{2})\\d+$)";

	// 数据库表
	private static final String CITIES_TABLE_NAME = "cities";
	private static final String SECTIONS_TABLE13 = "sections13";
	private static final String SECTIONS_TABLE14 = "sections14";
	private static final String SECTIONS_TABLE15 = "sections15";
	private static final String SECTIONS_TABLE18 = "sections18";

	public static final String _ID = "_id";
	public static final String PROVINCE = "province";
	public static final String DISTRICT = "district";
	public static final String CITYCODE = "citycode";
	public static final String OPERATOR = "operator";
	private static final String CITYINDEX = "cityindex";

	public static final String ALPHA = "alpha";

	private static DBAdapter mDBAdapter = null;
	private Context mContext = null;
	private SQLiteDatabase mDB = null;
	private DBHelper mDBHelper = null;
	/**
	 * Columns returned by the cities lookups by _id or citycode.
	 */
	private static String[] PROJECTION = { _ID, PROVINCE, DISTRICT, CITYCODE };
	
	/**
	 * A null context falls back to the application context. openDatabase must run before
	 * getReadableDatabase: otherwise SQLiteOpenHelper would create a new file and run onCreate,
	 * leaving empty tables.
	 */
	private DBAdapter(Context context) {
		mContext = (context==null) ? CCApplication.getApplication().getAppContext() : context;	
		mDBHelper = new DBHelper(mContext);
	    openDatabase() ;
		mDB = mDBHelper.getReadableDatabase();
	}

	/**
	 * The context matters only on the first call; later calls return the existing instance.
	 */
	public static DBAdapter getInstance(Context context) {
		if (mDBAdapter == null) {
			mDBAdapter = new DBAdapter(context);
		}
		return mDBAdapter;
	}

	@Override
	public void finalize() {
		mDB.close();
	}

	/**
	 * Copies the bundled regins resource into the app's databases folder as regins.db, once,
	 * before the database is opened.
	 */
	private void openDatabase() {
			// Builds <app data dir>/databases/regins.db, the same name DBHelper opens.
			String fileName = mContext.getFilesDir().getParentFile()+"/databases/regins.db";
			File tempFolder = new File(mContext.getFilesDir()
					.getParentFile()+"/databases");
			if(!tempFolder.exists())
				tempFolder.mkdir();
			File tempfile = new File(fileName);
			// Copies only when the file is missing, so an existing file is never overwritten.
			if(!tempfile.exists()){
				 try {
					FileOutputStream fileout = new FileOutputStream(mContext.getFilesDir()
							.getParentFile()+"/databases/regins.db");
					
					try{
						InputStream is = mContext.getResources().openRawResource(R.raw.regins);
					byte[] b = new byte[1024];
					int length;
					// Copies in 1024-byte chunks until read returns end of stream.
					while ((length = is.read(b)) > 0) {
						fileout.write(b, 0, length);
					}

					is.close();
					fileout.close();
					}catch (IOException e) {
						e.printStackTrace();
						try {
							fileout.close();
						} catch (IOException ignored) {
						}
						tempfile.delete();
					}
						
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
	}

	/**
	 * Example: "01012345678" fails isPhoneNumber (if CCUtil treats it as a landline), matches the
	 * direct-dial pattern, and getCityCode gives "010". Cities then supplies province and
	 * district. Numbers under 10 characters and other forms give "未知".
	 */
	public String getAreaNameByNumber(String number) {
		String area = "未知";
		number = CCUtil.getValidNumber(number);
		try {
			String phoneCitycode;
			if (CCUtil.isPhoneNumber(number)) {
				// When no section row matches, the values are empty, citycode is null and the
				// cities query finds nothing, which leads to "nullnull" below.
				phoneCitycode = getRegionByPhoneNum(number).getAsString(CITYCODE);
				ContentValues cv = getAreaNameByCityCode(phoneCitycode);
				area = cv.getAsString(PROVINCE)+ cv.getAsString(DISTRICT);
			} else if (isMachRegex(number, REGEX_DOMESTIC_DIRECT_DIAL)){
				if(number.length() < 10 || !number.startsWith("0")){
					area = "未知";
				}else{
					phoneCitycode = getCityCode(number);
					ContentValues cv = getAreaNameByCityCode(phoneCitycode);
					area = cv.getAsString(PROVINCE)+cv.getAsString(DISTRICT);
				}
			}else{
				area = "未知";
			}
			if (TextUtils.isEmpty(area)) {
				area = "未知";
			}
			// Both province and district are null when no cities row matched; string concatenation
			// turns that into "nullnull".
			if(TextUtils.equals(area, "nullnull")){
				area = "未知";
			}
			// For the four municipalities the province and district names repeat, so the first two
			// characters are dropped, e.g. "上海上海" becomes "上海".
			if(PublicUtil.inSet(area, new String[]{"北京北京","天津天津","重庆重庆","上海上海"}))
				area = area.substring(2);
		} catch (Exception e) {
			area = "未知";
			e.printStackTrace();
		}catch (Error e){
			area = "未知";
			e.printStackTrace();
		}
		return area;
	}

	/**
	 * True for numbers starting with "+" or "00", except China's "+86" and "0086".
	 */
	public boolean isInternationalTelphone(String number) {
		return (!number.startsWith("+86") && !number.startsWith("0086")
				&& (number.startsWith("+") || number.startsWith("00")));
	}

	/**
	 * The second digit picks the code length: 1 or 2 give 3 characters ("010", "021"), others give
	 * 4 ("0755"). It returns null when a 4-character code is needed but the number is shorter.
	 */
	private String getCityCode(String number) {
		int citycodeLong;
		citycodeLong = Integer.parseInt(number.substring(1, 2));
		if (citycodeLong == 1 || citycodeLong == 2) {
			citycodeLong = 3;
		} else {
			if (number.length() < 4)
				return null;
			citycodeLong = 4;
		}
		return number.substring(0, citycodeLong);

	}

	/**
	 * Uses find, so an unanchored pattern may match part of the string; empty input or pattern
	 * returns false.
	 */
	private boolean isMachRegex(String destString, String regexOperator) {
		if (!TextUtils.isEmpty(destString)
				&& !TextUtils.isEmpty(regexOperator)) {
			Pattern p = Pattern.compile(regexOperator);
			Matcher macher = p.matcher(destString);
			if (macher.find()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 根据城市区号得到居的详细名称
	 * 
	 * @param citycode
	 *            城市区号
	 * @return ContentValues 返回城市的PROVINCE，DISTRICT；
	 */
	public ContentValues getAreaNameByCityCode(String citycode) {
		// Returns a province and district from the first matching row, or both null when nothing
		// matches. String.valueOf turns a null code into "null", which matches no row.
		String[] columns = { _ID, PROVINCE, DISTRICT };
		String province = null, district = null;
		Cursor cursor = mDB.query(CITIES_TABLE_NAME, columns, CITYCODE + "=?",
				new String[]{String.valueOf(citycode)}, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			province = cursor.getString(1);
			district = cursor.getString(2);
		}
		cursor.close();
		ContentValues cv = new ContentValues();
		cv.put(PROVINCE, province);
		cv.put(DISTRICT, district);
		return cv;
	}


    /**
     * 根据城市区号查询指定的行
     * @param citycode
     * @return
     */
	public ContentValues getRegionByCitycode(String citycode) {
		// An empty citycode, or one with no matching row, returns empty values.
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(citycode)) {
			Cursor cursor = mDB.query(CITIES_TABLE_NAME, PROJECTION, CITYCODE
					+ "=?", new String[]{citycode}, null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				values = wrapperCursor(cursor);
			}
			cursor.close();
		}
		return values;
	}

	/**
	 * 根据手机号得到相应的_id
	 * 
	 * @param PhoneNumber
	 *            手机号码
	 * @return ContentValues _id,PROVINCE,DISTRICT,CITYCODE.
	 */
	public ContentValues getRegionByPhoneNum(String PhoneNumber) {
		// An index of 0 means no section matched, and empty values are returned.
		int index = getIndex(PhoneNumber);
		ContentValues values =new ContentValues();
		if (index != 0) {
			Cursor cursor = mDB.query(CITIES_TABLE_NAME, PROJECTION, _ID + "=" + index,
					null, null, null, null);
			if(cursor!=null&&cursor.getCount()!=0){
				values = wrapperCursor(cursor);
			}
			cursor.close();
		}
		return values;
	}

	/**
	 * After prefix handling, SMSC numbers starting with "1380" use digits 5–8 as an area code and
	 * retry with the first three of those (e.g. "0100" then "010"). Numbers starting with "1301"
	 * go through the sections13 range lookup. Any other prefix returns empty values.
	 */
	public ContentValues getRegionBySmscNum(String smscNumber) {
		smscNumber = PublicUtil.dealWithPrefix(smscNumber);
		Cursor cursor =null;
		ContentValues values = new ContentValues();
		if (smscNumber.startsWith("1380")) {
			String section = smscNumber.substring(4, 8);
			cursor = mDB
					.query(CITIES_TABLE_NAME, null, CITYCODE + "=?", new String[]{section},
							null, null, null);
			if (cursor.getCount() == 0) {
				cursor.close();
				cursor = mDB.query(CITIES_TABLE_NAME, null, CITYCODE + "=?",
						new String[]{section.substring(0, 3)}, null, null, null);
			}
		} else if (smscNumber.startsWith("1301")) {
			int index = getCityCodeIndexFromUnicomSmsc(smscNumber);
			if (index != 0) {
				cursor= mDB.query(CITIES_TABLE_NAME, PROJECTION, _ID + "=" + index,
						null, null, null, null);
			}
		}
		if(cursor!=null){
			if (cursor.getCount() != 0)
				values =  wrapperCursor(cursor);
			cursor.close();
		}
		return values;
		
	}

	/**
	 * Copies each non-null column of the first row. Both branches store text, so numeric columns
	 * come back as strings. The cursor must be the SQLiteCursor returned by mDB.query.
	 */
	private ContentValues wrapperCursor(Cursor cursor) {
		ContentValues values = new ContentValues();
		if(cursor!=null){
			 cursor.moveToFirst();
		        SQLiteCursor c = (SQLiteCursor) cursor;
		        
		        for(int i = 0; i < c.getColumnCount(); i++){
		        	String key = c.getColumnName(i);
		        	if (!c.isNull(i)) {
		        		if (c.isLong(i))
		        			values.put(key, c.getString(i));
		        		else
		        			values.put(key, c.getString(i));
		        	}
		        }
		}
			return values;
	}

	/**
	 * Each sections row starts a range of 5-digit prefixes. max(_id) <= digits 3–7 finds the range
	 * that holds the number, and that row's cityindex is the cities _id. Example: "13912345678"
	 * searches sections13 for the largest _id ≤ 91234. Prefixes other than 13, 14, 15 and 18
	 * return 0.
	 */
	private int getIndex(String phoneNumber) {
		String subNumber = phoneNumber.substring(2, 7);
		String table = null;
		int id = 0;
		if (phoneNumber.startsWith("13")) {
			table = SECTIONS_TABLE13;
		} else if (phoneNumber.startsWith("14")) {
			table = SECTIONS_TABLE14;
		} else if (phoneNumber.startsWith("15")) {
			table = SECTIONS_TABLE15;
		} else if (phoneNumber.startsWith("18")){
			table = SECTIONS_TABLE18;
		} 
		
		String[] maxId = {"max(_id)"};
		if(table==null)
			return 0;
		// An aggregate without GROUP BY always yields one row, even when no _id qualifies.
		Cursor cursor = mDB.query(table, maxId, _ID + "<=?", new String[]{subNumber},
				null, null, null);
		if(cursor!=null){
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				id = cursor.getInt(0);
			}
			cursor.close();
		}
			
		int index = 0;

		String[] cityIndex = { CITYINDEX };
		cursor = mDB.query(table, cityIndex, _ID + "=?", new String[]{""+id}, null, null,
				null);
		if(cursor!=null){
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				index = cursor.getInt(0);
			}	
			cursor.close();
		}
			
		return index;
	}

	/**
	 * 在SMSC中获取联通号所用的方法
	 * 
	 * @param smscNumber
	 * @return
	 */
	private int getCityCodeIndexFromUnicomSmsc(String smscNumber) {
		// Same range lookup as getIndex, but it always uses sections13 and takes SMSC digits 5–8
		// as the key.
		int subNumber = Integer.parseInt(smscNumber.substring(4, 8));
		int id = 0;
		String[] maxId = {"max(_id)"};
		Cursor cursor = mDB.query(SECTIONS_TABLE13, maxId, _ID + "<=" + subNumber,
				null, null, null, null);
		if(cursor!=null){
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				id = cursor.getInt(0);
			}	
			cursor.close();
		}
			
		
		int index = 0;
		String[] cityIndex = { CITYINDEX };
		cursor = mDB.query(SECTIONS_TABLE13, cityIndex, _ID + "=" + id, null, null,
				null, null);
		if(cursor!=null){
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				index = cursor.getInt(0);
			}	
			cursor.close();
		}
			
		return index;
	}

	/**
	 * Same prefix-to-table mapping as getIndex, returning null for other prefixes.
	 */
	private String getTableName(String phoneValue) {
		String table = null;
		if (phoneValue.startsWith("13")) {
			table = SECTIONS_TABLE13;
		} else if (phoneValue.startsWith("14")) {
			table = SECTIONS_TABLE14;
		} else if (phoneValue.startsWith("15")) {
			table = SECTIONS_TABLE15;
		} else if (phoneValue.startsWith("18")){
			table = SECTIONS_TABLE18;
		} 
		return table;
	}

	/**
	 * Returns false only when the number has at most 14 characters and its city code equals
	 * localRegion; long numbers or a code mismatch give true. Example: localRegion "010" and
	 * "01087654321" give code "010", so the result is false.
	 */
	public boolean getOutGoingNumberRegion(String number, String localRegion) {
		String districtTemp = "";
		String validNumber = CCUtil.getValidNumber(number);
		boolean isNotLetter = true;
		if(number.length() <= 14){
			if (CCUtil.isPhoneNumber(validNumber)) {
				districtTemp = getRegionByPhoneNum(validNumber).getAsString(CITYCODE);
			} else if (isMachRegex(validNumber, REGEX_DOMESTIC_DIRECT_DIAL)
					&& validNumber.length() >= 10 && validNumber.startsWith("0")) {
				districtTemp = getCityCode(validNumber);
			}
			
			// When both codes are empty the first clause fails, so the result stays true.
			if ((!TextUtils.isEmpty(districtTemp) || !TextUtils.isEmpty(localRegion))
					&& localRegion.equals(districtTemp)) {
				isNotLetter = false;
			}
		}
		return isNotLetter;
	}

	/**
	 * Its CREATE statements run only when the database file does not already exist; normally the
	 * copied file is opened with its data.
	 */
	private static class DBHelper extends SQLiteOpenHelper {
		private static String DATABASE_NAME = "regins.db";
		private static final int DATABASE_VERSION = 5;
		/**
		 * citycode is an INTEGER column, while lookups pass it as a string argument.
		 */
		public static String createCitiesTable = "CREATE TABLE cities"
				+ "("
				+ _ID
				+ " INTEGER PRIMARY KEY,"
				+ "province TEXT,"
				+ "district TEXT,"
				+ "alpha TEXT,"
				+ "citycode INTEGER NOT NULL DEFAULT 0);";
		private String createSectionsTable13 = "CREATE TABLE sections13"
				+ "("
				+ _ID
				+ " INTEGER PRIMARY KEY,"
				+ "cityindex INTEGER NOT NULL DEFAULT 0);";
		private String createSectionsTable14 = "CREATE TABLE sections14"
				+ "("
				+ _ID
				+ " INTEGER PRIMARY KEY,"
				+ "cityindex INTEGER NOT NULL DEFAULT 0);";
		private String createSectionsTable15 = "CREATE TABLE sections15"
				+ "("
				+ _ID
				+ " INTEGER PRIMARY KEY,"
				+ "cityindex INTEGER NOT NULL DEFAULT 0);";
		private String createSectionsTable18 = "CREATE TABLE sections18"
				+ "("
				+ _ID
				+ " INTEGER PRIMARY KEY,"
				+ "cityindex INTEGER NOT NULL DEFAULT 0);";

		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createCitiesTable);
			db.execSQL(createSectionsTable13);
			db.execSQL(createSectionsTable14);
			db.execSQL(createSectionsTable15);
			db.execSQL(createSectionsTable18);
		}

		/**
		 * Called when the stored database version is below DATABASE_VERSION; it drops the table
		 * named alarms and then runs the onCreate statements.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS alarms");
			onCreate(db);
		}
	}
}
