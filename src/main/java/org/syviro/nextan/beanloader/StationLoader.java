/*
 * Reads and writes stops. The stops of a line come from the STATIONS table, while the saved stops
 * live in a separate STATION table that insertStation and deleteStation change and
 * getStationSelectionnees reads back. getTempsAttente fetches JSON wait times over HTTP for one
 * stop, keyed by its short label, and writes them into that stop's lastMessage. Each database
 * method opens the connection and closes it before returning.
 */
package org.syviro.nextan.beanloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.syviro.nextan.bean.Ligne;
import org.syviro.nextan.bean.Station;
import org.syviro.nextan.database.DAOBase;
import org.syviro.nextan.services.WSGetterService;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * StationLoader objet d'accès aux stations.
 *
 */
public class StationLoader extends DAOBase implements StationLoaderI {

	/** Url du service web. */
	private final String URL_SERVICE = "http://open.tan.fr/ewp/tempsattente.json/";
		
	/**
	 * Constructeur de StationLoader.
	 * @param context Context.
	 */
	public StationLoader(Context context) {
		super(context);
	}
	
	/* (non-Javadoc)
	 * @see org.syviro.nextan.beanloader.StationLoaderI#getStationsByLigne(org.syviro.nextan.bean.Ligne)
	 */
	@Override
	public ArrayList<Station> getStationsByLigne(Ligne ligne) {
		ArrayList<Station> listStation = new ArrayList<Station>();
		
		Station station;
		
		open();
		// Rows are filtered by the line's identifier and ordered by long label.
		Cursor cursor = mDb.query(
			"STATIONS",
			new String[] {"LIBELLECOURT", "LIBELLELONG"}, 
			"IDLIGNE=?", 
			new String[] {ligne.getId()}, 
			null, 
			null, 
			"LIBELLELONG", 
			null
		);
		
		while (cursor.moveToNext()) {
			station = new Station(
				cursor.getString(cursor.getColumnIndex("LIBELLECOURT")),
				cursor.getString(cursor.getColumnIndex("LIBELLELONG"))
			);
			
			listStation.add(station);
		}

		cursor.close();
		
		close();
		
		return listStation;
	}
	
	@Override
	public Station getTempsAttente(Station station) {
		List<String> listArret = new ArrayList<String>();
		
	    // Chargement du flux
	    String stationsString = WSGetterService.getStringFromWS(URL_SERVICE + station.getLibelleCourt());

	    // An empty or malformed response makes JSONArray throw JSONException, which is only
	    // logged, so the stop comes back with whatever text was built before the failure.
	    try {
	    	JSONArray listeStationsJson = new JSONArray(stationsString);
	    	
	    	for (int i = 0; i < listeStationsJson.length(); i++) { 
				// Only the first entry for each codeArret is used: with entries for stops A, A, B
				// the message gets two lines, from the first A and from B.
				if (! listArret.contains(listeStationsJson.getJSONObject(i).getJSONObject("arret").getString("codeArret"))) {
					// New text is appended to what lastMessage already holds, with a newline
					// between entries, so any earlier message stays at the top.
					if (station.getLastMessage().length() > 0) {
						station.setLastMessage(station.getLastMessage() + "\n");
					}
					
					station.setLastMessage(
						station.getLastMessage() + 
						"Ligne " + listeStationsJson.getJSONObject(i).getJSONObject("ligne").getString("numLigne") + " " +
						listeStationsJson.getJSONObject(i).getString("terminus") + 
						" : " +
						listeStationsJson.getJSONObject(i).getString("temps")
					);
					
					listArret.add(listeStationsJson.getJSONObject(i).getJSONObject("arret").getString("codeArret"));
	    		}
			}
	    } catch(JSONException e) {
	    	Log.d("StationLoader=", e.getMessage());
	    }
	    
	    return station;
	}
	
	@Override
	public ArrayList<Station> getStationSelectionnees() {
		// Keyed by short label, so the result is ordered by LIBELLECOURT rather than by the
		// query's LIBELLELONG order, and rows sharing a short label collapse to the last one read.
		Map<String, Station> mapStations = new TreeMap<String, Station>();
		Station station;
		
		open();
		Cursor cursor = mDb.query(
			"STATION",
			new String[] {"LIBELLECOURT", "LIBELLELONG"}, 
			null, 
			null, 
			null, 
			null, 
			"LIBELLELONG", 
			null
		);
		
		while (cursor.moveToNext()) {
			station = new Station(
				cursor.getString(cursor.getColumnIndex("LIBELLECOURT")),
				cursor.getString(cursor.getColumnIndex("LIBELLELONG"))
			);
			
			mapStations.put(station.getLibelleCourt(), station); 
		}

		cursor.close();
		
		close();
		
		return new ArrayList<Station>(mapStations.values());
	}
	
	@Override
	public void insertStation(Station station) {
		open();
		
		// Vérification pour insertion dans la table station 
		Cursor cursor = mDb.query(
			"STATION", 
			new String[] {"LIBELLECOURT"}, 
			"LIBELLECOURT=?", 
			new String[] {station.getLibelleCourt()}, 
			null, 
			null, 
			null
		);
		
		// Inserts only when no saved row has this short label, so adding the same stop twice
		// leaves one row.
		if (cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("LIBELLECOURT", station.getLibelleCourt());
			values.put("LIBELLELONG", station.getLibelleLong());

			// Insertion base
			mDb.insert("STATION", null, values);
		}
		
		cursor.close();
		
		close();
	}
	
	@Override
	public void deleteStation(Station station) {
		open();
		
		// Suppression station
		mDb.delete("STATION", "LIBELLECOURT=?", new String[] {station.getLibelleCourt()});
		
		close();
	}
}
