package com.l231116.aicalorie.model;

/**
 * One diary row. mId is the NutrientLite's baseObjId, mDining its meal slot (4 = exercise), mPic
 * its picture path (unused when mType is 1).
 */
public class NutrientItemModel {

    public int mDining;
    public String mName;
    public String mPic;
    public long mId;
    public String mWeight;
    public String mCalorie;
    public int mType;
}
