package org.syviro.nextan;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.syviro.nextan.bean.Ligne;
import org.syviro.nextan.bean.Station;
import org.syviro.nextan.beanloader.StationLoader;
import org.syviro.nextan.beanloader.StationLoaderI;
import org.syviro.nextan.threads.ThreadLigne;
import org.syviro.nextan.threads.ThreadStation;

/**
 * Activity permettant de sélectionné les stations à filtrer
 */
public class PrefsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private ProgressDialog progressDialog;
    private Spinner spinnerLignes;
    private ArrayList<Ligne> listeLignes = new ArrayList<>();
    private ArrayList<Station> listeStations = new ArrayList<>();
    /**
     * INVALID_POSITION means no line has been chosen yet. The value is saved and restored across
     * rotation.
     */
    private int lastSpinnerPosition = AdapterView.INVALID_POSITION;


    /** Création de l'activity
     * @param savedInstanceState bundle sauvegardé
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefs);

        // ActionBar
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.d("PrefsActivity", e.getMessage());
        }

        // On associe les items au Listener et au spinner
        spinnerLignes = findViewById(R.id.spinnerLignes);
        spinnerLignes.setOnItemSelectedListener(this);


        // On first creation both downloads start. downloadDataStations only launches a thread when
        // the spinner already shows the lines at that moment.
        if(savedInstanceState == null){
            // On lance le téléchargements de données
            downloadDataLignes();
            downloadDataStations();
        }
        else{
            listeLignes = (ArrayList<Ligne>) savedInstanceState.getSerializable("listeLignes");
            listeStations = (ArrayList<Station>) savedInstanceState.getSerializable("listeStations");
            // dessineSpinner reapplies this position once the spinner adapter is set.
            lastSpinnerPosition = savedInstanceState.getInt("lastSpinnerPosition");
            if(listeLignes.size() == 0){
                // Rotation pendant le téléchargement des lignes : il est relancé
                downloadDataLignes();
            }
            else{
                dessineSpinner();
                if(listeStations.size() == 0){
                    // Rotation pendant le téléchargement des stations : il est relancé
                    downloadDataStations();
                }
                dessineListView();
            }
        }
    }

    /**
     * Capture un bundle à enregistrer en cas de rotation d'écran
     * @param savedInstancestate bundle à enregistrer
     */
    protected void onSaveInstanceState(Bundle savedInstancestate) {
        super.onSaveInstanceState(savedInstancestate);

        savedInstancestate.putSerializable("listeLignes",listeLignes);
        savedInstancestate.putSerializable("listeStations",listeStations);
        savedInstancestate.putInt("lastSpinnerPosition",lastSpinnerPosition);

    }

    /**
     * Ferme la fenêtre de progression avant que l'activity disparaisse : le thread qui finit
     * ensuite la trouve déjà fermée
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Permet de dessiner la Spinner avec le type de réseau ainsi que le n° de ligne et le libellé
     */
    public void dessineSpinner() {

        // Dessine le Spinner
        if (listeLignes.size() == 0) {
            // Si un problème apparait (réseau coupé par ex.), une erreur sera affichée
            listeLignes.add(new Ligne("", "", getString(R.string.message_no_network)));
        }
        // If listeLignes was empty, a single entry carrying the no-network message was added
        // first, so the adapter always has at least one item.
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, listeLignes);
        spinnerLignes.setAdapter(spinnerAdapter);
        // Reselecting the stored position fires onItemSelected with the same value, so no new
        // station download starts.
        if (lastSpinnerPosition != AdapterView.INVALID_POSITION) {
            spinnerLignes.setSelection(lastSpinnerPosition);
        }
    }

    /**
     * Permet de dessiner la liste des stations avec le libellé long et une check box
     * indiquant si la station a été sélectionnée pour le filtrage
     */
    public void dessineListView(){

        // Adapter pour la listView
        MyCustomAdapter adapterStation = new MyCustomAdapter(this,
                R.layout.pref_station, listeStations);

        ListView listViewStations = findViewById(R.id.listViewStations);
        listViewStations.setAdapter(adapterStation);
    }

    /** Gère l'évènement de clic sur le spinner
     * @param parent parent contenant l'item
     * @param view view sur laquelle le clic a été effectué
     * @param position position sur laquelle on se trouve
     * @param id id utilisé
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only a change of line downloads stations again. Because of the initial INVALID_POSITION,
        // the first selection always downloads.
        if(lastSpinnerPosition != position){
            downloadDataStations();
        }
        lastSpinnerPosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /**
     * Permet de changer le comportement du bouton de retour de l'actionBar (revient à la
     * page d'accueil)
     * @param item item de menu appellé
     * @return boolean indiquant si tout a fonctionné
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the up arrow, closes the activity.
        finish();
        return true;
    }


    /**
     * Permet de lancer un thread pour récupèrer les lignes de transports et les ajouter à
     * listeLignes et les afficher
     */
    public void downloadDataLignes() {
        // ProgressDialog pour indiquer que la récupèration des lignes se fait et n'a pas échoué
        progressDialog = ProgressDialog.show(PrefsActivity.this, getString(R.string.message_download_title),
                getString(R.string.message_download_text), true, false);
        // The dialog is indeterminate and cannot be cancelled (true, false). It is kept in a field
        // and exposed through getProgressDialog.
        ThreadLigne threadLigne = new ThreadLigne(this);
        threadLigne.start();
    }

    /**
     * Permet de lancer un thread pour récupèrer les stations d'une ligne et les ajouter à
     * listeStations et les afficher
     */
    public void downloadDataStations() {
        if(listeLignes.size() > 0 && spinnerLignes.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
            // ProgressDialog pour indiquer que la récupèration des stations se fait et n'a pas échoué
            progressDialog = ProgressDialog.show(PrefsActivity.this, getString(R.string.message_download_title),
                    getString(R.string.message_download_text), true, false);
            // The selected spinner position picks the line, so it must be a valid index in
            // listeLignes.
            ThreadStation threadStation = new ThreadStation(this, listeLignes.get(spinnerLignes.getSelectedItemPosition()));
            threadStation.start();
        }
    }

    /**
     * Permet d'initialiser la liste listeLignes avec la liste
     * @param listeLignes liste des lignes
     */
    public void setListeLignes(ArrayList<Ligne> listeLignes){
        // The reference is stored as is, not copied. dessineSpinner must be called for it to
        // appear.
        this.listeLignes = listeLignes;
    }

    /**
     * Permet de setter la liste listeStations avec la liste
     * @param listeStations liste passée en paramètre
     */
    public void setListeStations(ArrayList<Station> listeStations){
        // The reference is stored as is. dessineListView must be called to show it.
        this.listeStations = listeStations;
    }

    /**
     * Retourne la fenêtre de progression pour attente pendant le download
     * @return fenêtre de progression
     */
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Adapter interne qui affiche chaque station avec une checkbox personnalisée
     */
    private class MyCustomAdapter extends ArrayAdapter<Station> {
        /**
         * The list itself is a copy, but the Station objects are shared with listeStations.
         * Checking a box therefore also changes the entries that onSaveInstanceState stores.
         */
        private List<Station> stationList = new ArrayList<>();
        /**
         * Constructeur de MyCustomAdapter prenant en paramètre le contexte, une liste de stations
         * ainsi qu'un ressource id (permet de créer les layout)
         * @param context context sur lequel l'adapter se place
         * @param textViewResourceId resource id
         * @param stationList liste de stations
         */
        public MyCustomAdapter(Context context, int textViewResourceId, List<Station> stationList) {
            super(context, textViewResourceId, stationList);
            this.stationList.addAll(stationList);
        }

        private class ViewHolder {
            CheckBox selected;
        }

        /**
         * Permet de définir la view à retourner en fonction de la position sélectionnée
         * @param position position de la ligne
         * @param convertView view courante
         * @param parent view parent
         * @return view à dessiner
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // Row views are recycled. The click listener is attached only when a view is first
            // inflated, and it reads its Station from the checkbox tag. Since the tag is reset on
            // every bind, a recycled row acts on the station it currently shows.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.pref_station, null);
                holder = new ViewHolder();
                holder.selected = convertView.findViewById(R.id.checkBoxStation);
                convertView.setTag(holder);

                holder.selected.setOnClickListener( new View.OnClickListener() {
                    /**
                     * Capture les évenements de clic sur la checkBox
                     * @param view view en cours
                     */
                    public void onClick(View view) {
                        CheckBox cb = (CheckBox) view ;
                        Station station = (Station) cb.getTag();

                        // The choice is written at once: a checked station is inserted, an
                        // unchecked one deleted. MainActivity compares this stored selection when
                        // it gets the result.
                        station.setSelectionnee(cb.isChecked()); // Positionne la case selon qu'elle est cochée
                        StationLoaderI stationLoader = new StationLoader(view.getContext());

                        if(station.isSelectionnee()){
                            // On l'insère en base
                            stationLoader.insertStation(station);
                        } else{
                            // On la supprime de la base
                            stationLoader.deleteStation(station);
                        }
                    }
                });
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            Station station = stationList.get(position);
            holder.selected.setText(station.getLibelleLong());
            // setChecked does not fire the OnClickListener, so binding a row never writes to the
            // database.
            holder.selected.setChecked(station.isSelectionnee());
            holder.selected.setTag(station);

            return convertView;

        }
    }
}
