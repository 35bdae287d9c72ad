package com.l231116.aicalorie.model;

/**
 * A V3 "total" chunk. type is kept so the rewritten JSON is still recognised as total.
 */
public class PV3FoodTotal {

    public String type;
    public String total_weight;
    public String total_calories;
}
