/*
 * Loads the stops of one line in the background, flags those already saved, and hands the list to
 * PrefsActivity. A message then dismisses the progress dialog and redraws the list view on the
 * handler's thread.
 */
package org.syviro.nextan.threads;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.syviro.nextan.PrefsActivity;
import org.syviro.nextan.bean.Ligne;
import org.syviro.nextan.bean.Station;
import org.syviro.nextan.beanloader.StationLoader;
import org.syviro.nextan.beanloader.StationLoaderI;
import org.syviro.nextan.services.StationService;

/**
 * ThreadStation.
 *
 */
public class ThreadStation extends Thread {
	
	/** PrefsActivity */
	private PrefsActivity prefsActivity = null;
	
	/** Ligne */
	private Ligne ligne;
	
	/** Handler */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An IllegalArgumentException from either call is ignored, and the list view is left
			// as it was.
			try {
				prefsActivity.getProgressDialog().dismiss();
				prefsActivity.dessineListView();
			} catch (IllegalArgumentException e) {}
		};
	};
	
	/**
	 * Constructeur de ThreadStation.
	 * @param prefsActivity
	 */
	public ThreadStation(PrefsActivity prefsActivity, Ligne ligne) {
		super();
		
		this.prefsActivity = prefsActivity;
		this.ligne = ligne;
	}
	
	/**
	 * Chargement liste des Station.
	 */
	@Override
	public void run() {
		// The activity's list is emptied first and replaced only once loading is done.
		prefsActivity.setListeStations(new ArrayList<Station>());
		
		StationLoaderI stationLoader = new StationLoader(prefsActivity);
		List<Station> listeStations = stationLoader.getStationsByLigne(ligne);
		// Reads the saved stops from the STATION table and flags the matching stops of this line.
		listeStations = new StationService().getStationsSelectionnees(listeStations, stationLoader.getStationSelectionnees());
		// The cast holds because getStationsByLigne builds an ArrayList and the service returns
		// that same list.
		prefsActivity.setListeStations((ArrayList<Station>)listeStations);
		
		handler.sendEmptyMessage(0);
	}
}
