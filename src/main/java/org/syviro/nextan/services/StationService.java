/*
 * Marks each stop in a line's full list whose short label also appears among the saved stops.
 */
package org.syviro.nextan.services;

import java.util.ArrayList;
import java.util.List;

import org.syviro.nextan.bean.Station;

/**
 * StationService.
 *
 */
public class StationService implements StationServiceI {

	/**
	 * Récupération des stations marquées comme sélectionnées.
	 * @return List<Station> Les stations sélectionnées
	 */
	@Override
	public List<Station> getStationsSelectionnees(List<Station> stationsTotal, List<Station> stationsEnBase) {
		List<String> stationKeys = new ArrayList<String>();
		
		for (Station station : stationsEnBase) {
			stationKeys.add(station.getLibelleCourt());
		}
		
		// Stops are changed in place and the same list is returned; a flag that is already true is
		// never reset to false.
		for (Station station : stationsTotal) {
			if (stationKeys.contains(station.getLibelleCourt())) {
				station.setSelectionnee(true);
			} 
		}
		
		return stationsTotal;
	}
}
