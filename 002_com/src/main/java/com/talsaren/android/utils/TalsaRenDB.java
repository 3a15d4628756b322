/*
 * SQLite helper, at version 1, for two tables. onCreate runs only when the database file is first
 * made: it creates both tables and fills unionconfig from the JSON array in assets, storing a
 * missing key as an empty string. The unionconfig lookups match on segment and channel. The
 * account methods keep one row per userid and return the rows newest first.
 */
package com.talsaren.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavoto.dao.TalsaRenPerson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * SDK数据库：unionconfig（广告参数，默认行来自 assets/talsaren/unionconfig.json）与已登录账号
 */
public class TalsaRenDB extends SQLiteOpenHelper {

	private static final String TAG = "TalsaRenDB";
	private final Context mContext;

	public TalsaRenDB(Context context) {
		super(context, "talsaren.db", null, 1);
		// Keeps the application context, so the helper does not hold on to the activity passed in
		// by TalsaRen.init.
		mContext = context.getApplicationContext();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE unionconfig (segment TEXT, channel TEXT, number1 TEXT, number2 TEXT)");
		db.execSQL("CREATE TABLE account (userid TEXT PRIMARY KEY, user_name TEXT, nick_name TEXT, user_pwd TEXT, type TEXT, login_time INTEGER)");
		// A missing or malformed asset is logged, and unionconfig is left empty or holds only the
		// rows inserted before the failure; both tables exist either way.
		try {
			InputStream in = mContext.getAssets().open("talsaren/unionconfig.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read returns 0 or -1. The bytes are decoded as UTF-8 all at once, so a
			// multi-byte character split across two buffers is still read correctly.
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			in.close();
			JSONArray rows = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				ContentValues cv = new ContentValues();
				for (String col : new String[] {"segment", "channel", "number1", "number2"}) {
					cv.put(col, row.optString(col));
				}
				db.insert("unionconfig", null, cv);
			}
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
		TalsaRenLogUtil.i(TAG, "db created");
	}

	/**
	 * With the version fixed at 1 in the constructor, there is no older schema to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean isHaveColumn(String segment, String channel) {
		Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM unionconfig WHERE segment = ? AND channel = ?",
				new String[] {segment, channel});
		// True when at least one row matches both values.
		boolean have = c.moveToFirst();
		c.close();
		return have;
	}

	/**
	 * Only the first matching row is read. With no match the map is empty, so a caller's get
	 * returns null for both keys.
	 */
	public HashMap<String, Object> select_defaultunionConfig_allvalue(String segment, String channel) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Cursor c = getReadableDatabase().rawQuery("SELECT number1, number2 FROM unionconfig WHERE segment = ? AND channel = ?",
				new String[] {segment, channel});
		if (c.moveToFirst()) {
			map.put("number1", c.getString(0));
			map.put("number2", c.getString(1));
		}
		c.close();
		return map;
	}

	// 保存账号，最近登录的排在前面
	public void saveAccount(String userid, String username, String nickname, String userpwd, String type) {
		ContentValues cv = new ContentValues();
		cv.put("userid", userid);
		cv.put("user_name", username);
		cv.put("nick_name", nickname);
		cv.put("user_pwd", userpwd);
		cv.put("type", type);
		cv.put("login_time", System.currentTimeMillis());
		// CONFLICT_REPLACE on the userid key replaces an earlier row. Logging in again updates the
		// names, password and login_time instead of adding a duplicate.
		getWritableDatabase().insertWithOnConflict("account", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public ArrayList<TalsaRenPerson> selectAccounts() {
		ArrayList<TalsaRenPerson> list = new ArrayList<TalsaRenPerson>();
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT userid, user_name, nick_name, user_pwd, type FROM account ORDER BY login_time DESC, rowid DESC", null);
		while (c.moveToNext()) {
			list.add(new TalsaRenPerson(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
		}
		c.close();
		return list;
	}

	public void deleteAccount(String userid) {
		getWritableDatabase().delete("account", "userid = ?", new String[] {userid});
	}
}
