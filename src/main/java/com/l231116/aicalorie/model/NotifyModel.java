/*
 * Pairs a notification time with an integer type and orders instances latest first.
 */
package com.l231116.aicalorie.model;

public class NotifyModel implements Comparable<NotifyModel>{

     public long notifyTime;

     public int mType;

    @Override
    public String toString() {
        return "NotifyModel{" +
                "notifyTime=" + notifyTime +
                ", mType=" + mType +
                '}';
    }

    @Override
    public int compareTo( NotifyModel other ) {
        try {
            return Long.compare(other.notifyTime, this.notifyTime);
        } catch (Exception e) {
        }
        return 0;
    }
}
