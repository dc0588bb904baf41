/*
 * Stores appointments in an SQLite table opened through an inner SQLiteOpenHelper. openDatabase
 * must run before any other method, because every statement and query goes through the m_db handle
 * it sets, and closeDatabase releases that handle. Writes build SQL text with String.format and
 * run it with execSQL. Reads turn each cursor row back into an Appointment, converting the stored
 * millisecond longs into Dates.
 */
package org.calretro.dentist.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppointmentsDB{
	private SQLiteDatabase m_db;
	private DBHelper helper;
	private String path;
	
	/**
	 * If opening fails, the exception is not rethrown. Any handle already opened is closed along
	 * with the helper, and path keeps its earlier value.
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
    		// Setting m_db to null makes a second closeDatabase call do nothing.
    		m_db = null;
    	}	
	}
	
	public String getPath(){
		return path;
	}
	
	public void createAppointment(Appointment appointment){
		String INSERT_SQL = "INSERT INTO %s (patientid, start, end)" +
				" VALUES (%d, %d, %d)"; 
		// The id column is left out so AUTOINCREMENT assigns it. Both Dates are written through
		// getTime(), so neither may be null.
		String SQL = String.format(INSERT_SQL, TABLE_NAME, 
				appointment.getPatientId(), 
				appointment.getStart().getTime(), 
				appointment.getEnd().getTime()
				);
		m_db.execSQL(SQL);
	}
	
	public void updateAppointment(Appointment appointment){
		// Overwrites patient, start and end on the row whose id matches. An Appointment built
		// without an id carries 0.
		String UPDATE_SQL = "UPDATE %s set patientid=%d, start=%d, end=%d where id=%d";
		String SQL = String.format(UPDATE_SQL, TABLE_NAME,
				appointment.getPatientId(),
				appointment.getStart().getTime(),
				appointment.getEnd().getTime(),
				appointment.getId()
		);
		m_db.execSQL(SQL);
	}
	
	public void deleteAppointment(Appointment appointment){
		String DELETE_SQL = "DELETE FROM %s where id=%d";
		String SQL = String.format(DELETE_SQL, TABLE_NAME, appointment.getId());
		m_db.execSQL(SQL);
	}
	
	public List<Appointment> getAppointments(int patientId){
		List<Appointment> list = new ArrayList<Appointment>();
		// Columns are read by position, so indexes 0 to 2 must follow this projection's order.
		Cursor cursor = m_db.query(TABLE_NAME, 
				new String[]{"id", "start", "end"}, 
				"patientid = " + patientId, 
				null, null, null, null);
		while(cursor.moveToNext()){
			int id = cursor.getInt(0);
			long start = cursor.getLong(1);
			long end = cursor.getLong(2);
			list.add(new Appointment(id, patientId, new Date(start), new Date(end)));
		}
		cursor.close();
		return list;
	}
	
	public List<Appointment> getAppointments(Date d){
		List<Appointment> list = new ArrayList<Appointment>();
		Cursor cursor = m_db.query(TABLE_NAME, 
				new String[]{"id", "patientid", "start", "end"}, 
				"start >= " + d.getTime() + " and end <= " + (d.getTime() + 86400000L), 
				null, null, null, null);
		while(cursor.moveToNext()){
			int id = cursor.getInt(0);
			int patientId = cursor.getInt(1);
			long start = cursor.getLong(2);
			long end = cursor.getLong(3);
			list.add(new Appointment(id, patientId, new Date(start), new Date(end)));
		}
		cursor.close();
		return list;
	}
	
	public List<Appointment> getAppointments(){
		List<Appointment> list = new ArrayList<Appointment>();
		// No selection and no orderBy are given, so every row is returned in whatever order SQLite
		// yields.
		Cursor cursor = m_db.query(TABLE_NAME, 
				new String[]{"id", "patientid", "start", "end"}, 
				null, null, null, null, null);
		while(cursor.moveToNext()){
			int id = cursor.getInt(0);
			int patientId = cursor.getInt(1);
			long start = cursor.getLong(2);
			long end = cursor.getLong(3);
			list.add(new Appointment(id, patientId, new Date(start), new Date(end)));
		}
		cursor.close();
		return list;
	}
	
	/**
	 * onCreate runs only when the database file has no table yet. onUpgrade drops the table and
	 * recreates it, which discards every stored appointment.
	 */
	private class DBHelper extends SQLiteOpenHelper{
		DBHelper(final Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(final SQLiteDatabase db){
			String SQL = "CREATE TABLE " + TABLE_NAME + 
					"(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"patientid INTEGER, " +
					"start LONG, " +
					"end LONG)";
			db.execSQL(SQL);
		}
		
		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVer, final int newVer){
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

	/**
	 * Raising this value triggers onUpgrade on the next open, which empties the table.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "appointments";
	public static final String DATABASE_NAME = "appointments";
}
