/*
 * Robolectric tests of the main screen. Each test picks stations through StationLoader, starts
 * MainActivity, then runs the download by draining a paused executor that replaces the AsyncTask
 * executor and idling the main looper, and checks the list, the dialogs and the menu. Before each
 * test, a ServeurTempsAttente is started on the port named by the http.proxyPort system property,
 * where the app's requests are expected to arrive. Tests that want no answer stop it. One test
 * swaps in a real background thread and plays the server by hand on a raw ServerSocket.
 */
package org.syviro.nextan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.syviro.nextan.bean.Station;
import org.syviro.nextan.beanloader.StationLoader;

import tempsattente.ServeurTempsAttente;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * DEPART matches the wait part of one departure line: either " : Proche" or a number of
     * minutes, as in " : 7 mn".
     */
    private static final String DEPART = " : (Proche|\\d+ mn)";
    private static final String DEPARTS_COMMERCE = "(Ligne 1 (Beaujoire|François Mitterrand)"
            + "|Ligne 2 (Trocardière|Orvault Grand Val))" + DEPART;

    /**
     * Background tasks stay queued here until telecharger runs them. Tests can therefore see the
     * progress dialog while it is still up, and use hasQueuedTasks to tell whether a download was
     * started.
     */
    private final PausedExecutorService executeur = new PausedExecutorService();
    private ServeurTempsAttente serveur;

    @Before
    public void demarrer() throws Exception {
        // This has to be set before any activity is built, so that the activity's tasks land in
        // the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(executeur);
        // Integer.getInteger gives null when the property is missing, and unboxing null into the
        // int parameter throws, so the tests need -Dhttp.proxyPort to be set.
        serveur = new ServeurTempsAttente(Integer.getInteger("http.proxyPort"));
    }

    @After
    public void arreter() {
        // Tests that stop the server themselves also set the field to null, so it is not stopped a
        // second time here.
        if (serveur != null) {
            serveur.arreter();
        }
    }

    /**
     * This is package-level so PrefsActivityTest can reuse it. It has to run before the activity
     * starts if the first download is to include the station.
     */
    static void choisir(String code, String libelleLong) {
        new StationLoader(RuntimeEnvironment.getApplication()).insertStation(new Station(code, libelleLong));
    }

    /**
     * Runs every queued task first, then idles the main looper, so the results the tasks post back
     * reach the views and the progress dialog.
     */
    private void telecharger() {
        executeur.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reçoit la requête d'une station ; le téléchargement attend la réponse. */
    private static Socket requete(ServerSocket proxy) throws IOException {
        // The caller's timeout set with setSoTimeout applies here; if no request comes in time,
        // SocketTimeoutException is thrown.
        Socket requete = proxy.accept();
        BufferedReader entete = new BufferedReader(new InputStreamReader(requete.getInputStream()));
        // Reads header lines up to the empty line that ends them. The socket stays open, so the
        // app's download blocks until repondre is called.
        while (!entete.readLine().isEmpty()) {
        }
        return requete;
    }

    private static void repondre(Socket requete) throws IOException {
        // A minimal HTTP/1.0 reply whose body is the two-byte JSON array "[]", so the station gets
        // no departures. Closing the socket ends the exchange.
        requete.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\n[]".getBytes());
        requete.close();
    }

    /**
     * Each list item is a map: "text1" holds the station name and "text2" its departure lines
     * joined by newlines, as the assertions below read them.
     */
    private static Map<?, ?> ligne(Activity activite, int position) {
        return (Map<?, ?>) liste(activite).getAdapter().getItem(position);
    }

    private static ListView liste(Activity activite) {
        return (ListView) activite.findViewById(R.id.listViewStations);
    }

    @Test
    public void ecranPrincipalSansStationChoisie() {
        MainActivity activite = Robolectric.setupActivity(MainActivity.class);
        telecharger();

        Toolbar toolbar = (Toolbar) activite.findViewById(R.id.toolbar);
        assertEquals(activite.getString(R.string.app_name), toolbar.getTitle());
        assertEquals(activite.getString(R.string.app_name), activite.getSupportActionBar().getTitle());
        assertEquals("Actualiser", ((Button) activite.findViewById(R.id.buttonRefresh)).getText().toString());
        // With no station chosen, the list stays empty even after the tasks have run.
        assertEquals(0, liste(activite).getAdapter().getCount());
    }

    @Test
    public void menuParametresEtAPropos() {
        MainActivity activite = Robolectric.setupActivity(MainActivity.class);
        // The queued tasks are never run here, because only the menu and the activities it starts
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        Menu menu = ((Toolbar) activite.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Paramètres", menu.findItem(R.id.action_settings).getTitle().toString());
        assertEquals("À propos", menu.findItem(R.id.action_about).getTitle().toString());

        shadowOf(activite).clickMenuItem(R.id.action_settings);
        // Settings is started for a result, which lets MainActivity react when the user comes back
        // (see retourDesParametresRetelechargeSiLeChoixChange). About is started without a result,
        // as the next line reads it.
        Intent parametres = shadowOf(activite).getNextStartedActivityForResult().intent;
        assertEquals(PrefsActivity.class.getName(), parametres.getComponent().getClassName());

        shadowOf(activite).clickMenuItem(R.id.action_about);
        Intent aPropos = shadowOf(activite).getNextStartedActivity();
        // The About intent is handed to a real AboutActivity so the test can check that its text
        // is shown.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aPropos).setup().get();
        TextView texte = (TextView) about.findViewById(R.id.textViewAbout);
        assertTrue(texte.isShown());
        assertTrue(texte.getText().toString().contains("temps d'attente"));
    }

    @Test
    public void afficheLesDepartsDesStationsChoisies() {
        choisir("GMAR", "Gare Maritime");
        choisir("COMM", "Commerce");
        MainActivity activite = Robolectric.setupActivity(MainActivity.class);

        ProgressDialog progression = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog is already showing before any task has run.
        assertTrue(progression.isShowing());
        telecharger();
        assertFalse(progression.isShowing());
        // Both max and progress equal the number of chosen stations once all are done, 2 here, so
        // each station counts as one step.
        assertEquals(2, progression.getMax());
        assertEquals(2, progression.getProgress());

        assertEquals(2, liste(activite).getAdapter().getCount());
        // Commerce is row 0 even though it was chosen after Gare Maritime.
        assertEquals("Commerce", ligne(activite, 0).get("text1"));
        String[] departs = ((String) ligne(activite, 0).get("text2")).split("\n");
        // The server returns two departures for each of Commerce's four platforms, eight in all,
        // yet exactly four lines are expected.
        assertEquals(4, departs.length);
        for (String depart : departs) {
            assertTrue(depart, depart.matches(DEPARTS_COMMERCE));
        }
        assertEquals("Gare Maritime", ligne(activite, 1).get("text1"));
        // matches must cover the whole string and the pattern has no newline, so Gare Maritime's
        // text has to be a single line.
        assertTrue(((String) ligne(activite, 1).get("text2")).matches("Ligne N Trentemoult" + DEPART));
    }

    @Test
    public void actualiserTelechargeDeNouveau() {
        choisir("COMM", "Commerce");
        MainActivity activite = Robolectric.setupActivity(MainActivity.class);
        telecharger();
        ProgressDialog premiere = (ProgressDialog) ShadowDialog.getLatestDialog();

        activite.findViewById(R.id.buttonRefresh).performClick();
        // A refresh opens a new progress dialog rather than showing the first one again.
        assertNotSame(premiere, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        telecharger();

        assertEquals(1, liste(activite).getAdapter().getCount());
        assertEquals(4, ((String) ligne(activite, 0).get("text2")).split("\n").length);
    }

    @Test
    public void toucherUneStationOuvreSesDeparts() {
        choisir("COMM", "Commerce");
        MainActivity activite = Robolectric.setupActivity(MainActivity.class);
        telecharger();

        ListView liste = liste(activite);
        // performItemClick needs a row view, so getView builds one for position 0.
        liste.performItemClick(liste.getAdapter().getView(0, null, liste), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertEquals("Commerce", ((TextView) detail.findViewById(R.id.alertTitle)).getText().toString());
        // The detail dialog shows exactly the departure text of the row.
        assertEquals(ligne(activite, 0).get("text2"),
                ((TextView) detail.findViewById(android.R.id.message)).getText().toString());

        detail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(detail.isShowing());
    }

    @Test
    public void rotationGardeLaListeSansTelecharger() {
        choisir("COMM", "Commerce");
        ActivityController<MainActivity> controleur = Robolectric.buildActivity(MainActivity.class).setup();
        telecharger();
        Object departs = ligne(controleur.get(), 0).get("text2");

        // recreate rebuilds the activity as a rotation would. No task is queued, so the new
        // instance shows the list kept from the old one without downloading again.
        controleur.recreate();
        assertFalse(executeur.hasQueuedTasks());
        assertEquals(1, liste(controleur.get()).getAdapter().getCount());
        assertEquals("Commerce", ligne(controleur.get(), 0).get("text1"));
        assertEquals(departs, ligne(controleur.get(), 0).get("text2"));
    }

    @Test
    public void sansServiceLesStationsSAffichentSansTemps() {
        // With the server stopped, the request fails. The station still gets its row, with an
        // empty departure text.
        serveur.arreter();
        serveur = null;
        choisir("COMM", "Commerce");
        MainActivity activite = Robolectric.setupActivity(MainActivity.class);
        telecharger();

        assertEquals(1, liste(activite).getAdapter().getCount());
        assertEquals("Commerce", ligne(activite, 0).get("text1"));
        assertEquals("", ligne(activite, 0).get("text2"));
    }

    @Test
    public void retourDesParametresRetelechargeSiLeChoixChange() {
        choisir("COMM", "Commerce");
        MainActivity activite = Robolectric.setupActivity(MainActivity.class);
        telecharger();

        // Retour sans changement : pas de nouveau téléchargement
        shadowOf(activite).clickMenuItem(R.id.action_settings);
        Intent parametres = shadowOf(activite).getNextStartedActivityForResult().intent;
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, parametres).setup().get();
        PrefsActivityTest.attendreStations(prefs, null);
        shadowOf(prefs).clickMenuItem(android.R.id.home);
        assertTrue(prefs.isFinishing());
        shadowOf(activite).receiveResult(parametres, Activity.RESULT_CANCELED, null);
        // Coming back with the same selection queues no task.
        assertFalse(executeur.hasQueuedTasks());

        // Une station de plus : nouveau téléchargement
        choisir("GMAR", "Gare Maritime");
        // The result code is still RESULT_CANCELED, yet a task is queued, so the trigger is the
        // change in stored stations, not the result code.
        shadowOf(activite).receiveResult(parametres, Activity.RESULT_CANCELED, null);
        assertTrue(executeur.hasQueuedTasks());
        telecharger();
        assertEquals(2, liste(activite).getAdapter().getCount());

        // Autant de stations, mais pas les mêmes : nouveau téléchargement
        new StationLoader(activite).deleteStation(new Station("GMAR", "Gare Maritime"));
        // The count stays at two but the codes differ (COMM and TREM instead of COMM and GMAR). A
        // download still starts, so comparing counts alone would not pass.
        choisir("TREM", "Trentemoult");
        shadowOf(activite).receiveResult(parametres, Activity.RESULT_CANCELED, null);
        assertTrue(executeur.hasQueuedTasks());
    }

    @Test
    public void annulerOuTournerPendantLeTelechargement() throws Exception {
        serveur.arreter();
        serveur = null;
        // A real single worker thread runs the download at the same time as the test thread, which
        // answers on the proxy port.
        ExecutorService fond = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(fond);
        choisir("COMM", "Commerce");
        choisir("GMAR", "Gare Maritime");
        // The port is free again because the server was stopped above. try-with-resources closes
        // the socket even when an assertion fails.
        try (ServerSocket proxy = new ServerSocket(Integer.getInteger("http.proxyPort"))) {
            proxy.setSoTimeout(5000);
            ActivityController<MainActivity> controleur = Robolectric.buildActivity(MainActivity.class).setup();

            // Annuler pendant la première station : la seconde n'est pas demandée
            Socket premiere = requete(proxy);
            // The dialog is cancelled while the first request is held unanswered. Idling lets the
            // main thread handle the cancel before the reply is sent.
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            repondre(premiere);
            // A second request arriving within one second would mean the second station was
            // fetched. Here the timeout is the expected outcome.
            proxy.setSoTimeout(1000);
            try {
                repondre(requete(proxy));
                fail("station téléchargée après l'annulation");
            } catch (SocketTimeoutException attendu) {
            }

            // Rotation pendant une actualisation : la liste déjà affichée reste entière
            proxy.setSoTimeout(5000);
            controleur.get().findViewById(R.id.buttonRefresh).performClick();
            repondre(requete(proxy));
            repondre(requete(proxy));
            // Waiting on an empty task makes sure the single worker has finished the download
            // before the looper idles and posts its result.
            fond.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, liste(controleur.get()).getAdapter().getCount());
            controleur.get().findViewById(R.id.buttonRefresh).performClick();
            Socket enCours = requete(proxy);
            // Rotating while a request is still held. After the late reply, the rebuilt activity
            // must still show both rows.
            controleur.recreate();
            repondre(enCours);
            assertEquals(2, liste(controleur.get()).getAdapter().getCount());
        } finally {
            // Stops the worker thread so it does not outlive the test.
            fond.shutdown();
            fond.awaitTermination(5, TimeUnit.SECONDS);
        }
    }
}
