/*
 * Drives MainActivity against a local FoodLogServer that serves a temporary copy of a sample food
 * log. The tests check how the sign-in callback is stored, how a sync makes one request per day of
 * the window and writes rows to SQLHelper, and how the date, history and permission dialogs
 * behave. Before each test the API URL preference points at the server; tests then sign in by
 * writing the user id and token and launch through launch, which ChartsAndSettingsTest also uses
 * along with day. Results are read from the server's recorded request paths, the stored summaries
 * and the charts. Edits to the copied log between syncs show that a later sync updates the
 * existing rows.
 */
package com.beldavo.nutritioninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.NumberPicker;

import com.beldavo.nutrition.utility.Globals;
import com.beldavo.nutrition.utility.SQLHelper;
import com.beldavo.nutrition.utility.Summary;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;

import fitbit.standin.FoodLogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/** Sign-in, sync and the date settings against the Fitbit stand-in serving a copy of the sample food log. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Callback URI as the app receives it after authorization, with the token fields in the
     * fragment; the callback test expects expires_in multiplied by 1000 as the stored length.
     */
    static final String CALLBACK = "nutritioninfo://callback#access_token=sample-token&user_id=SAMPLE1"
            + "&scope=nutrition&token_type=Bearer&expires_in=2592000";

    Path foodLog;
    FoodLogServer server;
    SharedPreferences preferences;

    @Before
    public void startStandIn() throws Exception {
        // Each test gets its own copy of the sample log, so tests that edit it leave the sample
        // file unchanged; the server reads from the copy.
        foodLog = Files.createTempFile("foodlog", ".json");
        Files.copy(Paths.get("stubs/fitbit/foodlog-sample.json"), foodLog, StandardCopyOption.REPLACE_EXISTING);
        server = new FoodLogServer(foodLog);
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the activity launched next already sees the server's
        // URL.
        preferences.edit().putString(Globals.API_URL_KEY, server.url()).commit();
    }

    @After
    public void stopStandIn() throws Exception {
        server.stop();
        Files.delete(foodLog);
    }

    /**
     * Midnight of the given date in the default time zone at the moment of the call, in epoch
     * milliseconds; the daylight-saving test sets the zone before launch calls this.
     */
    static long day(String date) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
    }

    /**
     * Writes the same user id the callback carries, together with the given token, so sync runs as
     * a signed-in user; the rejection test passes a different token.
     */
    void signIn(String token) {
        preferences.edit().putString(Globals.USER_ID_KEY, "SAMPLE1").putString(Globals.ACCESS_TOKEN_KEY, token).commit();
    }

    /**
     * Sorted copy of the recorded request paths, so assertions do not depend on the order in which
     * requests reached the server.
     */
    List<String> sortedRequests() {
        List<String> requests = new ArrayList<>(server.requests());
        Collections.sort(requests);
        return requests;
    }

    /** Starts MainActivity on the given selected date and lets its first sync finish. */
    static MainActivity launch(Intent intent, String date) throws Exception {
        // The date goes in under the same key the activity saves, so the activity starts as if it
        // were being restored to that day.
        Bundle saved = new Bundle();
        saved.putLong(Globals.SELECTED_DATE, day(date));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup(saved).get();
        AppStart.settle(activity);
        return activity;
    }

    @Test
    public void callbackStoresBearerAuthorizationOnly() throws Exception {
        // The manifest must route a browsable VIEW of the callback URI to MainActivity.
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(CALLBACK)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(callback, 0).activityInfo.name);

        // The same callback with a MAC token type stores nothing.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(CALLBACK.replace("Bearer", "MAC"))), "2026-12-03");
        assertNull(preferences.getString(Globals.USER_ID_KEY, null));
        assertNull(preferences.getString(Globals.ACCESS_TOKEN_KEY, null));

        // Expiry is now plus 2592000 × 1000 = 2592000000 ms, so it must fall between the time
        // before launch and the time after it, each plus that length.
        long before = System.currentTimeMillis();
        launch(callback, "2026-12-03");
        assertEquals("SAMPLE1", preferences.getString(Globals.USER_ID_KEY, null));
        assertEquals("sample-token", preferences.getString(Globals.ACCESS_TOKEN_KEY, null));
        assertEquals(2592000000L, preferences.getLong(Globals.EXPIRE_LENGTH_KEY, 0));
        long expires = preferences.getLong(Globals.EXPIRE_TIME_KEY, 0);
        assertTrue(expires >= before + 2592000000L && expires <= System.currentTimeMillis() + 2592000000L);
    }

    @Test
    public void syncFetchesEachDayOfTheWindowAndUpdatesTheSameRows() throws Exception {
        signIn("sample-token");
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN), "2026-12-03");

        String path = "/1/user/SAMPLE1/foods/log/date/";
        // The default three-day window requests the selected day and the two days before it, one
        // path per day.
        assertEquals(Arrays.asList(path + "2026-12-01.json", path + "2026-12-02.json", path + "2026-12-03.json"), sortedRequests());
        Summary first = SQLHelper.getInstance().getSummary(day("2026-12-01"));
        assertEquals(750, first.getCalories(), 0);
        assertEquals(74, first.getCarbs(), 0);
        assertEquals(1500, first.getWater(), 0);
        assertEquals(1070, SQLHelper.getInstance().getSummary(day("2026-12-02")).getCalories(), 0);
        PieChart pie = activity.findViewById(R.id.chart);
        assertEquals("Calories :800.0", pie.getCenterText());

        Long row = SQLHelper.getInstance().getId(day("2026-12-03"));
        // Every 200-calorie value in the copy becomes 300, which the assertions below show lifts
        // the selected day from 800 to 900 on the next sync.
        Files.writeString(foodLog, Files.readString(foodLog).replace("\"calories\": 200", "\"calories\": 300"));
        activity.findViewById(R.id.fab).performClick();
        AppStart.settle(activity);
        // The fab resyncs the whole window, adding 3 requests for 6 in all, and the selected day
        // keeps its row id while its calories change.
        assertEquals(6, server.requests().size());
        assertEquals(row, SQLHelper.getInstance().getId(day("2026-12-03")));
        assertEquals(900, SQLHelper.getInstance().getSummary(day("2026-12-03")).getCalories(), 0);
        assertEquals("Calories :900.0", pie.getCenterText());
    }

    @Test
    public void aFailedRequestEndsTheSyncAndKeepsTheStoredDays() throws Exception {
        signIn("sample-token");
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN), "2026-12-03");

        // With the server down, the resync's requests fail; no snackbar is shown, and the stored
        // 800 and the chart stay as they were.
        server.stop();
        activity.findViewById(R.id.fab).performClick();
        AppStart.settle(activity);
        assertNull(activity.findViewById(android.support.design.R.id.snackbar_text));
        assertEquals(800, SQLHelper.getInstance().getSummary(day("2026-12-03")).getCalories(), 0);
        assertEquals("Calories :800.0", ((PieChart) activity.findViewById(R.id.chart)).getCenterText());
    }

    @Test
    public void aPickedDateIsShownAndSynced() throws Exception {
        signIn("sample-token");
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN), "2026-12-03");

        activity.findViewById(R.id.datebutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, dialog.getDatePicker().getDayOfMonth());
        assertEquals(Calendar.DECEMBER, dialog.getDatePicker().getMonth());
        // Picks a date in the previous month and confirms it with the positive button.
        dialog.updateDate(2026, Calendar.NOVEMBER, 30);
        ChartsAndSettingsTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        AppStart.settle(activity);

        assertEquals(DateFormat.getDateInstance().format(day("2026-11-30")),
                ((Button) activity.findViewById(R.id.datebutton)).getText().toString());
        // The window now ends on the picked date, so a request is made for the day two days before
        // it.
        assertTrue(server.requests().contains("/1/user/SAMPLE1/foods/log/date/2026-11-28.json"));
        // The picked day is stored as a row with zero calories, and the pie shows No Data for it.
        assertEquals(0, SQLHelper.getInstance().getSummary(day("2026-11-30")).getCalories(), 0);
        assertEquals("No Data", ((PieChart) activity.findViewById(R.id.chart)).getCenterText());
    }

    @Test
    public void historyConfigurationSavesTheWindowAndSyncsThatManyDays() throws Exception {
        signIn("sample-token");
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN), "2026-12-03");

        AlertDialog dialog = ChartsAndSettingsTest.open(activity, R.id.date_window_configuration);
        assertEquals("History Configuration", shadowOf(dialog).getTitle());
        // The dialog's content view is a NumberPicker that starts at the current window of 3 and
        // allows up to 7.
        NumberPicker picker = (NumberPicker) shadowOf(dialog).getView();
        assertEquals(3, picker.getValue());
        assertEquals(7, picker.getMaxValue());
        picker.setValue(5);
        ChartsAndSettingsTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        AppStart.settle(activity);

        // Saving stores 5 and syncs again over five days: 3 requests at launch plus 5 gives 8, and
        // the bar chart gets five labels.
        assertEquals(5, preferences.getInt(Globals.DATE_WINDOW_VALUE_KEY, 0));
        assertEquals(8, server.requests().size());
        assertTrue(server.requests().contains("/1/user/SAMPLE1/foods/log/date/2026-11-29.json"));
        assertEquals(5, ((BarChart) activity.findViewById(R.id.history)).getData().getXVals().size());
    }

    @Test
    public void theWindowStepsByCalendarDaysAcrossADaylightSavingChange() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // This zone has a daylight-saving change inside the tested window; the previous default is
        // restored in finally so later tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            signIn("sample-token");
            MainActivity activity = launch(new Intent(Intent.ACTION_MAIN), "2026-03-09");

            String path = "/1/user/SAMPLE1/foods/log/date/";
            // Requests and labels must name three consecutive calendar days even though one day in
            // the window is shorter than 24 hours.
            assertEquals(Arrays.asList(path + "2026-03-07.json", path + "2026-03-08.json", path + "2026-03-09.json"), sortedRequests());
            assertEquals(Arrays.asList("Mar-09", "Mar-08", "Mar-07"),
                    ((BarChart) activity.findViewById(R.id.history)).getData().getXVals());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rejectedTokenEndsInOnePermissionDialogThatOpensTheAuthorizePage() throws Exception {
        // Signs in with a token other than the callback's, which the test expects the server to
        // reject.
        signIn("stale");
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN), "2026-12-03");

        // The rejected sync stores no row, and exactly one dialog has been shown.
        assertNull(SQLHelper.getInstance().poll());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fitbit Permission", shadowOf(dialog).getTitle());
        // The positive button starts a VIEW intent on the OAuth authorize page with a token
        // response type.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().startsWith("https://www.fitbit.com/oauth2/authorize?response_type=token"));
    }
}
