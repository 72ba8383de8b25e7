/*
 * Starts ServeurTempsAttente, stores the stations whose codes are listed in the comma-separated
 * arrets property, runs MainActivity's download, and prints the title, then each station with its
 * departures indented.
 */
package tempsattente;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.syviro.nextan.MainActivity;
import org.syviro.nextan.R;
import org.syviro.nextan.bean.Ligne;
import org.syviro.nextan.bean.Station;
import org.syviro.nextan.beanloader.LigneLoader;
import org.syviro.nextan.beanloader.StationLoader;

/**
 * Lanceur de l'application sous Robolectric, son hôte ici (ce n'est pas un test) : démarre
 * ServeurTempsAttente sur le port de http.proxyPort, puis MainActivity, et affiche son écran.
 * -Darrets=COMM,GMAR choisit d'abord ces stations, comme l'écran des paramètres les enregistre.
 */
@RunWith(RobolectricTestRunner.class)
public class LanceurApp {

	@Test
	public void lancer() throws Exception {
		ServeurTempsAttente serveur = new ServeurTempsAttente(Integer.getInteger("http.proxyPort"));
		try {
			List<String> codes = Arrays.asList(System.getProperty("arrets", "").split(","));
			StationLoader stationLoader = new StationLoader(RuntimeEnvironment.getApplication());
			for (Ligne ligne : new LigneLoader(RuntimeEnvironment.getApplication()).getLignes()) {
				for (Station station : stationLoader.getStationsByLigne(ligne)) {
					if (codes.contains(station.getLibelleCourt())) {
						stationLoader.insertStation(station);
					}
				}
			}
			PausedExecutorService executeur = new PausedExecutorService();
			ShadowPausedAsyncTask.overrideExecutor(executeur);
			MainActivity activite = Robolectric.buildActivity(MainActivity.class).setup().get();
			executeur.runAll();
			shadowOf(Looper.getMainLooper()).idle();

			System.out.println("== " + activite.getSupportActionBar().getTitle());
			SimpleAdapter liste = (SimpleAdapter) ((ListView) activite.findViewById(R.id.listViewStations)).getAdapter();
			for (int i = 0; i < liste.getCount(); i++) {
				Map<?, ?> ligne = (Map<?, ?>) liste.getItem(i);
				System.out.println(ligne.get("text1") + "\n  " + String.valueOf(ligne.get("text2")).replace("\n", "\n  "));
			}
		} finally {
			serveur.arreter();
		}
	}
}
