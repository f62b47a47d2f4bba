/*
 * Initializes the shared SQLHelper instance once at process start, so later getInstance calls find
 * it ready.
 */
package com.beldavo.nutritioninfo;

import android.app.Application;

import com.beldavo.nutrition.utility.SQLHelper;

public class NutritionInformationApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SQLHelper.initInstance(getApplicationContext());
    }
}
