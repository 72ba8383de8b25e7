/*
 * Builds by hand a version 3 database file with an old-style LIGNES table and one chosen station,
 * then reopens it through the loaders. It expects the upgrade to have reloaded the five built-in
 * lines while keeping the STATION row.
 */
package org.syviro.nextan.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.syviro.nextan.bean.Station;
import org.syviro.nextan.beanloader.LigneLoader;
import org.syviro.nextan.beanloader.StationLoader;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHandlerTest {

    @Test
    public void miseAJourRechargeLeReseauEtGardeLeChoix() {
        Context context = RuntimeEnvironment.getApplication();
        // Creates the databases folder first, because SQLite cannot open a file in a folder that
        // does not exist.
        context.getDatabasePath("database.db").getParentFile().mkdirs();
        SQLiteDatabase ancienne = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("database.db"), null);
        ancienne.execSQL("CREATE TABLE LIGNES (ID TEXT, LIBELLECOURT TEXT, LIBELLELONG TEXT)");
        ancienne.execSQL("INSERT INTO LIGNES VALUES ('3', '3', 'Ancienne ligne')");
        ancienne.execSQL("CREATE TABLE STATION (LIBELLECOURT TEXT, LIBELLELONG TEXT)");
        ancienne.execSQL("INSERT INTO STATION VALUES ('COMM', 'Commerce')");
        // Version 3 is lower than the one the loaders open with, so the next open runs onUpgrade,
        // not onCreate.
        ancienne.setVersion(3);
        ancienne.close();

        assertEquals(5, new LigneLoader(context).getLignes().size());
        List<Station> choisies = new StationLoader(context).getStationSelectionnees();
        assertEquals(1, choisies.size());
        assertEquals("Commerce", choisies.get(0).getLibelleLong());
    }
}
