/*
 * Keeps tooth notes in an SQLite table opened through an inner SQLiteOpenHelper, and openDatabase
 * must succeed before any other call. Content is URL-encoded as UTF-8 before it goes between
 * single quotes in formatted SQL, and it is decoded when read back. As a result, the stored text
 * holds no raw apostrophes or spaces. Every insert and update stamps the current clock time,
 * replacing whatever timestamp the Note carries.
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

public class NotesDB {
	private SQLiteDatabase m_db;
	private DBHelper helper;
	private String path;
	
	/**
	 * On failure, the exception is swallowed and any opened handle and the helper are closed.
	 */
	public void openDatabase(final Context context){
		try{
			helper = new DBHelper(context);
			m_db = helper.getWritableDatabase();
			path = m_db.getPath();
        }catch(Exception e){
        	if(m_db != null){
        		m_db.close();
        	}
        	helper.close();
        }
	}
	
	public void closeDatabase(){
		if(m_db != null){
    		m_db.close();
    		m_db = null;
    	}			
	}
	
	public String getPath(){
		return path;
	}
	
	public void createNote(Note note){
		// The time comes from the system clock, not from the note, so note.getTimestamp() is
		// ignored.
		long timestamp = System.currentTimeMillis();
		String INSERT_SQL = "INSERT INTO %s (patientid, toothid, severity, content, timestamp)" +
				" VALUES (%d, %d, %d, '%s', %d)"; 
		String SQL = String.format(INSERT_SQL, TABLE_NAME, 
				note.getPatientId(), 
				note.getToothId(), 
				note.getSeverity(), 
				encode(note.getContent()),
				timestamp
				);
		m_db.execSQL(SQL);
	}
	
	public void updateNote(Note note){
		// Only severity, content and timestamp change. The row's patient and tooth ids stay as
		// first stored.
		long timestamp = System.currentTimeMillis();
		String UPDATE_SQL = "UPDATE %s set severity=%d, content='%s', timestamp=%d where id=%d";
		String SQL = String.format(UPDATE_SQL, TABLE_NAME,
				note.getSeverity(),
				encode(note.getContent()),
				timestamp,
				note.getId()
		);
		m_db.execSQL(SQL);
	}
	
	public void deleteNote(Note note){
		String DELETE_SQL = "DELETE FROM %s where id=%d";
		String SQL = String.format(DELETE_SQL, TABLE_NAME, note.getId());
		m_db.execSQL(SQL);
	}
	
	/**
	 * Patient and tooth ids come from the arguments rather than the cursor, because the selection
	 * already fixes them.
	 */
	public List<Note> getNotes(int patientid, int toothid){
		List<Note> list = new ArrayList<Note>();		
		Cursor cursor = m_db.query(TABLE_NAME, 
				new String[]{"id", "patientid", "toothid", "severity", "content", "timestamp"}, 
				"patientid = " + patientid + " AND toothid = " + toothid, 
				null, null, null, null);
		while(cursor.moveToNext()){
			int id = cursor.getInt(0);
			int severity = cursor.getInt(3);
			String content = decode(cursor.getString(4));
			long timestamp = cursor.getLong(5);
			list.add(new Note(id, patientid, toothid, severity, content, timestamp));
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Returns every note of the patient across all teeth, reading the tooth id from column 2. Rows
	 * come back with no explicit ordering.
	 */
	public List<Note> getNotes(int patientid){
		List<Note> list = new ArrayList<Note>();		
		Cursor cursor = m_db.query(TABLE_NAME, 
				new String[]{"id", "patientid", "toothid", "severity", "content", "timestamp"}, 
				"patientid = " + patientid, null, null, null, null);
		while(cursor.moveToNext()){
			int id = cursor.getInt(0);
			int toothid = cursor.getInt(2);
			int severity = cursor.getInt(3);
			String content = cursor.getString(4);
			long timestamp = cursor.getLong(5);
			list.add(new Note(id, patientid, toothid, severity, decode(content), timestamp));
		}
		cursor.close();
		return list;
	}
	
	/**
	 * If decoding fails, the input is returned unchanged. A malformed percent sequence is one such
	 * failure.
	 */
	private String decode(String str){
		try {
			str = URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) { }
		return str;
	}
	
	/**
	 * Spaces become '+' and apostrophes become %27, so "it's ok" is stored as "it%27s+ok". If
	 * encoding fails, the text is returned as is.
	 */
	private String encode(String str){
		try {
			str = URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) { }
		return str;
	}
	
	private class DBHelper extends SQLiteOpenHelper{
		DBHelper(final Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(final SQLiteDatabase db){
			// SQLite does not enforce the VARCHAR(300) length. Encoding can make the stored text
			// several times longer than the original.
			String SQL = "CREATE TABLE " + TABLE_NAME + 
					"(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"patientid INTEGER, " +
					"toothid INTEGER, " +
					"severity INTEGER, " +
					"content VARCHAR(300), " +
					"timestamp LONG)";
			db.execSQL(SQL);
		}
		
		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVer, final int newVer){
			// Dropping and recreating the table deletes every note.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "notes";
	public static final String DATABASE_NAME = "notes";
}
