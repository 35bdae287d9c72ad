/*
 * Holds one parsed meal or recipe result: a food name entry, overall weight and calories,
 * macronutrient totals, an ingredient list and ordered recipe steps, with every amount kept as
 * text. The outer class and every nested class implement Serializable. Java serialization needs
 * each non-transient field value to be serializable, so a new field must also have a serializable
 * type or writing the object throws NotSerializableException. The fields carry no naming
 * annotations, so a name-based JSON mapper pairs each one with a key spelled exactly the same way,
 * capitals and underscores included.
 */
package com.l231116.aicalorie.model;

import java.io.Serializable;
import java.util.List;

public class DietAllJsonModel implements Serializable {

    public boolean haveData;
    public FoodName food_name;
    public Total total;
    public boolean overlay;
    public String meal_name;
    public TotalNutrients Total_Nutrients;
    public String type;
    /**
     * Calories is a String here and inside FoodName, so any arithmetic on it needs parsing first.
     */
    public String Calories;
    /**
     * ingredients and Recipe_Steps stay null unless filled in, and toString then prints null for
     * them.
     */
    public List<Ingredients> ingredients;

    public List<RecipeSteps> Recipe_Steps;

    @Override
    public String toString() {
        return "DietAllJsonModel{" +
                "haveData=" + haveData +
                ", Recipe_Steps=" + Recipe_Steps +
                ", food_name=" + food_name +
                ", total=" + total +
                ", overlay=" + overlay +
                ", meal_name='" + meal_name + '\'' +
                ", ingredients=" + ingredients +
                ", Total_Nutrients=" + Total_Nutrients +
                ", type='" + type + '\'' +
                ", Calories='" + Calories + '\'' +
                '}';
    }

    /**
     * FoodName.toString prints Weight, Calories and Name but not type, and Total and
     * TotalNutrients likewise leave their type out.
     */
    public static class FoodName implements Serializable {

        public String Weight;
        public String Calories;
        public String Name;
        public String type;

        @Override
        public String toString() {
            return "FoodName{" +
                    "Weight='" + Weight + '\'' +
                    ", Calories='" + Calories + '\'' +
                    ", Name='" + Name + '\'' +
                    '}';
        }
    }

    public static class Total implements Serializable {

        public String Total_weight;
        public String Total_calories;
        public String type;

        @Override
        public String toString() {
            return "Total{" +
                    "Total_weight='" + Total_weight + '\'' +
                    ", Total_calories='" + Total_calories + '\'' +
                    '}';
        }
    }

    public static class TotalNutrients implements Serializable {

        public String Carbohydrates;
        public String Fat;
        public String Dietary_Fiber;
        public String Protein;
        public String type;

        @Override
        public String toString() {
            return "TotalNutrients{" +
                    "Carbohydrates='" + Carbohydrates + '\'' +
                    ", Fat='" + Fat + '\'' +
                    ", Dietary_Fiber='" + Dietary_Fiber + '\'' +
                    ", Protein='" + Protein + '\'' +
                    '}';
        }
    }

    public static class Ingredients implements Serializable {

        public String Weight;
        public String Name;

        @Override
        public String toString() {
            return "Ingredients{" +
                    "Weight='" + Weight + '\'' +
                    ", Name='" + Name + '\'' +
                    '}';
        }
    }

    public static class RecipeSteps implements Serializable {

        public String action;
        public String description;

        @Override
        public String toString() {
            return "RecipeSteps{" +
                    "action='" + action + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }
}
