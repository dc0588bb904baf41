/*
 * Keeps payments in a SQLite table named billing, with insert, update, delete, per-patient listing
 * and summing. openDatabase must run first, since every query uses m_db, which closeDatabase sets
 * to null while path stays set for the backup code. Content is URL-encoded on write and decoded on
 * read.
 */
package org.calretro.dentist.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PaymentsDB {

	private SQLiteDatabase m_db;
	private DBHelper helper;
	private String path;

	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "billing";
	public static final String DATABASE_NAME = "billing";

	public void openDatabase(Context context) {

		try {
			helper = new DBHelper(context);
			m_db = helper.getWritableDatabase();
			path = m_db.getPath();
		} catch (Exception e) {
			if (m_db != null)
				m_db.close();
			helper.close();
		}
	}

	public void closeDatabase() {
		if (m_db != null) {
			m_db.close();
			m_db = null;
		}
	}

	public String getPath() {
		return path;
	}

	public void createPayment(Payment p) {

		// The insert time in milliseconds becomes the stored timestamp; any timestamp carried by p
		// is not used.
		long now = System.currentTimeMillis();
		String sqlFormat = "INSERT INTO %s (patientid, amount, content, timestamp) VALUES (%d, %d, '%s', %d)";

		// URL encoding turns an apostrophe into %27 and a space into +, so Bob's fee is stored as
		// Bob%27s+fee and cannot end the quoted literal early.
		String sql = String.format(sqlFormat, TABLE_NAME, p.getPatientId(), p.getAmount(), encode(p.getContent()), now);

		m_db.execSQL(sql);
	}

	public void updatePayment(Payment p) {

		// Only amount and content change; patientid and timestamp keep their inserted values.
		String sqlFormat = "UPDATE %s set amount=%d, content='%s' where id=%d";

		String sql = String.format(sqlFormat, TABLE_NAME, p.getAmount(), encode(p.getContent()), p.getId());

		m_db.execSQL(sql);
	}

	public void deletePayment(Payment payment) {
		String sqlFormat = "DELETE FROM %s where id=%d";
		String sql = String.format(sqlFormat, TABLE_NAME, payment.getId());
		m_db.execSQL(sql);
	}

	public List<Payment> getPayments(int patientid) {

		List<Payment> payments = new ArrayList<Payment>();

		Cursor cursor = m_db.query(TABLE_NAME, new String[] { "id", "patientid", "amount", "content", "timestamp" }, "patientid = " + patientid, null, null, null, null);

		// Indexes follow the projection order; index 1 is skipped because every row already has
		// the requested patientid.
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			int amount = cursor.getInt(2);
			String content = cursor.getString(3);
			long timestamp = cursor.getLong(4);
			payments.add(new Payment(id, patientid, amount, decode(content), timestamp));
		}
		cursor.close();

		return payments;
	}

	public int getTotal(int patientid) {
		int amount = 0;
		String sqlFormat = "select sum(amount) from %s where patientid=%d";
		String sql = String.format(sqlFormat, TABLE_NAME, patientid);
		// An aggregate returns one row even for a patient with no payments, whose sum SQLite gives
		// as NULL.
		Cursor c = m_db.rawQuery(sql, null);
		if (c.moveToFirst()) {
			amount = c.getInt(0);
		}
		c.close();
		return amount;
	}

	/**
	 * A failure, such as a percent sign not followed by two hex digits, returns the text as
	 * stored.
	 */
	private String decode(String param) {
		try {
			param = URLDecoder.decode(param, "UTF-8");
		} catch (Exception e) {
		}
		return param;
	}

	private String encode(String param) {
		try {
			param = URLEncoder.encode(param, "UTF-8");
		} catch (Exception e) {
		}
		return param;
	}

	private class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, patientid INTEGER, amount INTEGER, content VARCHAR(300), timestamp LONG)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops every stored payment before the table is recreated.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
