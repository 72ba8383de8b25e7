package org.syviro.nextan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.syviro.nextan.bean.Station;
import org.syviro.nextan.beanloader.StationLoader;
import org.syviro.nextan.beanloader.StationLoaderI;

/**
 * Classe principale qui gère tous les évènements et l'activity principale
 * Gère aussi le download et le parse via un AsyncTask
 * Affiche les informations contenues dans listeStations
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Replaced by the list that MyAsyncClass downloads, once it is done. It is also what
     * onSaveInstanceState stores, so a rotation restores the last list without downloading again.
     */
    private ArrayList<Station> listeStations = new ArrayList<>();
    /**
     * This first instance is never executed. downloadData replaces it each time. The field exists
     * so onSaveInstanceState can cancel whichever task is current.
     */
    private MyAsyncClass task = new MyAsyncClass();

    /**
     * Initialisation de l'activity, initialise l'affichage
     * @param savedInstanceState instance sauvegardé pour remplir les variables
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialisation de la toolbar et des évènements
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.buttonRefresh).setOnClickListener(this);
        // A fresh start downloads the times. A recreated activity redraws the saved list and makes
        // no network call.
        if(savedInstanceState == null){
            downloadData();
        }
        else{
            // The key must match the one written in onSaveInstanceState.
            listeStations = (ArrayList<Station>) savedInstanceState.getSerializable("listeStations");
            dessinerView();
        }

        // Gère les clics dans la liste d'affichage
        ListView listViewStations = findViewById(R.id.listViewStations);
        listViewStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Pour un élément sélectionné, une fenêtre de Dialogue s'affiche
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext());
            // The row position indexes listeStations directly, because dessinerView builds its
            // rows in the same order.
            dialogBuilder.setMessage(listeStations.get(position).getLastMessage())
                    .setTitle(listeStations.get(position).getLibelleLong())
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog detailDialog = dialogBuilder.create();
            detailDialog.show();
            }
        });
    }

    /**
     * Capture un bundle à enregistrer en cas de rotation d'écran
     * @param savedInstancestate bundle à enregistrer
     */
    protected void onSaveInstanceState(Bundle savedInstancestate){
        super.onSaveInstanceState(savedInstancestate);
        // Enregistre la liste des stations
        savedInstancestate.putSerializable("listeStations", listeStations);
        // Arrête le téléchargement en cours
        task.cancel(true);
    }

    /**
     * Ferme la fenêtre de progression du téléchargement, en cours ou annulé, avant que l'activity
     * disparaisse
     */
    @Override
    protected void onDestroy(){
        if(task.progressDialog != null){
            task.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Permet d'afficher le menu dans la toolbar
     * @param menu menu à afficher
     * @return true si le menu a bien été créé
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Gère les clics des items du menu et lance le nouvel intent
     * @param item item sélectionné
     * @return résultat de la classe parente
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            case R.id.action_settings :
                // Initialise et lance la page des préférences
                Intent intentPrefs = new Intent(this, PrefsActivity.class);
                startActivityForResult(intentPrefs,0);
                break;
            case R.id.action_about:
                Intent intentAbout = new Intent(this, AboutActivity.class);
                startActivity(intentAbout);
                break;
        }

        // The parent's result is returned even after one of these items has been handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Relance le téléchargement si besoin des stations (via downloadData)
     * @param requestCode code de retour
     * @param resultCode code de résultat
     * @param data intent de retour
     */

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // A reload happens only when the number of stored selected stations differs from the
        // displayed count, or when a stored station's short label is missing from the displayed
        // list. For example, stored {A, B} and displayed {A, C}: B is not found, so the times are
        // reloaded. Stored {A, A} and displayed {A, B} gives no reload. This runs whatever
        // requestCode and resultCode are.
        ArrayList<Station> listeStationEnBase = new StationLoader(this).getStationSelectionnees();
        boolean reload = false;
        if(listeStationEnBase.size() == listeStations.size()){
            for(Station stationEnBase : listeStationEnBase){
                boolean trouve = false;
                for(Station station : listeStations){
                    if(station.getLibelleCourt().equals(stationEnBase.getLibelleCourt())){
                        trouve = true;
                        break;
                    }
                }
                if(trouve != true){
                    reload = true;
                    break;
                }
            }
        }
        else {
            reload = true;
        }
        if(reload == true){
            downloadData();
        }
    }


    /**
     * Gère les évènements de clic
     * @param view vue sur laquelle l'évènement a été déclenché
     */
    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.buttonRefresh :
                // Lance le download et le parsing
                downloadData();
                break;
        }
    }

    /**
     * Permet d'afficher les stations avec leurs informations de temps du prochain bus
     */

    private void dessinerView(){
        // Initialise l'affichage
        List<HashMap<String,String>> liste = new ArrayList<HashMap<String, String>>(); // Liste de Hashmap
        // Each station gives one two-line row: the long label as text1 and the last message as
        // text2. The keys map to android.R.id.text1 and text2 of simple_list_item_2.
        for(int i = 0; i < listeStations.size(); i++){
            // On créée une hashmap avec deux lignes
            HashMap<String,String> element = new HashMap<String, String>();
            element.put("text1",listeStations.get(i).getLibelleLong());
            element.put("text2",listeStations.get(i).getLastMessage());
            liste.add(element);
        }

        ListView listViewStations = findViewById(R.id.listViewStations);
        // An empty listeStations gives an empty list with no rows.
        ListAdapter adapter = new SimpleAdapter(this,
                liste,
                android.R.layout.simple_list_item_2,
                new String[] {"text1", "text2" },
                new int[] {android.R.id.text1, android.R.id.text2}  );

        listViewStations.setAdapter(adapter);
    }

    /**
     * Download et parse les horaires et les ajoute à listeStations qui sont ensuite affichés
     */
    private void downloadData(){
        // Permet de créer un nouvel asynctask
        task = new MyAsyncClass();
        // An AsyncTask can be executed only once, so a new one is built for each download. The
        // context must be set before execute(), because onPreExecute builds the dialog from it and
        // doInBackground uses the loader made from it.
        task.setContext(this);
        task.execute();
    }

    class MyAsyncClass extends AsyncTask<Void, Void, Void> {

        private Context context;
        private ProgressDialog progressDialog;
        private StationLoaderI stationLoader;
        /**
         * Set in onPreExecute and cleared in onPostExecute or onCancelled. The loop checks it and
         * the task's cancellation after each station, so the station in progress always finishes
         * before any stop.
         */
        private boolean running = false;
        /**
         * Filled in the background, then shown by onPostExecute, so listeStations is only changed
         * on the UI thread.
         */
        private ArrayList<Station> listeTelechargee = new ArrayList<>();

        public void setContext(Context context){
            this.context = context;
            this.stationLoader = new StationLoader(context);
        }

        protected void onPreExecute(){
            running = true;
            // Overriden method being called first when Asynctask begin
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setProgress(0);
            // On configure la barre de progression
            progressDialog.setTitle(R.string.message_download_title);
            progressDialog.setMessage(getString(R.string.message_download_text));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            // Lancement de la fenêtre
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

                public void onCancel(DialogInterface dialog){
                    // cancel(false) does not interrupt the background thread. A cancelled task
                    // gets onCancelled instead of onPostExecute, so the list is not redrawn.
                    cancel(false);
                }
            });
            progressDialog.show();
        }

        protected Void doInBackground(Void ...params){
            // The task's own list is filled in the order the loader returns the selected stations.
            List<Station> listeStationsEnBase = stationLoader.getStationSelectionnees();
            // The maximum is the number of selected stations, and progress rises by one per
            // station: with 3 stations it reads 1, 2, then 3 of 3. With none, the loop is skipped
            // and the list stays empty.
            progressDialog.setMax(listeStationsEnBase.size()); // Modification du maximum

            int count = 0;
            for(Station stationEnBase : listeStationsEnBase){
                listeTelechargee.add(stationLoader.getTempsAttente(stationEnBase));
                count++;
                progressDialog.setProgress(count);

                if(running != true || isCancelled()){
                    break;
                }

            }
            return null;
        }

        protected void onPostExecute(Void result){
            // The dialog is dismissed and the list redrawn only if onPreExecute created the
            // dialog.
            if(progressDialog != null){
                progressDialog.dismiss();
                running = false;
                listeStations = listeTelechargee;
                dessinerView();
            }
        }

        protected void onCancelled(){
            if(progressDialog != null){
                running = false;
            }
        }
    }

}
