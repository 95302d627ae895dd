/*
 * A feedback question loaded lazily from the feedback_question row with its serial, whose getters
 * hydrate before returning fields. onRow reads columns by name and turns the type text into a
 * FeedbackQuestionType. It logs and keeps defaults when the required or parent column is missing.
 * Child questions live only in an in-memory list that addChild and removeChild keep free of equal
 * duplicates, and nothing here loads them from the database.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.database.SQLException;

import com.pritelor.core.util.StringUtil;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackQuestionObj extends DataObject {

    private static final String TAG = "FeedbackQuestionObj";

    private static final RowQuery HYDRATE_QUERY = new RowQuery(
            "SELECT * FROM feedback_question WHERE serial = ?1") {
        @Override
        protected void onRow(DataObject obj, Cursor c) throws SQLException {
            FeedbackQuestionObj inst = ((FeedbackQuestionObj) obj);

            // Columns are looked up by name, so the SELECT * column order does not matter, but a
            // missing title, options, hint or type column throws.
            inst.mTitle = c.getString(c.getColumnIndexOrThrow("title"));
            inst.mOptions = c.getString(c.getColumnIndexOrThrow("options"));
            inst.mHint = c.getString(c.getColumnIndexOrThrow("hint"));

            // The type text is uppercased in the US locale and then trimmed, e.g. " yesno" gives
            // YESNO. Text with no matching constant makes valueOf throw IllegalArgumentException,
            // and a NULL type leaves mQstType null.
            String type = c.getString(c.getColumnIndexOrThrow("type"));
            if (type != null)
                inst.mQstType = FeedbackQuestionType.valueOf(type.toUpperCase(Locale.US).trim());
            try {
                // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent.
                // Catching it keeps the hydration going with mIsRequired left false.
                inst.mIsRequired = StringUtil.booleanValue(c.getString(c.getColumnIndexOrThrow("required")), false);
            } catch (SQLException | IllegalArgumentException e){
                Log.e(TAG, "required column doesn't exist in the table feedback_question", e);
            }
            try {
                // An absent parent column leaves parent at 0.
                inst.parent = c.getInt(c.getColumnIndexOrThrow("parent"));
            } catch(SQLException | IllegalArgumentException e) {
                Log.e(TAG, "parent column doesn't exist in the table feedback_question", e);
            }


        }
    };

    public FeedbackQuestionObj(long serial) {
        super(serial);
    }

    @Override
    public String getTableName() {
        return "feedback_question";
    }

    private String mTitle;
    private FeedbackQuestionType mQstType;
    private String mOptions;
    private String mHint;
    private boolean mIsRequired;
    private int parent;
    /**
     * Filled only through addChild, never by hydration.
     */
    private List<FeedbackQuestionObj> children = new ArrayList<FeedbackQuestionObj>();

    @Override
    protected void do_hydrate() {
        HYDRATE_QUERY.run(this);
    }

    public String getTitle() {
        hydrate();
        return mTitle;
    }

    public FeedbackQuestionType getQstType() {
        hydrate();
        return mQstType;
    }

    public String getOptions() {
        hydrate();
        return mOptions;
    }

    public String getHint() {
        hydrate();
        return mHint;
    }

    public boolean isRequired() {
        hydrate();
        return mIsRequired;
    }

    public int getParentSerial(){
        hydrate();
        return parent;
    }

    public enum FeedbackQuestionType {
        NUMBER,
        DESCRIPTION,
        YESNO,
        SLIDER,
        MULTI,
        EVENT_TYPE_LINK,
        SINGLE,
        BUTTON,
        DROPDOWN
    }

    /**
     * Skips the add when an equal child is already present. Otherwise it appends at the end, so
     * insertion order is kept.
     */
    public void addChild(FeedbackQuestionObj child) {
        for(int i = 0; i < children.size(); i++) {
            FeedbackQuestionObj obj = children.get(i);
            if(obj != null && obj.equals(child)){
                return;
            }
        }
        this.children.add(child);
    }

    /**
     * Removes only the first equal child, and does nothing when none matches.
     */
    public void removeChild(FeedbackQuestionObj child) {
        for(int i = 0; i < children.size(); i++) {
            FeedbackQuestionObj obj = children.get(i);
            if(obj != null && obj.equals(child)){
                this.children.remove(i);
                return;
            }
        }
    }

    /**
     * Null or invalid options JSON gives an empty object.
     */
    public JSONObject getOptionsJSON() {
        // Hydrates first so the row's options string is parsed. Each call builds a new JSONObject,
        // so editing it does not change mOptions.
        hydrate();
        try {
            String options = mOptions!=null?mOptions:"{}";
            return new JSONObject(options);
        } catch(JSONException e) {
            return new JSONObject();
        }
    }
}
