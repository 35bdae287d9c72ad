/*
 * Holds one workout choice: title, description, whole-number calories and a selected flag.
 */
package com.l231116.aicalorie.model;

public class WorkoutRoutineModel {

    public String mTitle;
    public String mDesc;
    public int mCalories;
    public boolean mSelected;
}
