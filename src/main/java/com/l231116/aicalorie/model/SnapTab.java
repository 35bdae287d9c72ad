package com.l231116.aicalorie.model;

/**
 * One label of the snap mode wheel. A blank tab has a null name.
 */
public class SnapTab {

    public String mTabName;
    public boolean mSelected;
}
