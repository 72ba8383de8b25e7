package org.syviro.nextan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DataBaseHandler : création et mise à jour de la base.
 * LIGNES et STATIONS décrivent le réseau, STATION garde les stations choisies par l'utilisateur.
 *
 */
public class DataBaseHandler extends SQLiteOpenHelper {

	/** Lignes du réseau : ID, LIBELLECOURT, LIBELLELONG, TYPE, COULEURBACK, COULEURTEXT. */
	private static final String[][] LIGNES = {
		{"N", "N", "Gare Maritime - Trentemoult", "4", "006EC8", "FFFFFF"},
		{"11", "11", "Jamet - Haluchère", "3", "FFCC00", "000000"},
		{"4", "4", "Foch Cathédrale - Porte de Vertou", "1", "7B2C8F", "FFFFFF"},
		{"2", "2", "Orvault Grand Val - Trocardière", "0", "E2001A", "FFFFFF"},
		{"1", "1", "François Mitterrand - Beaujoire", "0", "00963C", "FFFFFF"}
	};

	/** Stations de chaque ligne : IDLIGNE, LIBELLECOURT (code arrêt du service web), LIBELLELONG. */
	private static final String[][] STATIONS = {
		{"1", "MEDI", "Médiathèque"},
		{"1", "COMM", "Commerce"},
		{"1", "DUCH", "Duchesse Anne"},
		{"2", "CRQU", "Place du Cirque"},
		{"2", "COMM", "Commerce"},
		{"2", "HODI", "Hôtel Dieu"},
		{"4", "GSUD", "Gare Sud"},
		{"4", "MANG", "Mangin"},
		{"11", "SFEL", "Saint-Félix"},
		{"11", "MOUT", "Moutonnerie"},
		{"N", "GMAR", "Gare Maritime"},
		{"N", "TREM", "Trentemoult"}
	};

	/**
	 * Constructeur de DataBaseHandler.
	 * @param context Context applicatif
	 * @param name nom du fichier
	 * @param factory fabrique de curseurs
	 * @param version version de la base
	 */
	public DataBaseHandler(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Création du schéma et chargement du réseau.
	 * @param db base
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE LIGNES (ID TEXT PRIMARY KEY, LIBELLECOURT TEXT, LIBELLELONG TEXT, "
			+ "TYPE INTEGER, COULEURBACK TEXT, COULEURTEXT TEXT)");
		db.execSQL("CREATE TABLE STATIONS (IDLIGNE TEXT, LIBELLECOURT TEXT, LIBELLELONG TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS STATION (LIBELLECOURT TEXT, LIBELLELONG TEXT)");

		for (String[] ligne : LIGNES) {
			db.execSQL("INSERT INTO LIGNES VALUES (?, ?, ?, ?, ?, ?)", ligne);
		}
		for (String[] station : STATIONS) {
			db.execSQL("INSERT INTO STATIONS VALUES (?, ?, ?)", station);
		}
	}

	/**
	 * Mise à jour : le réseau est rechargé, les stations choisies (STATION) sont gardées.
	 * @param db base
	 * @param oldVersion ancienne version
	 * @param newVersion nouvelle version
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS LIGNES");
		db.execSQL("DROP TABLE IF EXISTS STATIONS");
		onCreate(db);
	}
}
