/*
 * Holds one day's seven nutrient totals as doubles plus the day's timestamp, all fixed in the
 * constructor and only read back through getters. A Summary is built either directly from numbers,
 * as the store and tests do, or from the summary object of a Fitbit food-log answer through
 * makeSummaryFromJson.
 */
package com.beldavo.nutrition.utility;

import com.google.gson.JsonObject;

/**
 * One day's nutrient totals, stored by SQLHelper as one row per date.
 */
public class Summary {

    private final double calories;
    private final double carbs;
    private final double fat;
    private final double fiber;
    private final double protein;
    private final double sodium;
    private final double water;
    /**
     * Epoch milliseconds of the day; the tests pass midnight of a local day parsed from
     * yyyy-MM-dd, and the store looks rows up by this exact value.
     */
    private final long date;

    public Summary(double calories, double carbs, double fat, double fiber, double protein, double sodium, double water, long date) {
        this.calories = calories;
        this.carbs = carbs;
        this.fat = fat;
        this.fiber = fiber;
        this.protein = protein;
        this.sodium = sodium;
        this.water = water;
        this.date = date;
    }

    /**
     * Reads the "summary" object of a Fitbit food-log answer, whose members carry the nutrient
     * names of Globals.
     */
    public static Summary makeSummaryFromJson(JsonObject summary, long date) {
        // Arguments keep the constructor's order, calories through water. A name that is absent
        // makes Gson's get return null, so getAsDouble throws instead of defaulting to zero.
        return new Summary(
                summary.get(Globals.CALORIES_NAME).getAsDouble(),
                summary.get(Globals.CARBS_NAME).getAsDouble(),
                summary.get(Globals.FAT_NAME).getAsDouble(),
                summary.get(Globals.FIBER_NAME).getAsDouble(),
                summary.get(Globals.PROTEIN_NAME).getAsDouble(),
                summary.get(Globals.SODIUM_NAME).getAsDouble(),
                summary.get(Globals.WATER_NAME).getAsDouble(),
                date);
    }

    public double getCalories() {
        return calories;
    }

    public double getCarbs() {
        return carbs;
    }

    public double getFat() {
        return fat;
    }

    public double getFiber() {
        return fiber;
    }

    public double getProtein() {
        return protein;
    }

    public double getSodium() {
        return sodium;
    }

    public double getWater() {
        return water;
    }

    public long getDate() {
        return date;
    }
}
