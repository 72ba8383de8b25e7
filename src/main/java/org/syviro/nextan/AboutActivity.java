package org.syviro.nextan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity "À propos" : nom de l'application, ce qu'elle fait et d'où viennent les temps
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * Création de l'activity
     * @param savedInstanceState bundle sauvegardé
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
