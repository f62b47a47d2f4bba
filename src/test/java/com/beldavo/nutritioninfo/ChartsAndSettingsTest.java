/*
 * Drives MainActivity under Robolectric with two daily summaries stored before each test and no
 * account signed in. The tests check the pie and bar charts, the drawer dialogs that change chart
 * and fiber settings, the donate and contact actions, back handling, recreation, and the SQLHelper
 * store itself. Each test launches through SyncTest.launch on a chosen selected day. It then
 * reaches the UI through the static open and click helpers, which idle the main looper so that
 * dialogs and posted work are done before asserting. Settings are checked both in the default
 * SharedPreferences and in the chart data rebuilt after a dialog closes, and SyncTest reuses open
 * and click for its own dialogs.
 */
package com.beldavo.nutritioninfo;

import static com.beldavo.nutritioninfo.SyncTest.day;
import static com.beldavo.nutritioninfo.SyncTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.Button;
import android.widget.ListView;

import com.beldavo.nutrition.utility.Globals;
import com.beldavo.nutrition.utility.SQLHelper;
import com.beldavo.nutrition.utility.Summary;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Charts, settings dialogs, drawer, recreation and store, with no user signed in and two days stored. */
@RunWith(RobolectricTestRunner.class)
public class ChartsAndSettingsTest {

    /**
     * Default shared preferences of the Robolectric application, where the settings dialogs save
     * their choices; tests read it to check what was saved.
     */
    SharedPreferences preferences;

    @Before
    public void storeTwoDays() throws Exception {
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Selected-day row holding 800 calories, 125 carbs, 12 fat, 17 fiber and 39 protein, then
        // sodium and water, in the argument order the store test at the end of this class
        // confirms; later assertions trace these numbers.
        SQLHelper.getInstance().insertOrUpdate(new Summary(800, 125, 12, 17, 39, 740, 2000, day("2026-12-03")));
        // Row for the day before, with 10 fiber and zero water; with fiber subtraction on, its
        // carbs become 120 - 10 = 110.
        SQLHelper.getInstance().insertOrUpdate(new Summary(1070, 120, 35, 10, 47, 1000, 0, day("2026-12-02")));
    }

    /**
     * Launches with a plain MAIN intent, so no sign-in callback is handled; the yyyy-MM-dd string
     * becomes the saved selected date.
     */
    static MainActivity launchOn(String date) throws Exception {
        return launch(new Intent(Intent.ACTION_MAIN), date);
    }

