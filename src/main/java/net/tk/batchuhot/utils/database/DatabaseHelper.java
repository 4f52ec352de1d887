/*
 * Both open methods first make sure a database file exists at the app's database path, copying it
 * byte for byte from the asset of the same name when it is missing. Only then does the base class
 * open it. Because the copy always comes first, the tables already exist whenever the base class
 * opens the file.
 */
package net.tk.batchuhot.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the prebuilt database shipped in the assets under the same name. Before the database is
 * first opened, the asset is copied to the app's database path; an existing copy is kept.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private final Context context;
	private final String name;

	public DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
		this.name = name;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		// The copy must run before super opens the path. Opening first would create an empty
		// database file, and the existence check would then skip the copy for good.
		copyDatabase();
		return super.getReadableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		copyDatabase();
		return super.getWritableDatabase();
	}

	/**
	 * Copies the asset when no database file exists yet. A failed copy is deleted, so the next
	 * open tries again.
	 */
	private void copyDatabase() {
		File file = context.getDatabasePath(name);
		if (file.exists()) {
			return;
		}
		// The databases directory may not exist yet on a fresh install, and FileOutputStream
		// cannot create missing directories.
		file.getParentFile().mkdirs();
		try {
			InputStream in = context.getAssets().open(name);
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int length;
					while ((length = in.read(buffer)) > 0) {
						out.write(buffer, 0, length);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			file.delete();
			throw new SQLiteException("Cannot copy the database " + name + " from the assets", e);
		}
	}

	/**
	 * The tables come with the copied asset, so there is nothing to create.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
