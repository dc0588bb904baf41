/*
 * Stores, per patient, the file paths of photos in a SQLite table named pictures, with calls to
 * add, relink, delete and list them. openDatabase must come first because every method uses m_db,
 * which closeDatabase resets to null while path stays set. Paths are bound as statement arguments,
 * while numeric ids are formatted into the SQL text.
 */
package org.calretro.dentist.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class PhotosDB {

	private SQLiteDatabase m_db;
	private DBHelper helper;
	private String path;

	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "pictures";
	public static final String DATABASE_NAME = "pictures";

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

	public List<Photo> getPhotos(int patientId) {

		List<Photo> photos = new ArrayList<Photo>();

		Cursor cursor = m_db.query(TABLE_NAME, new String[] { "id", "path" }, "patientId = " + patientId, null, null, null, null);

		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			String path = cursor.getString(1);
			// The patient id comes from the argument, since the selection only returns rows for
			// that patient.
			photos.add(new Photo(id, path, patientId));
		}
		cursor.close();

		return photos;
	}

	/**
	 * Lists every patient's photos; the backup code uses it both to pack image files and to relink
	 * them on import.
	 */
	public List<Photo> getPhotos() {

		List<Photo> photos = new ArrayList<Photo>();

		Cursor cursor = m_db.query(TABLE_NAME, new String[] { "id", "path", "patientId" }, null, null, null, null, null);

		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			String path = cursor.getString(1);
			int patientId = cursor.getInt(2);
			photos.add(new Photo(id, path, patientId));
		}
		cursor.close();

		return photos;
	}

	public void addPhoto(Photo photo) {
		// the path is bound as an argument so quotes in it cannot break the statement
		String sqlFormat = "INSERT INTO %s (path, patientId) VALUES (?, %d)";

		String sql = String.format(sqlFormat, TABLE_NAME, photo.getPatientId());

		m_db.execSQL(sql, new Object[] { photo.getPath() });
	}

	public void updatePhoto(Photo photo) {

		// Only the path is rewritten, so a photo keeps its id and patient when its file moves.
		String sqlFormat = "UPDATE %s set path=? where id=%d";

		String sql = String.format(sqlFormat, TABLE_NAME, photo.getId());

		m_db.execSQL(sql, new Object[] { photo.getPath() });
	}

	/**
	 * Only the row is removed; nothing here deletes the image file on disk.
	 */
	public void deletePhoto(Photo photo) {
		String sqlFormat = "DELETE FROM %s where id=%d";
		String sql = String.format(sqlFormat, TABLE_NAME, photo.getId());
		m_db.execSQL(sql);
	}

	private class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, path VARCHAR(256), patientId INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops every stored photo path before the table is recreated.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
