/*
 * Shows one day's nutrition summary as a pie chart and a history of several days as a bar chart.
 * Both charts read summaries from the local SQLHelper store and refresh them from a remote
 * food-log API. sync sets the selected day to midnight, builds the list of days in the configured
 * window and hands it to one Synchronize task. That task requests each day, stores the summaries
 * returned, counts every status code, and then either redraws the charts or, once a 401 arrives,
 * opens the authorization dialog. The selected day lives in calendarSetting, which is shared by
 * the charts, the date button, the saved instance state and the date picker through getData.
 */
package com.beldavo.nutritioninfo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.JsonObject;
import com.beldavo.nutrition.utility.Globals;
import com.beldavo.nutrition.utility.SQLHelper;
import com.beldavo.nutrition.utility.Summary;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnAttach so a dialog can read the selected day through getData; DatePickerFragment
 * uses it to preset its picker.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnAttach {
    /**
     * Produces the four-digit year, two-digit month and two-digit day string placed in each
     * request path.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Short month name and day of month, used only for the bar chart's x-axis labels.
     */
    private static SimpleDateFormat compressedDateFormat = new SimpleDateFormat("MMM-dd");
    private PieChart pieChart;
    private BarChart barChart;
    private SharedPreferences sharedPreferences;
    private Snackbar snackbar;
    /**
     * The selected day. updateCalendarState replaces this object rather than copying into it, and
     * sync sets it to midnight so its millis equal those that stored summaries were written under.
     */
    private Calendar calendarSetting = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content and toolbar
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // check bundle
        if (savedInstanceState != null) {
            // Restores the millis that onSaveInstanceState wrote; this runs before
            // formatDateButtonText so the button shows the restored day rather than today.
            long time = savedInstanceState.getLong("selected_date");
            calendarSetting.setTime(new Date(time));
        }
        formatDateButtonText();

        // add listener for refreshing
        FloatingActionButton fab = findViewById(R.id.fab);
        // Refreshes the current window; passing calendarSetting makes this the same as calling
        // sync().
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sync(calendarSetting);
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // check if the activity was started from an authorization callback
        Intent intent = getIntent();
        String callback = intent.getDataString();
        // Runs before sync so that the requests sync starts read the user id and token this call
        // may have just stored; on a normal launch the data string is null and nothing changes.
        parseFitBitAuthURI(callback);

        // configure the graphing lib
        configurePieChart();
        configureBarChart();

        // load the data for the date window
        sync();
        // Draws whatever is already stored at once, because sync only starts network work. Since
        // sync has already set calendarSetting to midnight, these lookups use the same millis the
        // summaries were stored with.
        updateCharts();
    }

    /**
     * Takes the caller's Calendar object itself. Because sync passes the object it has just set to
     * midnight, the selected day and the object passed in stay the same instance.
     */
    private void updateCalendarState(Calendar calendar) {
        calendarSetting = calendar;
        formatDateButtonText();
    }

    /**
     * Shows the selected day in the device locale's default date style.
     */
    private void formatDateButtonText() {
        ((Button) findViewById(R.id.datebutton)).setText(DateFormat.getDateInstance().format(calendarSetting.getTime()));
    }

    /**
     * Stores the day as epoch millis under the same key that getData uses and onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the selected date
        savedInstanceState.putLong("selected_date", calendarSetting.getTime().getTime());
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    private void configurePieChart() {

        // Configure the chart
        pieChart = findViewById(R.id.chart);
        // The hole (58) and transparent circle (61) are percentages of the radius, which leaves a
        // thin translucent ring around the center text. Touch is switched off at the end, so taps
        // and rotation drags have no effect even though they are enabled above.
        pieChart.getLegend().setEnabled(false);
        pieChart.setUsePercentValues(false);
        pieChart.setDescription("");

        pieChart.setExtraOffsets(5, 10, 5, 5);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setCenterTextSize(20);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColorTransparent(true);

        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);

        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);

        pieChart.setDrawCenterText(true);

        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);

        // Plays a 1400 ms ease-in-out animation along the y axis when the chart draws.
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        pieChart.setTouchEnabled(false);
    }

    private void configureBarChart() {
        barChart = findViewById(R.id.history);
        // Animates both axes over two seconds; touch stays on for the history chart, unlike the
        // pie chart.
        barChart.animateXY(2000, 2000);
        barChart.setDescription("");
        barChart.setTouchEnabled(true);
    }

    /**
     * Redraws both charts from the local store only and makes no network request. It is called at
     * startup and by Synchronize once every day in the window has reported back.
     */
    public void updateCharts() {
        updatePieChart();
        updateBarChart();
    }

    private void updatePieChart() {
        // Looks up the selected day by its millis. The result may be null, and both hasNoData and
        // populatePieChartData allow for that.
        Summary summary = SQLHelper.getInstance().getSummary(calendarSetting.getTime().getTime());

        // center text
        pieChart.setDrawCenterText(true);
        // A day counts as empty when calories, sodium and water are all zero, even if other fields
        // have values. Slices are still built from the summary below.
        if (this.hasNoData(summary)) {
            pieChart.setCenterText("No Data");
        } else {
            // This preference adds no slice; it only decides whether the calorie total appears in
            // the center, and it defaults to shown.
            if (sharedPreferences.getBoolean("CHART_SELECTED_CALORIES", true)) {
                pieChart.setCenterText("Calories :" + summary.getCalories());
            } else { // finally if no center text disable it
                pieChart.setDrawCenterText(false);
            }
        }
        // The two lists are filled in step: axis.get(i) names the nutrient whose entry sits at x
        // index i, and the colour loop below depends on that.
        List<Entry> entries = new ArrayList<>();
        List<String> axis = new ArrayList<>();

        this.populatePieChartData(summary, entries, axis);

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        int[] colors = new int[axis.size()];
        for (int i = 0; i < axis.size(); i++) {
            String key = axis.get(i);
            // A key that none of the cases below matches keeps the fat colour as a fallback.
            int color = Color.parseColor(Globals.COLOR_FAT);
            switch (key) {
                case "calories":
                    color = Color.parseColor(Globals.COLOR_CALORIES);
                    break;
                case "carbs":
                    color = Color.parseColor(Globals.COLOR_CARBS);
                    break;
                case "fat":
                    color = Color.parseColor(Globals.COLOR_FAT);
                    break;
                case "fiber":
                    color = Color.parseColor(Globals.COLOR_FIBER);
                    break;
                case "protein":
                    color = Color.parseColor(Globals.COLOR_PROTEIN);
                    break;
                case "sodium":
                    color = Color.parseColor(Globals.COLOR_SODIUM);
                    break;
                case "water":
                    color = Color.parseColor(Globals.COLOR_WATER);
                    break;
            }
            colors[i] = color;
        }
        dataSet.setColors(colors);
        // PieData pairs the label list with the data set, so each slice takes the label at its x
        // index.
        PieData data = new PieData(axis, dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);

        pieChart.invalidate();
    }


    /**
     * Builds one bar data set per enabled nutrient across the date window. Index 0 is the selected
     * day and index k is k days earlier, so a window of 7 labels the axis with the selected day
     * first and then the six days before it. A missing summary becomes a zero-height bar, so every
     * set has exactly one entry per day.
     */
    private void populateBarChartData(List<IBarDataSet> dataSets, List<String> axis) {
        List<Summary> summaries = new ArrayList<>();

        axis.add(compressedDateFormat.format(calendarSetting.getTime()));
        Summary summary = SQLHelper.getInstance().getSummary(calendarSetting.getTimeInMillis());
        summaries.add(summary);

        // A window of 1 or less gives only the selected day, because the loop below then never
        // runs.
        int window = sharedPreferences.getInt(Globals.DATE_WINDOW_VALUE_KEY, Globals.DATE_WINDOW_VALUE_DEFAULT);
        int i;
        for (i = 1; i < window; i++) {
            // A fresh Calendar for each day leaves calendarSetting unchanged. Subtracting across a
            // month boundary moves the month back too; for example, the 2nd minus 3 days lands
            // near the end of the previous month.
            Calendar previous = Calendar.getInstance();
            previous.setTimeInMillis(calendarSetting.getTimeInMillis());
            previous.add(Calendar.DAY_OF_MONTH, -i);
            axis.add(compressedDateFormat.format(previous.getTime()));
            summary = SQLHelper.getInstance().getSummary(previous.getTimeInMillis());
            summaries.add(summary);
        }

        // LinkedHashMap keeps first-insertion order, so the sets appear as carbs, fat, fiber,
        // protein, sodium, water, and putting an existing key again does not move it.
        Map<String, List<BarEntry>> entryMap = new LinkedHashMap<>();
        i = 0;
        for (Summary sum : summaries) {
            // The defaults match populatePieChartData: carbs, fat, fiber and protein are on, and
            // sodium and water are off. With SUB_FIBER on, 50 carbs and 12 fiber plot as 38.
            if (sharedPreferences.getBoolean("CHART_SELECTED_CARBS", true)) {
                String keyString = "carbs";
                float value = 0;
                if (sum != null) {
                    value = (float) sum.getCarbs();
                    if (sharedPreferences.getBoolean("SUB_FIBER", false)) {
                        value = (float) (sum.getCarbs() - sum.getFiber());
                    }
                }
                populateEntries(entryMap, i, keyString, value);
            }

            if (sharedPreferences.getBoolean("CHART_SELECTED_FAT", true)) {
                String keyString = "fat";
                float value = 0;
                if (sum != null) {
                    value = (float) sum.getFat();
                }
                populateEntries(entryMap, i, keyString, value);
            }

            if (sharedPreferences.getBoolean("CHART_SELECTED_FIBER", true)) {
                String keyString = "fiber";
                float value = 0;
                if (sum != null) {
                    value = (float) sum.getFiber();
                }
                populateEntries(entryMap, i, keyString, value);
            }

            if (sharedPreferences.getBoolean("CHART_SELECTED_PROTEIN", true)) {
                String keyString = "protein";
                float value = 0;
                if (sum != null) {
                    value = (float) sum.getProtein();
                }
                populateEntries(entryMap, i, keyString, value);
            }


            if (sharedPreferences.getBoolean("CHART_SELECTED_SODIUM", false)) {
                String keyString = "sodium";
                float value = 0;
                if (sum != null) {
                    value = (float) sum.getSodium();
                }
                populateEntries(entryMap, i, keyString, value);
            }

            if (sharedPreferences.getBoolean("CHART_SELECTED_WATER", false)) {
                String keyString = "water";
                float value = 0;
                if (sum != null) {
                    value = (float) sum.getWater();
                }
                populateEntries(entryMap, i, keyString, value);
            }
            // i is the x index. It must advance once per summary, in the same order the axis
            // labels were added above.
            i++;
        }

        // Each set is labelled by its nutrient key and uses the same colours as the pie slices.
        for (Map.Entry<String, List<BarEntry>> entry : entryMap.entrySet()) {
            String key = entry.getKey();
            BarDataSet dataSet = new BarDataSet(entry.getValue(), key);
            switch (key) {
                case "calories":
                    dataSet.setColor(Color.parseColor(Globals.COLOR_CALORIES));
                    break;
                case "carbs":
                    dataSet.setColor(Color.parseColor(Globals.COLOR_CARBS));
                    break;
                case "fat":
                    dataSet.setColor(Color.parseColor(Globals.COLOR_FAT));
                    break;
                case "fiber":
                    dataSet.setColor(Color.parseColor(Globals.COLOR_FIBER));
                    break;
                case "protein":
                    dataSet.setColor(Color.parseColor(Globals.COLOR_PROTEIN));
                    break;
                case "sodium":
                    dataSet.setColor(Color.parseColor(Globals.COLOR_SODIUM));
                    break;
                case "water":
                    dataSet.setColor(Color.parseColor(Globals.COLOR_WATER));
                    break;
            }
            dataSets.add(dataSet);
        }
    }

    /**
     * Appends one bar at x index i to the list for keyString, creating the list on first use. Only
     * that first put is needed; later puts store the same list again.
     */
    private void populateEntries(Map<String, List<BarEntry>> entryMap, int i, String keyString, float value) {
        List<BarEntry> subEntries = entryMap.get(keyString);
        if (subEntries == null) {
            subEntries = new ArrayList<>();
        }
        subEntries.add(new BarEntry(value, i));
        entryMap.put(keyString, subEntries);
    }

    /**
     * populateBarChartData fills both lists, and BarData maps each entry's x index to the label at
     * that position in axis.
     */
    private void updateBarChart() {
        List<IBarDataSet> dataSets = new ArrayList<>();
        List<String> axis = new ArrayList<>();

        this.populateBarChartData(dataSets, axis);
        BarData barData = new BarData(axis, dataSets);
        barChart.setData(barData);

        barChart.invalidate();
    }

    /**
     * Package-private. It returns true for a null summary or for one whose calories, sodium and
     * water are all exactly zero.
     */
    boolean hasNoData(Summary summary) {
        return summary == null || (summary.getCalories() == 0 && summary.getSodium() == 0 && summary.getWater() == 0);
    }

    /**
     * Leaves entries and axis empty when summary is null, so the chart gets an empty data set.
     * Otherwise it adds one slice per enabled nutrient in a fixed order.
     */
    private void populatePieChartData(Summary summary, List<Entry> entries, List<String> axis) {
        if (summary != null) {
            // macros etc
            Map<String, Double> labelToValue = new LinkedHashMap<>();

            if (sharedPreferences.getBoolean("CHART_SELECTED_CARBS", true)) {
                double carbs = summary.getCarbs();

                if (sharedPreferences.getBoolean("SUB_FIBER", false)) {
                    carbs = summary.getCarbs() - summary.getFiber();
                }
                labelToValue.put("carbs", carbs);
            }

            if (sharedPreferences.getBoolean("CHART_SELECTED_FAT", true)) {
                labelToValue.put("fat", summary.getFat());
            }

            if (sharedPreferences.getBoolean("CHART_SELECTED_FIBER", true)) {
                labelToValue.put("fiber", summary.getFiber());
            }

            if (sharedPreferences.getBoolean("CHART_SELECTED_PROTEIN", true)) {
                labelToValue.put("protein", summary.getProtein());
            }

            if (sharedPreferences.getBoolean("CHART_SELECTED_SODIUM", false)) {
                labelToValue.put("sodium", summary.getSodium());
            }

            if (sharedPreferences.getBoolean("CHART_SELECTED_WATER", false)) {
                labelToValue.put("water", summary.getWater());
            }

            // keySet and values iterate in the same insertion order, which keeps each label
            // aligned with the entry at the same x index.
            axis.addAll(labelToValue.keySet());

            int i = 0;
            for (Double value : labelToValue.values()) {
                entries.add(new Entry(value.floatValue(), i));
                i++;
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true shows the inflated menu.
        return true;
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each settings entry opens its own dialog fragment, and the tag names it in the fragment
        // manager. The drawer closes whichever item was chosen, and true marks the item as
        // handled.
        DialogFragment newFragment = null;
        if (id == R.id.date_window_configuration) {
            newFragment = SettingDialog.DateWindowFragment.newInstance();
            newFragment.show(getFragmentManager(), "Date Window");
        } else if (id == R.id.chart_configuration) {
            newFragment = SettingDialog.ChartFragment.newInstance();
            newFragment.show(getFragmentManager(), "Chart");
        } else if (id == R.id.sub_fiber_configuration) {
            newFragment = SettingDialog.FiberFragment.newInstance();
            newFragment.show(getFragmentManager(), "Subtract Fiber");
        } else if (id == R.id.donate) {
            newFragment = SettingDialog.DonateFragment.newInstance();
            newFragment.show(getFragmentManager(), "Donate");
        } else if (id == R.id.contact) {
            // ACTION_SEND through a chooser lets the user pick the sending app; the recipient and
            // subject are filled in and the body is left empty.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@nutrition.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Nutrition Information");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(intent, ""));
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Called by Synchronize after a 401 or a missing user id, so the user can authorize again.
     */
    private void loadAuthorizationPage() {
        DialogFragment newFragment = SettingDialog.AuthenticationFragment.newInstance();
        newFragment.show(getFragmentManager(), "Authentication Fragment");
    }

    /**
     * Reads key=value pairs from the URI fragment, joined by '&'. A pair without '=' is skipped,
     * and a=b=c keeps only b. Nothing is stored unless token_type is exactly Bearer.
     */
    private void parseFitBitAuthURI(String url) {
        if (url != null && !url.isEmpty()) {
            Map<String, String> fragmentMapping = new HashMap<>();
            Uri uri = Uri.parse(url);
            String fragment = uri.getFragment();
            // With no fragment there are no pairs, so tokenType is null and the error below is
            // logged.
            String[] fragmentSplits = fragment == null ? new String[0] : fragment.split("&");
            for (String fragmentSplit : fragmentSplits) {
                String[] valueSplit = fragmentSplit.split("=");
                if (valueSplit.length > 1) {
                    fragmentMapping.put(valueSplit[0], valueSplit[1]);
                }
            }
            String tokenType = fragmentMapping.get("token_type");
            if (tokenType != null && tokenType.equals("Bearer")) {
                // user id
                String userId = fragmentMapping.get("user_id");
                sharedPreferences.edit().putString("USER_ID", userId).apply();

                // access expire time
                String expireInSeconds = fragmentMapping.get("expires_in");
                // expires_in is in seconds; 3600 becomes a stored length of 3,600,000 ms.
                long expireInMillis = Long.parseLong(expireInSeconds) * 1000;
                sharedPreferences.edit().putLong("AUTHORIZATION_EXPIRE_LENGTH", expireInMillis).apply();
                // The absolute expiry is the current time plus that length, computed when the
                // callback is parsed.
                sharedPreferences.edit().putLong("AUTHORIZATION_EXPIRE_TIME", (System.currentTimeMillis() + expireInMillis)).apply();

                // access token
                String accessToken = fragmentMapping.get("access_token");
                sharedPreferences.edit().putString("ACCESS_TOKEN", accessToken).apply();
            } else {
                Log.e("nutitioninfo", "Token type was not Bearer");
            }
        }
    }

    /**
     * Gives dialogs the selected day under the same key that onSaveInstanceState uses.
     */
    @Override
    public Bundle getData() {
        Bundle bundle = new Bundle();
        bundle.putLong("selected_date", calendarSetting.getTime().getTime());
        return bundle;
    }

    /**
     * Passes calendarSetting itself, so sync sets the stored selection to midnight in place.
     */
    public void sync() {
        sync(calendarSetting);
    }

    /**
     * Sets the selected day, shows a progress snackbar and starts one Synchronize task for the
     * whole window. A window of 7 queues the selected day and the six days before it, and the
     * snackbar starts at Synchronizing 1 of 7.
     */
    public void sync(Calendar calendar) {
        // the charts and the store look days up by their midnight; the task gets a copy, as it runs
        // on another thread
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // set calendar state
        updateCalendarState(calendar);

        // auto add all the required dates to look up
        List<Calendar> calendars = new ArrayList<>();
        calendars.add((Calendar) calendar.clone());

        // Uses the same window preference as the bar chart, so the days fetched are the days that
        // chart draws.
        for (int i = 1; i < sharedPreferences.getInt(Globals.DATE_WINDOW_VALUE_KEY, Globals.DATE_WINDOW_VALUE_DEFAULT); i++) {
            Calendar previous = Calendar.getInstance();
            previous.setTimeInMillis(calendar.getTimeInMillis());
            previous.add(Calendar.DAY_OF_MONTH, -i);
            calendars.add(previous);
        }

        // show progress
        snackbar = Snackbar.make(findViewById(R.id.fab), "Synchronizing 1 of " + calendars.size(), Snackbar.LENGTH_INDEFINITE)
                .setAction("Action", null);
        // The snackbar stays up until Synchronize dismisses it after the last code or the first
        // 401.
        snackbar.show();

        // spawn an async task of dates to query
        new Synchronize().execute(calendars.toArray(new Calendar[calendars.size()]));
    }


    /**
     * Runs the fetch for a list of days. totalSize is set before any request starts, completed
     * counts the codes reported so far, and authorizationRequired stays set after the first 401 so
     * that later progress is ignored.
     */
    private class Synchronize extends AsyncTask<Calendar, Integer, Void> {
        private boolean authorizationRequired;
        private int completed;
        private int totalSize;

        /**
         * synchronize only launches a request and returns, so this loop issues every request
         * without waiting. Completion is detected in onProgressUpdate rather than when this method
         * returns. The isCancelled check stops new requests once a 401 has cancelled the task.
         */
        @Override
        protected Void doInBackground(Calendar... dates) {
            totalSize = dates.length;
            for (int i = 0; i < totalSize; i++) {
                synchronize(dates[i]);
                if (isCancelled()) {
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... codes) {
            // codes published before the cancel took effect still arrive: the dialog shows once
            if (authorizationRequired) {
                return;
            }
            // a code was processed
            for (Integer code : codes) {
                // A 401 from the server and the 401 sent for a missing user id both lead to the
                // authorization path. cancel(false) stops further requests without interrupting
                // the worker thread.
                if (code == 401) {
                    authorizationRequired = true;
                    cancel(false);
                }
            }

            // update counter
            completed = completed + codes.length;

            // if we still process data display updates
            // if we failed a authorization abort and do not show an update
            if (completed < totalSize && !authorizationRequired) {
                // Every code counts toward completion, including 0 for a failed request and
                // non-200 statuses whose data is not stored. With 7 days, the seventh code reaches
                // the else branch and redraws the charts even if some days failed.
                snackbar.setText("Synchronizing " + completed + " of " + totalSize).show();
            } else { // else we completed data
                snackbar.setText("Synchronizing " + completed + " of " + totalSize).show();
                snackbar.dismiss();
                if (authorizationRequired) { // if we aborted by failed authorization take the user to the login page
                    loadAuthorizationPage();
                } else { // else we completed
                    updateCharts();
                }
            }
        }

        /**
         * Publishes 401 at once when no user id is stored. Otherwise it builds the URL from the
         * configured base address, user id and date, and sends the stored token as a Bearer
         * header. Either way exactly one code is published per day, which the count in
         * onProgressUpdate needs.
         */
        private void synchronize(final Calendar calendar) {
            String userId = sharedPreferences.getString("USER_ID", null);
            // handle missing user id
            if (userId == null) {
                publishProgress(401);
            } else {
                // millis is captured before the request, so the stored summary is keyed by this
                // day's midnight even though the callback runs later.
                final long millis = calendar.getTimeInMillis();

                String dateString = dateFormat.format(calendar.getTime());
                String fitbitUrl = sharedPreferences.getString(Globals.API_URL_KEY, Globals.API_URL_DEFAULT) + "/1/user/" + userId + "/foods/log/date/" + dateString + ".json";

                String accessToken = sharedPreferences.getString("ACCESS_TOKEN", null);

                Ion.with(getApplicationContext())
                        .load(fitbitUrl)
                        .addHeader("Authorization", "Bearer " + accessToken)
                        .asJsonObject()
                        .withResponse()
                        .setCallback(new FutureCallback<Response<JsonObject>>() {
                            @Override
                            public void onCompleted(Exception e, Response<JsonObject> result) {
                                int code = result == null ? 0 : result.getHeaders().code(); // no response: the request failed
                                // Only a 200 with no exception is stored. The response's summary
                                // object becomes a Summary keyed by millis and is inserted, or
                                // updates that day's existing row.
                                if (e == null && code == 200) {
                                    JsonObject jsonSummary = result.getResult().get("summary").getAsJsonObject();
                                    Summary summary = Summary.makeSummaryFromJson(jsonSummary, millis);
                                    SQLHelper.getInstance().insertOrUpdate(summary);
                                }
                                publishProgress(code);
                            }
                        });
            }
        }
    }

    /**
     * Fragment to open date picker
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * Defaults to today and is replaced by the host's selected day when one is available.
         */
        private Calendar current;

        /**
         * Presets the picker from the host's getData when the host implements OnAttach; otherwise
         * the picker opens on today.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the selected date as the default date in the picker, else the current date
            current = Calendar.getInstance();
            Activity activity = getActivity();
            if (activity instanceof OnAttach) {
                OnAttach attachment = (OnAttach) activity;
                Bundle bundle = attachment.getData();
                long time = bundle.getLong("selected_date");
                current.setTime(new Date(time));
            }
            int year = current.get(Calendar.YEAR);
            int month = current.get(Calendar.MONTH);
            int day = current.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar instance = Calendar.getInstance();
            instance.set(year, month, day);
            ((MainActivity) getActivity()).sync(instance);
        }
    }

    /**
     * Has the public single-View signature that a click handler named in a layout requires; it
     * opens the picker preset to the selected day.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }
}
