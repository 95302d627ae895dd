package com.selbero.azimov.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A feedback question set of the schedule database: the feedback_question rows whose parent is
 * the set, in their order.
 */
public class FeedbackQuestionSet {

    private final long mSerial;

    public FeedbackQuestionSet(long serial) {
        mSerial = serial;
    }

    public List<FeedbackQuestionObj> getAllQuestions() {
        final List<FeedbackQuestionObj> questions = new ArrayList<>();
        try (Cursor c = Database.getDB().query("SELECT serial FROM feedback_question WHERE parent = ?1 ORDER BY serial",
                new String[]{String.valueOf(mSerial)})) {
            while (c != null && c.moveToNext()) {
                questions.add(new FeedbackQuestionObj(c.getLong(0)));
            }
        }
        return questions;
    }
}
