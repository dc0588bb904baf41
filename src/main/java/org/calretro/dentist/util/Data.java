/*
 * Backs up and restores the app's five SQLite databases plus every photo file as one zip archive.
 * exportToFile writes each database file, then each photo, under its base name; importFromFile
 * closes the databases, routes each entry by name either over a database file or into the photo
 * folder, relinks photo rows whose files it moves, and reopens every database. getRestoreFiles
 * finds candidate archives on external storage. Reading and writing share one static 2048-byte
 * buffer.
 */
package org.calretro.dentist.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.calretro.dentist.model.AppointmentsDB;
import org.calretro.dentist.model.NotesDB;
import org.calretro.dentist.model.PatientsDB;
import org.calretro.dentist.model.PaymentsDB;
import org.calretro.dentist.model.Photo;
import org.calretro.dentist.model.PhotosDB;

public class Data {

	/**
	 * ddMMyy gives six digits, so exports made on the same day share a file name and the later one
	 * replaces the earlier.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy", Locale.getDefault());
	private static byte[] data = new byte[2048];
	
	public static List<String> getRestoreFiles() {
		List<String> files = new ArrayList<String>();
		recSearch(Environment.getExternalStorageDirectory().getAbsolutePath(), files);
		return files;
	}

	/**
	 * Walks the tree depth first; File.list returns null for unreadable folders, which are then
	 * skipped.
	 */
	private static void recSearch(String path, List<String> files) {
		String[] fs = new File(path).list();
		if (fs != null) {
			for (String file : fs) {
				String filePath = path + "/" + file;
				if (new File(filePath).isDirectory())
					recSearch(filePath, files);
				else if (file.startsWith("dentist_") && file.endsWith("zip"))
					files.add(path + "/" + file);
			}
		}
	}

	public static boolean importFromFile(Context context, String zipFile, PatientsDB patients, NotesDB notes, PhotosDB photos, AppointmentsDB appointments, PaymentsDB payments) {
		boolean result = false;
		String patientsPath = patients.getPath();
		String notesPath = notes.getPath();
		String photosPath = photos.getPath();
		String appointmentsPath = appointments.getPath();
		String paymentsPath = payments.getPath();

		// Each file is overwritten in place, so connections close first; the paths fetched above
		// stay usable because closing clears only m_db.
		patients.closeDatabase();
		notes.closeDatabase();
		photos.closeDatabase();
		appointments.closeDatabase();
		payments.closeDatabase();

		FastCache cache = new FastCache(context);
		cache.clear();

		List<Photo> photoList = new ArrayList<Photo>();

		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry ze = zis.getNextEntry();
			while (ze != null) {
				String filename = ze.getName();
				String outFile = null;

				// Tests run in order and match substrings, so an entry whose name contains both
				// dentist and notes is taken as the patients database.
				if (filename.contains("dentist")) {
					read(zis, patientsPath);
					patients.openDatabase(context);
				} else if (filename.contains("notes")) {
					read(zis, notesPath);
					notes.openDatabase(context);
				} else if (filename.contains("pictures")) {
					read(zis, photosPath);

					// Reopening photos here loads the restored rows that later photo entries are
					// matched against; photo entries placed before this one get the default
					// folder.
					photos.openDatabase(context);
					photoList = photos.getPhotos();
				} else if (filename.contains("appointments")) {
					read(zis, appointmentsPath);
				} else if (filename.contains("billing")) {
					read(zis, paymentsPath);
				} else if (!isInsideFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dentist/", filename)) {
					// entries whose names lead outside the photo folder are skipped
				} else {
					// A row whose path ends in /name claims the entry; if that path has no
					// /dentist/ part, the file goes to the dentist folder and the row is updated,
					// so /sdcard/DCIM/a.jpg with entry a.jpg becomes the storage root plus
					// /dentist/a.jpg.
					for (Photo photo : photoList) {
						if (photo.getPath().endsWith("/" + filename)) {
							outFile = photo.getPath();
							if (!outFile.contains("/dentist/")) {
								outFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dentist/" + filename;
								photo.setPath(outFile);
								photos.updatePhoto(photo);
							}
						}
					}
					if (outFile == null)
						outFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dentist/" + filename;
					(new File(outFile.substring(0, outFile.lastIndexOf('/')))).mkdirs();
					read(zis, outFile);
				}

				ze = zis.getNextEntry();
			}

			// the archive may lack a database: reopen each, closing those the loop opened
			patients.closeDatabase();
			patients.openDatabase(context);
			notes.closeDatabase();
			notes.openDatabase(context);
			photos.closeDatabase();
			photos.openDatabase(context);
			appointments.openDatabase(context);
			payments.openDatabase(context);

			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			// the databases were closed above: reopen them so the app keeps working after a failed import
			patients.openDatabase(context);
			notes.openDatabase(context);
			photos.openDatabase(context);
			appointments.openDatabase(context);
			payments.openDatabase(context);
		}

		return result;
	}

	/**
	 * Canonical paths resolve .. and symbolic links; the added separator stops a sibling such as
	 * dentist2 passing as inside dentist, and ../x.jpg resolves outside and fails.
	 */
	private static boolean isInsideFolder(String folder, String name) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(folder, name).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	/**
	 * Copies the current entry to fileName, replacing any existing file; the zip stream reports
	 * the end of each entry, so the loop stops there and the next entry is left for getNextEntry.
	 */
	private static boolean read(ZipInputStream zis, String fileName) throws IOException {
		boolean result = false;
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			int len;
			while ((len = zis.read(data)) > 0) {
				fos.write(data, 0, len);
			}
			result = true;
		} finally {
			fos.close();
		}

		return result;
	}

	public static String exportToFile(PatientsDB patients, NotesDB notes, PhotosDB photos, AppointmentsDB appointments, PaymentsDB payments) {
		String exportFolder = Environment.getExternalStorageDirectory() + "/dentistmanager/";
		String fileName = null;
		new File(exportFolder).mkdirs();
		// The name starts with dentist_ and ends in zip, matching the filter getRestoreFiles
		// searches for.
		fileName = exportFolder + "dentist_" + sdf.format(new Date()) + ".zip";

		try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)))) {

			write(out, patients.getPath());
			write(out, notes.getPath());
			write(out, photos.getPath());
			write(out, appointments.getPath());
			write(out, payments.getPath());

			List<Photo> photoList = photos.getPhotos();
			for (Photo photo : photoList) {
				write(out, photo.getPath());
			}
		} catch (Exception ex) {
			// A failure removes the partial archive and returns null instead of a name.
			new File(fileName).delete();
			fileName = null;
			ex.printStackTrace();
		}

		return fileName;
	}

	private static void write(ZipOutputStream out, String filename) throws IOException {
		FileInputStream fi = new FileInputStream(filename);
		BufferedInputStream origin = new BufferedInputStream(fi, 2048);

		try {
			// Entries carry only the base name, so a database file ending in /billing is stored as
			// billing, which importFromFile recognises by that substring.
			ZipEntry entry = new ZipEntry(filename.substring(filename.lastIndexOf("/") + 1));
			out.putNextEntry(entry);
			int count;
			while ((count = origin.read(data, 0, 2048)) != -1)
				out.write(data, 0, count);
		} finally {
			origin.close();
		}
	}
}
