package org.syviro.nextan.services;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Service de lecture de webservice.
 *
 */
public class WSGetterService {

	/**
	 * Lecture d'un webservice.
	 * @param urlWs URL à lire
	 * @return le contenu du flux
	 */
	public static String getStringFromWS(String urlWs) {
		HttpURLConnection urlConnection = null;
	    // Returned unchanged on a malformed URL or I/O error, so callers get an empty string,
	    // never null.
	    String string = "";
	    
	    try {
	      URL url = new URL(urlWs);
	      
	      urlConnection = (HttpURLConnection) url.openConnection();
	      
	      InputStream in = new BufferedInputStream(urlConnection.getInputStream());
	      ByteArrayOutputStream contenu = new ByteArrayOutputStream();
	      
	      int ch = 0;
	      byte[] buffer = new byte[128];
          while((ch = in.read(buffer)) != -1) {
        	  // The chunks are gathered first, so a character split between two of them is
        	  // decoded whole, with the platform default charset.
        	  contenu.write(buffer, 0, ch); 
          }
          string = contenu.toString();
	    } catch (MalformedURLException e) {
	      Log.d("WSGetterService", e.getMessage());
	    } catch (IOException e) {
	      Log.d("WSGetterService", e.getMessage());
	    } finally {
	      // Runs even after an error, so the connection is always released.
	      if (urlConnection != null) {
	        urlConnection.disconnect();
	      }
	    }
		
		return string;
	}
}
