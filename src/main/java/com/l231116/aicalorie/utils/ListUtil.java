package com.l231116.aicalorie.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {

    private ListUtil() {
    }

    /**
     * A new list with the same strings, so later changes to either list don't reach the other. A
     * null list gives an empty one.
     */
    public static List<String> deepCopy(List<String> list) {
        List<String> copy = new ArrayList<>();
        if (list != null) {
            copy.addAll(list);
        }
        return copy;
    }

    /**
     * 0 for null.
     */
    public static int getListSize(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
