/*
 * Holds one stop: a short label, a long label for display, the text built by the last wait-time
 * lookup, and a flag that StationService sets when the stop is among the saved ones.
 */
package org.syviro.nextan.bean;

import java.io.Serializable;

/**
 * Bean Station.
 *
 */
public class Station implements Serializable {

	private String libelleCourt = "";
	private String libelleLong = "";
	private String lastMessage = "";
	/**
	 * Starts false and is only set, never cleared, by StationService.
	 */
	private boolean selectionnee = false;
	
	public Station(String libelleCourt, String libelleLong) {
		super();
		this.libelleCourt = libelleCourt;
		this.libelleLong = libelleLong;
	}

	public String getLibelleCourt() {
		return libelleCourt;
	}

	public String getLibelleLong() {
		return libelleLong;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public boolean isSelectionnee() {
		return selectionnee;
	}

	public void setSelectionnee(boolean selectionnee) {
		this.selectionnee = selectionnee;
	}
}
