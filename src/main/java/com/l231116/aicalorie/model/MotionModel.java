/*
 * Holds a parsed exercise result: a haveData flag, a Total giving the overall calories burned, and
 * a list of movement items. Each item gives its metrics, type and calories burned as text.
 */
package com.l231116.aicalorie.model;

import java.util.List;

public class MotionModel {

    public boolean haveData;
    public Total total;
    public List<Item> movement_items;

    public static class Total {

        public String total_calories;

        @Override
        public String toString() {
            return "Total{" +
                    "total_calories='" + total_calories + '\'' +
                    '}';
        }
    }

    public static class Item {

        public String Metrics;
        public String Movement_Type;
        public String Burned;

        /**
         * The label for Movement_Type is printed as MovementType, so the log text differs from the
         * field name.
         */
        @Override
        public String toString() {
            return "Item{" +
                    "Metrics='" + Metrics + '\'' +
                    ", MovementType='" + Movement_Type + '\'' +
                    ", Burned='" + Burned + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MotionModel{" +
                "haveData=" + haveData +
                ", total=" + total +
                ", movement_items=" + movement_items +
                '}';
    }
}
