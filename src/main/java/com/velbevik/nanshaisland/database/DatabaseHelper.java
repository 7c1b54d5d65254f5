/*
 * Keeps three local SQLite tables, created on first open: browsing history, search history and
 * marks. Each write, query or delete opens the writable database lazily on first use and caches it
 * in db, so callers need no setup step. The insert helpers build ContentValues and all pass
 * through insert. The queries return cursors sorted newest m_date first, and close releases the
 * cached handle before the superclass closes.
 */
package com.velbevik.nanshaisland.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库操作类
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "nanshaisland.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which here prints a line and leaves
	 * every table unchanged.
	 */
	private static final int VERSION = 1;
	/** 浏览历史信息表 */
	public static final String TABLE_NAME_HISTORY = "history";
	/** 搜索记录表*/
	public static final String TABLE_NAME_SEARCH = "search";
	/** 标记表 */
	public static final String TABLE_NAME_MARK = "mark";
	/** 定义数据库操作 */
	private SQLiteDatabase db;

	/**
	 * m_date is a varchar, so newest-first ordering compares text. The stored date strings must
	 * sort lexicographically in time order, or history comes back out of order.
	 */
	private static final String CREATE_TABLE_HISTORY = " create table if not exists "
			+ TABLE_NAME_HISTORY
			+ " (_id integer primary key autoincrement, "
			+ "m_shopType integer, m_shopId integer, m_title varchar, m_date varchar) ";
	
	/**
	 * Holds only the search text and its date string; querySearchHistory reads at most ten rows
	 * from it.
	 */
	private static final String CREATE_TABLE_SEARCH = " create table if not exists "
			+ TABLE_NAME_SEARCH
			+ " (_id integer primary key autoincrement, "
			+ " m_content varchar, m_date varchar) ";

	/**
	 * Column names must match the keys that insertMark puts, or the insert fails.
	 */
	private static final String CREATE_TABLE_MARK = " create table if not exists "
			+ TABLE_NAME_MARK
			+ " (_id integer primary key autoincrement, "
			+ "m_userId integer, m_shop integer, m_markShop integer,"
			+ " m_type integer, m_markType integer) ";

	// 带参数
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The name argument is not passed on; the superclass always receives DB_NAME.
		super(context, DB_NAME, factory, version);
	}

	// 不带参数
	public DatabaseHelper(Context context) {
		// Convenience constructor using the fixed file name, no cursor factory and schema version
		// 1.
		this(context, DB_NAME, null, VERSION);
	}

	// 创建数据库后，对数据库的操作
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Caching the handle here lets later calls skip getWritableDatabase.
		this.db = db;
		// "if not exists" means re-running these statements on tables that already exist changes
		// nothing.
		db.execSQL(CREATE_TABLE_HISTORY);
		db.execSQL(CREATE_TABLE_SEARCH);
		db.execSQL(CREATE_TABLE_MARK);
	}

	@Override
	public synchronized void close() {
		// db stays null if no query, insert or delete ever ran.
		if (db != null) {
			db.close();
		}
		super.close();
	}

	// 更新数据库
	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		System.out.println("upgrade a database");
	}
	
	/**
	 * shopType goes to m_shop and markShopType to m_markShop; a null argument is stored as SQL
	 * NULL.
	 */
	public void insertMark(Integer userId, Integer shopType,
			Integer markShopType, Integer type, Integer markType) {
		ContentValues values = new ContentValues();
		values.put("m_userId", userId);
		values.put("m_shop", shopType);
		values.put("m_markShop", markShopType);
		values.put("m_type", type);
		values.put("m_markType", markType);
		this.insert(TABLE_NAME_MARK, values);
	}
	
	public void deleteMark(Integer userId) {
		if (db == null) {
			db = this.getWritableDatabase();
		}
		// userId is concatenated into the SQL, so a null id produces "m_userId = null", which
		// matches no row.
		db.execSQL("delete from "+TABLE_NAME_MARK+" where m_userId = " + userId);
	}
	
	public void insertSearch(String content,String date) {
		Log.v("", "content:" + content);
		Log.v("", "date:" + date);
		ContentValues values = new ContentValues();
		values.put("m_content", content);
		values.put("m_date", date);
		this.insert(TABLE_NAME_SEARCH, values);
	}
	
	public void insertHistory(Integer shopType, Integer shopId, String title,
			String date) {
		Log.v("", "shopType:" + shopType);
		Log.v("", "shopId:" + shopId);
		Log.v("", title);
		Log.v("", date);
		ContentValues values = new ContentValues();
		values.put("m_shopType", shopType);
		values.put("m_shopId", shopId);
		values.put("m_title", title);
		values.put("m_date", date);
		this.insert(TABLE_NAME_HISTORY, values);
	}

	// 插入数据
	public void insert(String table, ContentValues values) {
		if (db == null) {
			db = this.getWritableDatabase();
		}
		db.insert(table, null, values);
	}

	// 查询数据
	public Cursor query(String table) {

		// Only the history and search tables have m_date, so this works for those two; the mark
		// table has no such column.
		if (db == null) {
			db = this.getWritableDatabase();
		}
		// 按照时间降序排序
		Cursor c = db.rawQuery("select * from " + table
				+ " order by m_date desc", null);
		// The caller owns the returned cursor and must close it.
		return c;

	}

	// 查询搜索历史
	public Cursor querySearchHistory() {
		if (db == null) {
			db = this.getWritableDatabase();
		}
		// 按照搜索时间降序排序(同一分钟内后搜的在前)，最多10条
		Cursor c = db.rawQuery("select * from " + TABLE_NAME_SEARCH
				+ " order by m_date desc, _id desc limit 10", null);
		return c;

	}

	// 删除table表中所有数据
	public void deleteTable(String table) {
		if (db == null) {
			db = this.getWritableDatabase();
		}
		// Removes every row but keeps the table and its autoincrement counter.
		db.execSQL("DELETE FROM " + table);
	}

}
