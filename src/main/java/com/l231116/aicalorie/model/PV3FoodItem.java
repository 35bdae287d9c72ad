package com.l231116.aicalorie.model;

/**
 * A V3 "food_items" chunk. type is kept so the rewritten JSON is still recognised as food_items.
 */
public class PV3FoodItem {

    public String type;
    public String name;
    public String weight;
    public String calories;
}
