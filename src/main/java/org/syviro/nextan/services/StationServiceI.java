package org.syviro.nextan.services;

import java.util.List;

import org.syviro.nextan.bean.Station;

/**
 * StationServiceI.
 *
 */
public interface StationServiceI {

	/**
	 * Récupération des stations marquées comme sélectionnées.
	 * @return List des stations sélectionnées
	 */
	public List<Station> getStationsSelectionnees(List<Station> stationsTotal, List<Station> stationsEnBase);
}
