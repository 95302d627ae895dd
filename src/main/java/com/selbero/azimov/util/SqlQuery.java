/*
 * Collects SQL text and its positional "?" argument values side by side, so a caller can hand
 * getSql and getSqlArgs straight to a raw query. Text and arguments grow separately through
 * sqlAppend and sqlArgsAppend, so the caller must append arguments in the same order as the
 * placeholders they fill. The nested Builder takes the parts of a SELECT in any order. Its build
 * method then puts them in fixed clause order and returns a new SqlQuery that carries the WHERE
 * arguments.
 */
package com.selbero.azimov.util;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A SQL statement with its "?" arguments, built by appending text and arguments in order, or
 * with {@link Builder} for a SELECT.
 */
public class SqlQuery {

    private final StringBuilder mSql = new StringBuilder();
    /**
     * Kept apart from mSql, and nothing checks that their count matches the placeholders in the
     * text.
     */
    private final List<String> mArgs = new ArrayList<>();

    public SqlQuery() {
    }

    public SqlQuery(String sql) {
        mSql.append(sql);
    }

    public SqlQuery(String sql, String[] args) {
        mSql.append(sql);
        // A null args array leaves the list empty, so getSqlArgs later returns null.
        if (args != null) mArgs.addAll(Arrays.asList(args));
    }

    /** Appends a piece of SQL, with a space before it when neither side has one at the join. */
    public SqlQuery sqlAppend(String sql) {
        // Example: "SELECT *" followed by "FROM t" gets a space and gives "SELECT * FROM t".
        // "SELECT * " followed by "FROM t" gets none. An empty piece or an empty buffer adds no
        // space, and a null sql throws on isEmpty.
        if (mSql.length() > 0 && !sql.isEmpty() && !Character.isWhitespace(mSql.charAt(mSql.length() - 1))
                && !Character.isWhitespace(sql.charAt(0))) mSql.append(' ');
        mSql.append(sql);
        return this;
    }

    public SqlQuery sqlArgsAppend(String... args) {
        // A null varargs array is ignored, but null elements inside a non-null array are kept.
        if (args != null) mArgs.addAll(Arrays.asList(args));
        return this;
    }

    public String getSql() {
        return mSql.toString();
    }

    /** The arguments, or null when there are none (as SQLiteDatabase.rawQuery takes them). */
    public String[] getSqlArgs() {
        return mArgs.isEmpty() ? null : mArgs.toArray(new String[0]);
    }

    @NonNull
    @Override
    public String toString() {
        return mSql.toString();
    }

    /**
     * Builds SELECT [DISTINCT] projection FROM tables [JOIN ...] [WHERE ...] [GROUP BY ...]
     * [ORDER BY ...] [LIMIT ...].
     */
    public static class Builder {
        private final List<String> mTables = new ArrayList<>();
        /**
         * Each join call adds its clause with its own leading space, so several calls stack up
         * after the FROM list in call order.
         */
        private final StringBuilder mJoins = new StringBuilder();
        /**
         * WHERE pieces are joined exactly as given, so callers supply their own spaces and AND/OR
         * between pieces.
         */
        private final StringBuilder mWhere = new StringBuilder();
        /**
         * Holds the arguments of every appendWhere call, in call order, and build passes them all
         * along.
         */
        private final List<String> mArgs = new ArrayList<>();
        private String[] mProjection;
        private boolean mDistinct;
        private String mGroupBy;
        private String mOrderBy;
        private String mLimit;

        public Builder setTables(String... tables) {
            mTables.clear();
            // Replaces the earlier tables rather than adding to them. Several tables are joined
            // with commas in FROM.
            mTables.addAll(Arrays.asList(tables));
            return this;
        }

        public Builder setProjection(String[] projection) {
            mProjection = projection;
            return this;
        }

        public Builder setDistinct(boolean distinct) {
            mDistinct = distinct;
            return this;
        }

        public Builder distinct() {
            return setDistinct(true);
        }

        public Builder join(String table, String on) {
            mJoins.append(" JOIN ").append(table).append(" ON ").append(on);
            return this;
        }

        public Builder leftJoin(String table, String on) {
            mJoins.append(" LEFT JOIN ").append(table).append(" ON ").append(on);
            return this;
        }

        /** Appends text to the WHERE clause, with the values of its "?" placeholders. */
        public Builder appendWhere(String where, Object... args) {
            mWhere.append(where);
            if (args != null) {
                // String.valueOf turns each value into text: the number 5 becomes "5", and a null
                // argument becomes the string "null" rather than SQL NULL.
                for (Object arg : args) mArgs.add(String.valueOf(arg));
            }
            return this;
        }

        public Builder groupBy(String groupBy) {
            mGroupBy = groupBy;
            return this;
        }

        public Builder orderBy(String orderBy) {
            mOrderBy = orderBy;
            return this;
        }

        public Builder limit(int limit) {
            // Stored as text, so -1 is emitted as "LIMIT -1".
            mLimit = String.valueOf(limit);
            return this;
        }

        public SqlQuery build() {
            StringBuilder sql = new StringBuilder("SELECT ");
            if (mDistinct) sql.append("DISTINCT ");
            // A null or empty projection selects every column.
            if (mProjection == null || mProjection.length == 0) {
                sql.append("*");
            } else {
                sql.append(String.join(", ", mProjection));
            }
            sql.append(" FROM ").append(String.join(", ", mTables)).append(mJoins);
            // Example: tables {"a"}, where "x = ?" with 3, orderBy "y" and limit 10 give "SELECT *
            // FROM a WHERE x = ? ORDER BY y LIMIT 10" with args {"3"}.
            if (mWhere.length() > 0) sql.append(" WHERE ").append(mWhere);
            if (mGroupBy != null) sql.append(" GROUP BY ").append(mGroupBy);
            if (mOrderBy != null) sql.append(" ORDER BY ").append(mOrderBy);
            if (mLimit != null) sql.append(" LIMIT ").append(mLimit);
            // The args array here is never null, but an empty one still reads back as null through
            // getSqlArgs.
            return new SqlQuery(sql.toString(), mArgs.toArray(new String[0]));
        }
    }
}
