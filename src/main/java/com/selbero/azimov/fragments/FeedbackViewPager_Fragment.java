package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.selbero.azimov.R;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.FeedbackQuestionSet;
import com.selbero.azimov.model.userData.FeedbackAnswers;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.FeedbackSyncApi;
import com.selbero.azimov.util.MathUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback form of an object (/feedback, /session_evaluation): one page per question of the
 * Nav's question set, each with its stored answer; Send saves the answers and runs the feedback
 * sync.
 */
public class FeedbackViewPager_Fragment extends AzimovFragmentImpl {

    private final List<FeedbackQuestionObj> mQuestions = new ArrayList<>();
    private String[] mAnswers = new String[0];
    private DataObject mObject;
    private long mSetId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewPager2 pager = new ViewPager2(inflater.getContext());
        pager.setId(R.id.view_pager);
        return pager;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        final Nav nav = getNav();
        mObject = nav != null ? nav.obj() : null;
        mSetId = nav != null ? MathUtil.parseLong(nav.getFeedbackSetId(), -1L) : -1;
        mQuestions.clear();
        if (mSetId != -1) {
            mQuestions.addAll(new FeedbackQuestionSet(mSetId).getAllQuestions());
        }
        mAnswers = new String[mQuestions.size()];
        for (int i = 0; i < mQuestions.size(); i++) {
            final String stored = mObject == null ? null : FeedbackAnswers.getAnswer(String.valueOf(mObject.serial()),
                    mObject.getTypeShort(), mSetId, mQuestions.get(i).serial());
            mAnswers[i] = firstValue(stored);
        }
        ((ViewPager2) view).setAdapter(new QuestionPages());
    }

    private static String firstValue(String storedJson) {
        try {
            final JSONArray values = new JSONArray(storedJson);
            return values.length() > 0 ? values.optString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.menu_item_send, Menu.NONE, R.string.send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_item_send) {
            send();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void send() {
        if (mObject == null) {
            return;
        }
        for (int i = 0; i < mQuestions.size(); i++) {
            if (mAnswers[i] == null) {
                continue;
            }
            final JSONArray values = new JSONArray();
            values.put(mAnswers[i]);
            FeedbackAnswers.saveAnswer(String.valueOf(mObject.serial()), mObject.getTypeShort(),
                    mQuestions.get(i).serial(), mSetId, values, null, false);
        }
        FeedbackSyncApi.getInstance().sync(success -> {
            if (isAdded()) {
                Toast.makeText(getApplicationContext(), success ? R.string.feedback_sent : R.string.feedback_saved, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private class QuestionPages extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final LinearLayout page = new LinearLayout(parent.getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            page.addView(new TextView(parent.getContext()));
            page.addView(new EditText(parent.getContext()));
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final LinearLayout page = (LinearLayout) holder.itemView;
            final FeedbackQuestionObj question = mQuestions.get(position);
            ((TextView) page.getChildAt(0)).setText(question.getTitle());
            final EditText answer = (EditText) page.getChildAt(1);
            answer.setHint(question.getHint());
            answer.setText(mAnswers[position]);
            answer.addTextChangedListener(new android.text.TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(android.text.Editable s) {
                    final int at = holder.getBindingAdapterPosition();
                    if (at != RecyclerView.NO_POSITION) {
                        mAnswers[at] = s.toString();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mQuestions.size();
        }
    }
}
