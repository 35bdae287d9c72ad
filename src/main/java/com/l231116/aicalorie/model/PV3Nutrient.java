package com.l231116.aicalorie.model;

/**
 * A V3 "total_nutrients" chunk. type is kept so the rewritten JSON is still recognised.
 */
public class PV3Nutrient {

    public String type;
    public String carbohydrates;
    public String protein;
    public String fat;
    public String dietary_fiber;
}
