package org.syviro.nextan;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.syviro.nextan.bean.Ligne;

/**
 * Création d'un adapter personnalisé pour le spinner des préférences indiquant le
 * réseau de la ligne ainsi que son n° et son libellé
 */
public class SpinnerAdapter extends BaseAdapter {
    Context context;
    List<Ligne> ligneList;
    /**
     * Built once from the context given to the constructor.
     */
    LayoutInflater inflater;

    /**
     * Constructeur de l'adapter
     * @param applicationContext contexte
     * @param ligneList liste des lignes
     */
    public SpinnerAdapter(Context applicationContext, List<Ligne> ligneList) {
        this.context = applicationContext;
        this.ligneList = ligneList;
        inflater = LayoutInflater.from(applicationContext);
    }

    /**
     * Permet de retourner le nombre de lignes à afficher
     * @return nombre de lignes
     */
    @Override
    public int getCount() {
        return ligneList.size();
    }


    /**
     * Permet de retourner l'objet à la position i
     * @param i indice dans ligneList
     * @return null
     */
    @Override
    public Object getItem(int i) {
        // Callers read lines by position from their own list, as PrefsActivity does with
        // listeLignes.
        return null;
    }

    /**
     * Retourne l'id de la ligne à la position i
     * @param i indice dans ligneList
     * @return 0
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Dessine la View à la position i sélectionnée
     * @param i indice dans ligneList
     * @param view view déjà générée ou pas
     * @param viewGroup parent de la view
     * @return view du SpinnerAdapter
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on every call, and the view passed in is not reused.
        view = inflater.inflate(R.layout.spinner_prefs, null);
        ImageView imageViewIcon = view.findViewById(R.id.imageViewIcon);
        TextView textViewNoLigne = view.findViewById(R.id.textViewNoLigne);
        TextView textViewTextLigne = view.findViewById(R.id.textViewTextLigne);

        // Choix de l'icône à afficher
        switch (ligneList.get(i).getType()) {
            case 0:
                imageViewIcon.setImageResource(R.drawable.tramway);
                break;
            case 1:
                imageViewIcon.setImageResource(R.drawable.busway);
                break;
            case 3:
                imageViewIcon.setImageResource(R.drawable.bus);
                break;
            case 4:
                imageViewIcon.setImageResource(R.drawable.navibus);
                break;
            default:
                imageViewIcon.setImageResource(R.drawable.bus);
        }
        textViewNoLigne.setText(ligneList.get(i).getLibelleCourt());
        // Colours are stored without '#'. Color.parseColor needs six or eight hex digits after it,
        // for example "FF0000" becomes "#FF0000". Any other form throws IllegalArgumentException.
        textViewNoLigne.setBackgroundColor(Color.parseColor("#" + ligneList.get(i).getCouleurBack()));
        textViewNoLigne.setTextColor(Color.parseColor("#" + ligneList.get(i).getCouleurText()));
        textViewTextLigne.setText(ligneList.get(i).getLibelleLong());

        return view;
    }
}
