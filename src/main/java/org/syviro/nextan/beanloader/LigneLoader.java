/*
 * Reads every row of the LIGNES table into Ligne objects, opening the database through DAOBase for
 * the read and closing it before returning.
 */
package org.syviro.nextan.beanloader;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.syviro.nextan.bean.Ligne;
import org.syviro.nextan.database.DAOBase;

/**
 * LigneLoader objet d'accès aux lignes.
 *
 */
public class LigneLoader extends DAOBase implements LigneLoaderI {
	
	/**
	 * Constructeur LigneLoader.
	 * @param context Context.
	 */
	public LigneLoader(Context context) {
		super(context);
	}
	
	/* (non-Javadoc)
	 * @see org.syviro.nextan.beanloader.LigneLoaderI#getLignes()
	 */
	@Override
	public ArrayList<Ligne> getLignes() {
		ArrayList<Ligne> listLigne = new ArrayList<Ligne>();
		
		Ligne ligne;
		
		// Lecture table lignes
		open();
		// There is no filter, so every row comes back, sorted by TYPE and then LIBELLECOURT, which
		// keeps lines of one type together with their short labels in order.
		Cursor cursor = mDb.query(
			"LIGNES", 
			new String[] {"ID", "LIBELLECOURT", "LIBELLELONG", "TYPE", "COULEURBACK", "COULEURTEXT"}, 
			null, 
			null, 
			null, 
			null, 
			"TYPE,LIBELLECOURT", 
			null
		);
		
		while (cursor.moveToNext()) {
			ligne = new Ligne(
				cursor.getString(cursor.getColumnIndex("ID")),
				cursor.getString(cursor.getColumnIndex("LIBELLECOURT")),
				cursor.getString(cursor.getColumnIndex("LIBELLELONG")),
				cursor.getInt(cursor.getColumnIndex("TYPE")),
				cursor.getString(cursor.getColumnIndex("COULEURBACK")),
				cursor.getString(cursor.getColumnIndex("COULEURTEXT"))
			);

			listLigne.add(ligne);
		}

		// The cursor is closed before the database it reads from; on an empty table the loop never
		// runs and an empty list is returned.
		cursor.close();
		close();
		
		return listLigne;
	}
}
