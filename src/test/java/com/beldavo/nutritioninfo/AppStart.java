package com.beldavo.nutritioninfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.beldavo.nutrition.utility.Globals;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import fitbit.standin.FoodLogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;

/**
 * The host's part, run by the README's start command: launches MainActivity as the launcher does,
 * lets the work that onCreate started finish, prints what the screen shows and saves a picture of
 * it. System properties: date (yyyy-MM-dd, the saved selected date), callback (the URI the browser
 * returns after sign-in), foodlog (a food-log data file that the Fitbit stand-in serves; its address
 * is stored as API_URL), png (where the picture goes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String foodLog = System.getProperty("foodlog");
        if (foodLog != null && !foodLog.isEmpty()) {
            FoodLogServer server = new FoodLogServer(Paths.get(foodLog));
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(Globals.API_URL_KEY, server.url()).commit();
            System.out.println("Fitbit stand-in: " + server.url());
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String callback = System.getProperty("callback");
        if (callback != null && !callback.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(callback));
        }
        Bundle saved = null;
        String date = System.getProperty("date");
        if (date != null && !date.isEmpty()) {
            saved = new Bundle();
            saved.putLong("selected_date", new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime());
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        MainActivity activity = (saved == null ? controller.setup() : controller.setup(saved)).get();
        settle(activity);

        System.out.println("Date: " + ((Button) activity.findViewById(R.id.datebutton)).getText());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle());
            }
        }
        System.out.println("Pie: " + ((PieChart) activity.findViewById(R.id.chart)).getCenterText());
        BarData bars = ((BarChart) activity.findViewById(R.id.history)).getData();
        System.out.println("Bars: " + bars.getXVals());
        for (IBarDataSet set : bars.getDataSets()) {
            StringBuilder values = new StringBuilder("  " + set.getLabel() + ":");
            for (BarEntry entry : set.getYVals()) {
                values.append(' ').append(entry.getVal());
            }
            System.out.println(values);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        String png = System.getProperty("png", "target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }

    /**
     * Runs the main looper until the sync's snackbar is gone, for 500 rounds at the most (at least
     * ten seconds of real time; Robolectric's clock only moves with idleFor).
     */
    static void settle(MainActivity activity) throws InterruptedException {
        int round = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while (activity.findViewById(android.support.design.R.id.snackbar_text) != null && ++round < 500);
    }
}
