/*
 * Bundles a user's goal, activity, gender and age as integer codes, with height, weights, country
 * and phoneId kept as text.
 */
package com.l231116.aicalorie.model;

public class GuideReportModel {

    public int selected_goal_type;
    public int weekly_goal;
    public int activity_frequency;
    public int user_gender;
    public int user_age;
    public String user_height;
    public String current_weight;
    public String target_weight;
    public String country;
    public String phoneId;
}
