package org.syviro.nextan.beanloader;

import java.util.ArrayList;

import org.syviro.nextan.bean.Ligne;

/**
 * Interface LigneLoaderI.
 *
 */
public interface LigneLoaderI {

	/**
	 * Chargement des données Ligne.
	 * @return ArrayList Liste des Ligne.
	 */
	public ArrayList<Ligne> getLignes();
}
