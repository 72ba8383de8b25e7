package org.syviro.nextan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * DAOBase of database.
 *
 */
public class DAOBase {
	
	/** Result SUCCESS */
	public static final int SUCCESS = 1;
	
	/** Result ERROR */
	public static final int ERROR = -1;
	
	/** Version database */
	protected static final int VERSION = 4;
	
	/** Nom db */
	protected static final String NOM = "database.db";
	
	/** Instance SQLiteDatabase. */
	protected SQLiteDatabase mDb = null;
	
	/** Instance DataBaseHandler. */
	protected DataBaseHandler mHandler = null;
	
	/**
	 * Constructeur de DAOBase.
	 * @param context Context applicatif
	 */
	public DAOBase(Context context) {
		// Each DAO gets its own handler, built with the shared file name and VERSION.
		this.mHandler = new DataBaseHandler(context, NOM, null, VERSION);	
	}
	
	/**
	 * Ouverture de la base en mode écriture. 
	 * Elle est ensuite disponible dans mDb.
	 * @return SQLiteDatabase Instance base de donnée 
	 */
	public SQLiteDatabase open() {
		// Must be called before any use of mDb; every call replaces mDb.
		mDb = mHandler.getWritableDatabase();

		return mDb;
	}
	 
	/**
	 * Fermeture de la base
	 */
	public void close() {	
		// Closes the database from the last open(); calling it before open() dereferences a null
		// mDb.
		mDb.close(); 
	} 
}
