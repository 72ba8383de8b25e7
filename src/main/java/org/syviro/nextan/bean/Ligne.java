/*
 * Holds one row of the LIGNES table: an identifier, short and long labels, a numeric type, and
 * background and text colours. LigneLoader builds each instance, and only the identifier can
 * change afterwards.
 */
package org.syviro.nextan.bean;

import java.io.Serializable;

/**
 * Bean Ligne.
 *
 */
public class Ligne implements Serializable {

	private String id = "";
	private String libelleCourt = "";
	private String libelleLong = "";
	/**
	 * -1 means no type was given; the three-argument constructor leaves it, and both colours, at
	 * these defaults.
	 */
	private int type = -1;
	private String couleurBack = "";
	private String couleurText = "";
	
	public Ligne(String id, String libelleCourt, String libelleLong) {
		super();
		this.id = id;
		this.libelleCourt = libelleCourt;
		this.libelleLong = libelleLong;
	}

	public Ligne(
		String id, 
		String libelleCourt, 
		String libelleLong, 
		int type, 
		String couleurBack, 
		String couleurText
	) {
		super();
		this.id = id;
		this.libelleCourt = libelleCourt;
		this.libelleLong = libelleLong;
		this.type = type;
		this.couleurBack = couleurBack;
		this.couleurText = couleurText;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLibelleCourt() {
		return libelleCourt;
	}

	public String getLibelleLong() {
		return libelleLong;
	}

	public int getType() {
		return type;
	}

	public String getCouleurBack() {
		return couleurBack;
	}

	public String getCouleurText() {
		return couleurText;
	}
}
