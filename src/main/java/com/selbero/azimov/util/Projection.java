package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The columns of a query, found again by name: a column "event.serial _id" or "x as y" is found
 * under its alias as well as its expression.
 */
public class Projection {

    private final List<String> mColumns;

    public Projection(String... columns) {
        mColumns = new ArrayList<>(Arrays.asList(columns));
    }

    public void addColumn(String column) {
        mColumns.add(column);
    }

    /** The position of the column, -1 when it is not in the projection. */
    public int index(String name) {
        for (int i = 0; i < mColumns.size(); i++) {
            String column = mColumns.get(i).trim();
            if (column.equals(name) || column.endsWith(" " + name)
                    || column.startsWith(name + " ")) return i;
        }
        return -1;
    }

    /** The columns as the SELECT list. */
    public String columnsSql() {
        return TextUtils.join(", ", mColumns);
    }
}
