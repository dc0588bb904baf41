/*
 * Manages patient records in the patients table of the "dentist" database through an inner
 * SQLiteOpenHelper. openDatabase must succeed first, since every other method uses the handle it
 * stores. Text fields are URL-encoded as UTF-8 before being embedded in formatted SQL and decoded
 * after reading. dateOfBirth is stored as epoch milliseconds and the two flags as 0 or 1. All
 * three readers share the same fourteen-column projection and map columns by index into the
 * Patient constructor.
 */
package org.calretro.dentist.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PatientsDB {
	private DBHelper helper;
	private SQLiteDatabase m_db;
	private String path;
	
	/**
	 * Opens the database.
	 * 
	 * @param context the context used to open the database.
	 */
	public void openDatabase(final Context context){
		// If opening fails, the exception is swallowed after the handle and helper are closed.
		// m_db may then be left unusable for later calls.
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
	
	/**
	 * Closes the database.
	 */
	public void closeDatabase(){
		if(m_db != null){
    		m_db.close();
    		// Nulling the handle makes repeated calls harmless.
    		m_db = null;
    	}			
	}
	
	/**
	 * Returns the path+fileName of the database.
	 * 
	 * @return the path.
	 */
	public String getPath(){
		return path;
	}
	
	/**
	 * Creates a patient in the database.
	 * 
	 * @param patient the patient object to be created.
	 */
	public void createPatient(final Patient patient){
		// Only name and picture are inserted. The other columns stay NULL until updatePatient
		// writes them, and the id comes from AUTOINCREMENT.
		String INSERT_SQL = "INSERT INTO %s (name, picture)" +
				" VALUES ('%s', %d)"; 
		String SQL = String.format(INSERT_SQL, TABLE_NAME, encode(patient.getName()), patient.getPicture());
		m_db.execSQL(SQL);
	}
	
	/**
	 * Gets all the patients stored in the database.
	 * 
	 * @return a list of all the patient objects within the database. 
	 */
	public List<Patient> getPatients(){
		List<Patient> list = new ArrayList<Patient>();		
		// Names are stored encoded, so "name ASC" compares encoded text. For example, "Ana B" is
		// compared as "Ana+B".
		Cursor cursor = m_db.query(TABLE_NAME, 
				new String[]{"id", "name", "picture", "address", "dateOfBirth", "occupation", "phone", "parentOrTutor", 
						"underMedicalTreatment", "treatment", "prescriptionDrugs", "alergies", "pregnant", "diseases"}, 
				null, null, null, null, "name ASC");
		while(cursor.moveToNext()){
			// Indexes 0 to 13 follow the projection order above. Reordering either the indexes or
			// the projection breaks the mapping.
			int id = cursor.getInt(0);
			String name = decode(cursor.getString(1));
			int picture = cursor.getInt(2);
			String address = decode(cursor.getString(3));
			Date dateOfBirth = new Date(cursor.getLong(4));
			String occupation = decode(cursor.getString(5));
			String phone = decode(cursor.getString(6));
			String parentOrTutor = decode(cursor.getString(7));
			// Any nonzero stored value counts as true.
			boolean underMedicalTreatment  = (cursor.getInt(8) == 0) ? false : true;
			String treatment = decode(cursor.getString(9));
			String prescriptionDrugs = decode(cursor.getString(10));
			String alergies = decode(cursor.getString(11));
			boolean pregnant = cursor.getInt(12) != 0;
			String diseases = decode(cursor.getString(13));
			
			list.add(new Patient(id, name, picture, address, dateOfBirth, occupation, phone, parentOrTutor, 
					underMedicalTreatment, treatment, prescriptionDrugs, alergies, pregnant, diseases));
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Gets all the patients stored in the database that have a name containing the keyword.
	 * 
	 * @return a list of all the patient objects within the database that match the keyword. 
	 */
	public List<Patient> getPatients(String keyword){
		List<Patient> list = new ArrayList<Patient>();	
		Cursor cursor = m_db.query(TABLE_NAME, 
				new String[]{"id", "name", "picture", "address", "dateOfBirth", "occupation", "phone", "parentOrTutor", 
						"underMedicalTreatment", "treatment", "prescriptionDrugs", "alergies", "pregnant", "diseases"}, 
						"name like \"%" + encode(keyword) + "%\"" ,
				null, null, null, "name ASC");		
		while(cursor.moveToNext()){
			int id = cursor.getInt(0);
			String name = decode(cursor.getString(1));
			int picture = cursor.getInt(2);
			String address = decode(cursor.getString(3));
			Date dateOfBirth = new Date(cursor.getLong(4));
			String occupation = decode(cursor.getString(5));
			String phone = decode(cursor.getString(6));
			String parentOrTutor = decode(cursor.getString(7));
			boolean underMedicalTreatment  = cursor.getInt(8) == 0 ? false : true;
			String treatment = decode(cursor.getString(9));
			String prescriptionDrugs = decode(cursor.getString(10));
			String alergies = decode(cursor.getString(11));
			boolean pregnant = cursor.getInt(12) != 0;
			String diseases = decode(cursor.getString(13));
			
			list.add(new Patient(id, name, picture, address, dateOfBirth, occupation, phone, parentOrTutor, 
					underMedicalTreatment, treatment, prescriptionDrugs, alergies, pregnant, diseases));
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Gets the patient stored in the database that matches the identifier.
	 * 
	 * @return the patient object that matches the id, or null if there is none. 
	 */
	public Patient getPatient(int id){
		Patient patient = null;		
		// Because id is the primary key, at most one row matches. patient stays null when none
		// does.
		Cursor cursor = m_db.query(TABLE_NAME, 
				new String[]{"id", "name", "picture", "address", "dateOfBirth", "occupation", "phone", "parentOrTutor", 
						"underMedicalTreatment", "treatment", "prescriptionDrugs", "alergies", "pregnant", "diseases"}, 
						"id = " + id, null, null, null, "name ASC");
		while(cursor.moveToNext()){
			int pid = cursor.getInt(0);
			String name = decode(cursor.getString(1));
			int picture = cursor.getInt(2);
			String address = decode(cursor.getString(3));
			Date dateOfBirth = new Date(cursor.getLong(4));
			String occupation = decode(cursor.getString(5));
			String phone = decode(cursor.getString(6));
			String parentOrTutor = decode(cursor.getString(7));
			boolean underMedicalTreatment  = cursor.getInt(8) == 0 ? false : true;
			String treatment = decode(cursor.getString(9));
			String prescriptionDrugs = decode(cursor.getString(10));
			String alergies = decode(cursor.getString(11));
			boolean pregnant = cursor.getInt(12) != 0;
			String diseases = decode(cursor.getString(13));
			
			patient = new Patient(pid, name, picture, address, dateOfBirth, occupation, phone, parentOrTutor, 
					underMedicalTreatment, treatment, prescriptionDrugs, alergies, pregnant, diseases);
		}
		cursor.close();
		return patient;
	}
	
	/**
	 * Updates the patient info in the database.
	 * 
	 * @param patient the patient object to be updated.
	 */
	public void updatePatient(final Patient patient){
		// Placeholders are filled in argument order, and here pregnant comes before treatment,
		// unlike the table's column order. Keep the format string and the argument list aligned
		// when editing either one.
		String UPDATE_SQL = "UPDATE %s SET " +
				"name='%s', picture=%d, address='%s', dateOfBirth=%d, occupation='%s', phone='%s', parentOrTutor='%s', " +
				"underMedicalTreatment=%d, pregnant=%d, treatment='%s', prescriptionDrugs='%s', alergies='%s', diseases='%s' " +
				"where id=%d";
		String SQL = String.format(UPDATE_SQL, TABLE_NAME, 
				encode(patient.getName()), patient.getPicture(), encode(patient.getAddress()), patient.getDateOfBirth().getTime(),
				encode(patient.getOccupation()), encode(patient.getPhone()), encode(patient.getParentOrTutor()), 
				patient.isUnderMedicalTreadment() ? 1 : 0, patient.isPregnant() ? 1 : 0, encode(patient.getTreatment()), encode(patient.getPrescriptionDrugs()), 
				encode(patient.getAlergies()), encode(patient.getDiseases()), 
				patient.getId()
				);
		m_db.execSQL(SQL);
	}
	
	/**
	 * Removes a patient from the database.
	 * 
	 * @param patient the patient object to remove.
	 */
	public void removePatient(final Patient patient){
		// Only the patient's id is used. Appointments and notes for that patient live in other
		// tables and are not removed here.
		String REMOVE_SQL = "DELETE FROM %s where id = %d";
		String SQL = String.format(REMOVE_SQL, TABLE_NAME, patient.getId());
		m_db.execSQL(SQL);
	}
	
	/**
	 * On a malformed percent sequence or any other failure, the input is returned unchanged.
	 */
	private String decode(String str){
		try {
			str = URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) { }
		return str;
	}
	
	/**
	 * Spaces become '+' and apostrophes become %27. For example, "O'Neil" is stored as "O%27Neil",
	 * which keeps the quoted SQL literals intact.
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
			// The column names here must match those used in the projections and in updatePatient.
			// SQLite does not enforce the VARCHAR lengths.
			String SQL = "CREATE TABLE " + TABLE_NAME + 
					"(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"name VARCHAR(50), " +
					"picture INTEGER, " +
					"address VARCHAR(50), " +
					"dateOfBirth LONG," +
					"occupation VARCHAR(30), " +
					"phone VARCHAR(30), " +
					"parentOrTutor VARCHAR(50), " +
					"underMedicalTreatment INTEGER, " +
					"treatment VARCHAR(50), " +
					"prescriptionDrugs VARCHAR(50), " +
					"alergies VARCHAR(50), " +
					"pregnant INTEGER, " +
					"diseases VARCHAR(50))";
			db.execSQL(SQL);
		}
		
		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVer, final int newVer){
			// Upgrading drops and recreates the table, which deletes every stored patient.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "patients";
	/**
	 * This is the file name passed to SQLiteOpenHelper. The table name differs from it.
	 */
	public static final String DATABASE_NAME = "dentist";
}
