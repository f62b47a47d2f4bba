/*
 * Checks a first launch with no user stored. The application object opens the store, and
 * MainActivity starts on today's date with an empty pie. Because no sign-in is saved, it asks for
 * Fitbit permission in a dialog. settle lets the start-up work run first, so the permission dialog
 * is showing before getLatestDialog reads it.
 */
package com.beldavo.nutritioninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;

import com.beldavo.nutrition.utility.SQLHelper;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTodayAndAsksForPermissionWithNoUserStored() throws Exception {
        NutritionInformationApplication application = (NutritionInformationApplication) RuntimeEnvironment.getApplication();
        assertEquals(null, SQLHelper.getInstance().poll()); // the application opened the store

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.settle(activity);

        assertSame(application, activity.getApplication());
        // The expected text is today's date formatted the same way the date button formats it.
        assertEquals(DateFormat.getDateInstance().format(new Date()),
                ((Button) activity.findViewById(R.id.datebutton)).getText().toString());
        assertEquals("No Data", ((PieChart) activity.findViewById(R.id.chart)).getCenterText());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fitbit Permission", shadowOf(dialog).getTitle());
    }
}