    /** Picks a drawer item as a user does and returns the dialog it opened. */
    static AlertDialog open(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling runs the posted menu handling so the dialog is shown before getLatestDialog reads
        // it; the cast fails if the newest dialog is not an AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idles after the click so the button listener's follow-up work, such as saving preferences
     * and rebuilding charts, is done before the caller asserts.
     */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects each entry's y value in data-set order, so a result like [0, 125, 120] reads as one
     * value per x position.
     */
    static List<Float> values(DataSet<?> set) {
        List<Float> values = new ArrayList<>();
        for (Entry entry : set.getYVals()) {
            values.add(entry.getVal());
        }
        return values;
    }

    @Test
    public void pieShowsTheChosenNutrientsOfTheDayInTheirColours() throws Exception {
        // With the default selection, calories is shown as the centre text rather than a slice,
        // and the other four nutrients become slices in the order carbs, fat, fiber, protein.
        PieChart pie = launchOn("2026-12-03").findViewById(R.id.chart);

        assertTrue(pie.isDrawCenterTextEnabled());
        assertEquals("Calories :800.0", pie.getCenterText());
        assertEquals(Arrays.asList("carbs", "fat", "fiber", "protein"), pie.getData().getXVals());
        assertEquals(Arrays.asList(125f, 12f, 17f, 39f), values(pie.getData().getDataSet()));
        // Slice colours follow that order: index 0 is carbs and index 3 is protein.
        assertEquals(Color.parseColor(Globals.COLOR_CARBS), pie.getData().getDataSet().getColor(0));
        assertEquals(Color.parseColor(Globals.COLOR_PROTEIN), pie.getData().getDataSet().getColor(3));
    }

    @Test
    public void aDayWithNothingStoredHasNoDataAndZeroBarsInTheWindow() throws Exception {
        // Launched on the day after the newest stored row, so the selected day has no row.
        MainActivity activity = launchOn("2026-12-04");
        PieChart pie = activity.findViewById(R.id.chart);
        BarChart bars = activity.findViewById(R.id.history);

        assertEquals("No Data", pie.getCenterText());
        assertTrue(pie.getData().getDataSet().getYVals().isEmpty());
        // Bar labels run newest first over a three-day window: the empty selected day, then the
        // two stored days.
        assertEquals(Arrays.asList("Dec-04", "Dec-03", "Dec-02"), bars.getData().getXVals());
        List<IBarDataSet> sets = bars.getData().getDataSets();
        // Calories gets no bar set by default; only carbs, fat, fiber and protein do, in that
        // order.
        assertEquals(4, sets.size());
        assertEquals("carbs", sets.get(0).getLabel());
        // A day without a row gives a zero bar rather than a gap, and each entry keeps its window
        // position as its x index, as checked here for the third entry.
        assertEquals(Arrays.asList(0f, 125f, 120f), values((DataSet<?>) sets.get(0)));
        assertEquals(2, sets.get(0).getYVals().get(2).getXIndex());
        assertEquals(Color.parseColor(Globals.COLOR_FAT), sets.get(1).getColor(0));
    }

    @Test
    public void chartConfigurationSavesOnSetOnlyAndCaloriesBringsTheCentreTextBack() throws Exception {
        MainActivity activity = launchOn("2026-12-03");
        PieChart pie = activity.findViewById(R.id.chart);
        BarChart bars = activity.findViewById(R.id.history);

        // Seven choices with the first five checked by default; position 0 is calories and
        // position 6 is water.
        AlertDialog dialog = open(activity, R.id.chart_configuration);
        ListView items = dialog.getListView();
        assertEquals("Chart Configuration", shadowOf(dialog).getTitle());
        assertEquals(7, items.getCount());
        assertEquals("Water", items.getItemAtPosition(6));
        for (int i = 0; i < 7; i++) {
            assertEquals(i < 5, items.isItemChecked(i));
        }
        // Toggling calories and then pressing the negative button must leave preferences
        // untouched, so the calories key stays absent.
        items.performItemClick(null, 0, 0);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(preferences.contains(Globals.CHART_SELECTED_CALORIES_KEY));

        dialog = open(activity, R.id.chart_configuration);
        // Unchecks calories and checks water, then saves with the positive button.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 6, 6);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(preferences.getBoolean(Globals.CHART_SELECTED_CALORIES_KEY, true));
        assertTrue(preferences.getBoolean(Globals.CHART_SELECTED_WATER_KEY, false));
        // Without calories the centre text is switched off, water joins the pie as a fifth slice,
        // and the bar chart gains a fifth set at index 4.
        assertFalse(pie.isDrawCenterTextEnabled());
        assertEquals(Arrays.asList("carbs", "fat", "fiber", "protein", "water"), pie.getData().getXVals());
        assertEquals("water", bars.getData().getDataSets().get(4).getLabel());

        dialog = open(activity, R.id.chart_configuration);
        // Checking calories again brings back the centre text with the stored 800.
        dialog.getListView().performItemClick(null, 0, 0);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(pie.isDrawCenterTextEnabled());
        assertEquals("Calories :800.0", pie.getCenterText());
    }

    @Test
    public void subtractFiberSavesTheChoiceAndTakesFiberFromCarbs() throws Exception {
        MainActivity activity = launchOn("2026-12-03");
        PieChart pie = activity.findViewById(R.id.chart);
        BarChart bars = activity.findViewById(R.id.history);

        // The message reflects the saved state: not subtracting before the first save, and
        // subtracting after it.
        AlertDialog dialog = open(activity, R.id.sub_fiber_configuration);
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("You are currently not subtracting fiber."));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(preferences.getBoolean(Globals.SUB_FIBER_KEY, false));
        // Carbs on the selected day become 125 - 17 = 108.
        assertEquals(108f, pie.getData().getDataSet().getYVals().get(0).getVal(), 0);
        // Bars run selected day, day before, then a day with no row, giving 125 - 17 = 108, 120 -
        // 10 = 110, and 0.
        assertEquals(Arrays.asList(108f, 110f, 0f), values((DataSet<?>) bars.getData().getDataSets().get(0)));

        dialog = open(activity, R.id.sub_fiber_configuration);
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("You are currently subtracting fiber."));
        // The negative button saves false rather than just closing, and carbs return to the stored
        // 125.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(preferences.getBoolean(Globals.SUB_FIBER_KEY, true));
        assertEquals(125f, pie.getData().getDataSet().getYVals().get(0).getVal(), 0);
    }

    @Test
    public void donateOpensTheStorePageOrCloses() throws Exception {
        MainActivity activity = launchOn("2026-12-03");
        AlertDialog dialog = open(activity, R.id.donate);
        // The negative button only dismisses the dialog; no activity is started.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The positive button starts a VIEW intent on the app's store-page URI.
        click(open(activity, R.id.donate), DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.example.nutritioninfo", started.getDataString());
    }

    @Test
    public void contactOpensAMailChooser() throws Exception {
        MainActivity activity = launchOn("2026-12-03");
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.contact, 0);

        // No looper idling is needed, because the chooser is recorded as started as soon as the
        // menu action runs; it wraps a SEND intent carrying the recipient array and subject.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@nutrition.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Nutrition Information", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Runs the drawer's slide as frames would, which Robolectric does not draw. */
    static void slide(DrawerLayout drawer) {
        // Forty 20 ms steps give 800 ms of looper time, and each computeScroll lets the drawer
        // advance its settle animation, so the drawer finishes fully open or fully closed.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void backClosesAnOpenDrawerFirstThenLeaves() throws Exception {
        MainActivity activity = launchOn("2026-12-03");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // openDrawer only starts the animation, so slide must run before isDrawerOpen reports
        // true.
        drawer.openDrawer(GravityCompat.START);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The first back press closes the open drawer and keeps the activity; only the second
        // press, with the drawer closed, finishes it.
        activity.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSelectedDateSurvivesRecreation() throws Exception {
        // The date enters through the saved-state bundle; recreate destroys and rebuilds the
        // activity, so the date must come back through the activity's own saved state.
        Bundle saved = new Bundle();
        saved.putLong(Globals.SELECTED_DATE, day("2026-12-03"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup(saved);
        controller.recreate();

        // The date button shows the restored day in the default-locale medium date format, and the
        // pie still shows its 800 calories.
        assertEquals(DateFormat.getDateInstance().format(day("2026-12-03")),
                ((Button) controller.get().findViewById(R.id.datebutton)).getText().toString());
        assertEquals("Calories :800.0", ((PieChart) controller.get().findViewById(R.id.chart)).getCenterText());
    }

    @Test
    public void storeKeepsOneRowPerDateAndPollReadsTheEarliest() {
        SQLHelper store = SQLHelper.getInstance();
        // No row exists for timestamp 1000 before the first insert, so getId returns null.
        assertNull(store.getId(1000));
        store.insertOrUpdate(new Summary(1, 2, 3, 4, 5, 6, 7, 1000));
        Long id = store.getId(1000);
        // Inserting the same date again updates the existing row in place, keeping its id, and
        // getSummary returns the new values.
        store.insertOrUpdate(new Summary(10, 20, 30, 40, 50, 60, 70, 1000));

        assertEquals(id, store.getId(1000));
        Summary summary = store.getSummary(1000);
        assertEquals(Arrays.asList(10d, 20d, 30d, 40d, 50d, 60d, 70d), Arrays.asList(summary.getCalories(),
                summary.getCarbs(), summary.getFat(), summary.getFiber(), summary.getProtein(), summary.getSodium(), summary.getWater()));
        // Timestamp 1000 is earlier than both days stored in storeTwoDays, so poll returns it;
        // reading it twice gives the same row, so poll does not remove it.
        assertEquals(1000, store.poll().getDate());
        assertEquals(1000, store.poll().getDate());
        // Closing and reopening the singleton keeps the data, and a date with no row gives a null
        // summary.
        store.close();
        store.open();
        assertEquals(10, store.getSummary(1000).getCalories(), 0);
        assertNull(store.getSummary(2000));
    }
}
