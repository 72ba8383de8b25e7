/*
 * Loads all lines off the UI thread, hands them to PrefsActivity, then sends a message whose
 * handler dismisses the progress dialog and draws the spinner.
 */
package org.syviro.nextan.threads;

import android.os.Handler;
import android.os.Message;

import org.syviro.nextan.PrefsActivity;
import org.syviro.nextan.beanloader.LigneLoader;

/**
 * ThreadLigne.
 *
 */
public class ThreadLigne extends Thread {
	
	/** PrefsActivity */
	private PrefsActivity prefsActivity = null;
	
	/** Handler */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			prefsActivity.getProgressDialog().dismiss();
			prefsActivity.dessineSpinner();
		};
	};
	
	/**
	 * Constructeur de ThreadLigne.
	 * @param prefsActivity
	 */
	public ThreadLigne(PrefsActivity prefsActivity) {
		super();
		
		this.prefsActivity = prefsActivity;
	}
	
	/**
	 * Chargement liste des Ligne.
	 */
	@Override
	public void run() {
		// The list is stored before the message is sent, so the handler draws the spinner from the
		// loaded lines.
		prefsActivity.setListeLignes(new LigneLoader(prefsActivity).getLignes());
		
		handler.sendEmptyMessage(0);
	}
}
