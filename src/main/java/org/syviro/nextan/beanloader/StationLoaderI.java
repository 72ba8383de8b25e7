package org.syviro.nextan.beanloader;

import java.util.List;

import org.syviro.nextan.bean.Ligne;
import org.syviro.nextan.bean.Station;

/**
 * Interface StationLoaderI.
 *
 */
public interface StationLoaderI {

	/**
	 * Chargement des Station par ligne.
	 * @param ligne la ligne
	 * @return List<Station> Liste des station.
	 */
	public List<Station> getStationsByLigne(Ligne ligne);

	/**
	 * Chargement des données Station.
	 * @param station Station à récupérer le temps d'attente
	 * @return Station Station
	 */
	public Station getTempsAttente(Station station);

	/**
	 * Lecture des stations sélectionnées.
	 * @return List<Station> Liste des station.
	 */
	public List<Station> getStationSelectionnees();

	/**
	 * Insertion d'une station en base.
	 * @param station Station à inserrer
	 */
	public void insertStation(Station station);

	/**
	 * Suppression d'une station en base.
	 * @param station Station à supprimer 
	 */
	public void deleteStation(Station station);
}
