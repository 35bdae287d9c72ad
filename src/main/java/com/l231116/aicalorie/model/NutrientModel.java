/*
 * Holds a parsed nutrition breakdown for one meal: its name, weight and calorie totals,
 * macronutrient totals and per-food items, with every amount kept as text, plus a haveFood flag.
 * The snake_case field names differ in case from the similar fields in DietAllJsonModel, so under
 * name-based mapping the two classes read different keys.
 */
package com.l231116.aicalorie.model;

import java.util.List;

public class NutrientModel {

    public String meal_name;
    public Total total;
    public TotalNutrient total_nutrients;
    public List<FoodItem> food_items;
    /**
     * haveFood is left out of toString, so logs don't show it.
     */
    public boolean haveFood;

    @Override
    public String toString() {
        return "NutrientModel{" +
                "meal_name='" + meal_name + '\'' +
                ", food_items=" + food_items +
                ", total=" + total +
                ", total_nutrients=" + total_nutrients +
                '}';
    }

    public static class Total {

        public String total_weight;
        public String total_calories;

        @Override
        public String toString() {
            return "Total{" +
                    "total_weight='" + total_weight + '\'' +
                    ", total_calories='" + total_calories + '\'' +
                    '}';
        }
    }

    public static class TotalNutrient {

        public String carbohydrates;
        public String protein;
        public String fat;
        public String dietary_fiber;

        @Override
        public String toString() {
            return "TotalNutrient{" +
                    "carbohydrates='" + carbohydrates + '\'' +
                    ", protein='" + protein + '\'' +
                    ", fat='" + fat + '\'' +
                    ", dietary_fiber='" + dietary_fiber + '\'' +
                    '}';
        }
    }

    /**
     * Each item's weight and calories are strings, so summing them requires parsing first.
     */
    public static class FoodItem {

        public String name;
        public String weight;
        public String calories;

        @Override
        public String toString() {
            return "FoodItem{" +
                    "name='" + name + '\'' +
                    ", weight='" + weight + '\'' +
                    ", calories='" + calories + '\'' +
                    '}';
        }
    }

}
