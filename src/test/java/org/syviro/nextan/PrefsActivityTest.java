/*
 * Robolectric tests of the settings screen: a spinner of lines and, under it, a list of check
 * boxes for the stations of the chosen line. Lines and stations load while the test thread goes
 * on. Every test therefore waits through attendreStations, which polls the main looper until the
 * station list's adapter has changed and the progress dialog is hidden. Choices are checked by
 * counting rows in the STATION table. Rotation is tested both with recreate and with a saved
 * Bundle built by hand.
 */
package org.syviro.nextan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.syviro.nextan.bean.Station;
import org.syviro.nextan.beanloader.LigneLoader;
import org.syviro.nextan.database.DataBaseHandler;

@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {

    /** Attend que ThreadStation ait fini et dessiné une liste des stations autre que precedente. */
    static void attendreStations(PrefsActivity prefs, Object precedente) {
        ListView liste = (ListView) prefs.findViewById(R.id.listViewStations);
        // Up to 500 rounds of 20 ms looper time plus 10 ms real sleep, about 5 s of sleep in
        // total, before giving up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // precedente is null on the first load, so any adapter will do. Both conditions are
            // needed, since the adapter can change while the dialog is still showing.
            if (liste.getAdapter() != precedente && !prefs.getProgressDialog().isShowing()) {
                return;
            }
            try {
                // The real sleep gives the loading thread time to run, because idling the looper
                // does not run it.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("stations non chargées");
    }

    private static PrefsActivity ouvrir() {
        PrefsActivity prefs = Robolectric.setupActivity(PrefsActivity.class);
        attendreStations(prefs, null);
        return prefs;
    }

    private static void choisirLigne(PrefsActivity prefs, int position) {
        // The current adapter is taken before selecting, so the wait ends only once a new station
        // list has replaced it.
        Object precedente = ((ListView) prefs.findViewById(R.id.listViewStations)).getAdapter();
        ((Spinner) prefs.findViewById(R.id.spinnerLignes)).setSelection(position);
        attendreStations(prefs, precedente);
    }

    private static View ligne(Spinner spinner, int position) {
        return spinner.getAdapter().getView(position, null, spinner);
    }

    private static String texte(View vue, int id) {
        return ((TextView) vue.findViewById(id)).getText().toString();
    }

    private static CheckBox station(PrefsActivity prefs, int position) {
        ListView liste = (ListView) prefs.findViewById(R.id.listViewStations);
        // Each row is a CheckBox whose text is the station's long name.
        return (CheckBox) liste.getAdapter().getView(position, null, liste);
    }

    private static long stationsEnBase(String code) {
        // Opens the same file and version as the app. Counting rows rather than testing whether
        // one exists makes a duplicate insert show up as 2.
        return DatabaseUtils.longForQuery(new DataBaseHandler(RuntimeEnvironment.getApplication(), "database.db", null, 4)
                .getReadableDatabase(), "SELECT COUNT(*) FROM STATION WHERE LIBELLECOURT = ?", new String[] {code});
    }

    @Test
    public void lignesTrieesParTypePuisNumero() {
        Spinner spinner = (Spinner) ouvrir().findViewById(R.id.spinnerLignes);

        String[] numeros = {"1", "2", "4", "11", "N"};
        assertEquals(numeros.length, spinner.getAdapter().getCount());
        for (int i = 0; i < numeros.length; i++) {
            assertEquals(numeros[i], texte(ligne(spinner, i), R.id.textViewNoLigne));
        }
    }

    @Test
    public void ligneDuSpinnerAvecIconeCouleursEtLibelle() {
        Spinner spinner = (Spinner) ouvrir().findViewById(R.id.spinnerLignes);

        int[] icones = {R.drawable.tramway, R.drawable.tramway, R.drawable.busway, R.drawable.bus, R.drawable.navibus};
        for (int i = 0; i < icones.length; i++) {
            ImageView icone = (ImageView) ligne(spinner, i).findViewById(R.id.imageViewIcon);
            assertEquals(icones[i], shadowOf(icone.getDrawable()).getCreatedFromResId());
        }
        View bus = ligne(spinner, 3);
        TextView numero = (TextView) bus.findViewById(R.id.textViewNoLigne);
        assertEquals(0xFFFFCC00, ((ColorDrawable) numero.getBackground()).getColor());
        assertEquals(0xFF000000, numero.getCurrentTextColor());
        assertEquals("Jamet - Haluchère", texte(bus, R.id.textViewTextLigne));
    }

    @Test
    public void choisirUneLigneListeSesStationsCochees() {
        MainActivityTest.choisir("COMM", "Commerce");
        PrefsActivity prefs = ouvrir();
        choisirLigne(prefs, 1);

        String[] stations = {"Commerce", "Hôtel Dieu", "Place du Cirque"};
        assertEquals(stations.length, ((ListView) prefs.findViewById(R.id.listViewStations)).getAdapter().getCount());
        for (int i = 0; i < stations.length; i++) {
            assertEquals(stations[i], station(prefs, i).getText().toString());
            assertEquals(i == 0, station(prefs, i).isChecked());
        }
    }

    @Test
    public void cocherEnregistreUneFoisDecocherSupprime() {
        PrefsActivity prefs = ouvrir();
        CheckBox commerce = station(prefs, 0);
        assertEquals("Commerce", commerce.getText().toString());

        commerce.performClick();
        assertEquals(1, stationsEnBase("COMM"));

        // Commerce est aussi sur la ligne 2 : déjà cochée, la décocher la supprime
        choisirLigne(prefs, 1);
        commerce = station(prefs, 0);
        assertTrue(commerce.isChecked());
        commerce.performClick();
        assertEquals(0, stationsEnBase("COMM"));
    }

    @Test
    public void rotationGardeLignesStationsEtLigneChoisie() {
        ActivityController<PrefsActivity> controleur = Robolectric.buildActivity(PrefsActivity.class).setup();
        attendreStations(controleur.get(), null);
        choisirLigne(controleur.get(), 1);

        controleur.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PrefsActivity prefs = controleur.get();
        assertNull(prefs.getProgressDialog());
        Spinner spinner = (Spinner) prefs.findViewById(R.id.spinnerLignes);
        assertEquals(5, spinner.getAdapter().getCount());
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals("Hôtel Dieu", station(prefs, 1).getText().toString());
        assertFalse(station(prefs, 1).isChecked());
    }

    @Test
    public void rotationPendantLeTelechargementLeRelance() {
        // Ce que sauve une rotation pendant le téléchargement des lignes
        Bundle etat = new Bundle();
        etat.putSerializable("listeLignes", new ArrayList<>());
        etat.putSerializable("listeStations", new ArrayList<Station>());
        etat.putInt("lastSpinnerPosition", -1);
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup(etat).get();
        attendreStations(prefs, null);
        assertEquals(5, ((Spinner) prefs.findViewById(R.id.spinnerLignes)).getAdapter().getCount());
        assertEquals("Commerce", station(prefs, 0).getText().toString());

        // ... puis pendant celui des stations de la ligne 2
        etat.putSerializable("listeLignes", new LigneLoader(prefs).getLignes());
        etat.putInt("lastSpinnerPosition", 1);
        prefs = Robolectric.buildActivity(PrefsActivity.class).setup(etat).get();
        attendreStations(prefs, null);
        assertEquals("Hôtel Dieu", station(prefs, 1).getText().toString());
    }
}
