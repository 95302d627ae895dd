/*
 * Parses a section's JSON into actions keyed by their lower-cased key and makes the list screen
 * for them. The JSON text is also stored in the fragment's arguments so that a list recreated
 * through the no-argument constructor can parse the section again; a tap on a row opens the
 * action's details screen by key.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.fragments.AzimovList_F;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A game section that lists actions; an action opens its details (/game_action).
 */
public class GameTabActions extends GameTab {

    /**
     * Keeps JSON order; a later action with the same key replaces the earlier one but stays at the
     * first one's position.
     */
    private final Map<String, GameAction> mActions = new LinkedHashMap<>();
    private final String mJson;

    public GameTabActions(JSONObject json) {
        super(json.optString("title"));
        mJson = json.toString();
        final JSONArray actions = json.optJSONArray("actions");
        // A missing actions array gives a section with no actions.
        for (int i = 0; actions != null && i < actions.length(); i++) {
            final GameAction action = new GameAction(actions.optJSONObject(i));
            mActions.put(action.getKey(), action);
        }
    }

    public Map<String, GameAction> getAvailableActions() {
        return mActions;
    }

    @Override
    public Fragment createFragment() {
        // The list gets its own copy of the actions, so changes to it leave this map alone.
        final Fragment fragment = new ActionsList(new ArrayList<>(mActions.values()));
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString(ActionsList.ARG_JSON, mJson);
        fragment.setArguments(args);
        return fragment;
    }

    /** The list of a section's actions. */
    public static class ActionsList extends AzimovList_F {

        static final String ARG_JSON = "game_tab_actions_json";

        private final List<GameAction> mList;

        public ActionsList() {
            this(new ArrayList<>());
        }

        ActionsList(List<GameAction> actions) {
            mList = actions;
        }

        @Override
        protected void initDataset() {
            final Bundle args = getArguments();
            // Refills only when the list is empty, as after recreation through the no-argument
            // constructor; JSON that does not parse leaves the section empty.
            if (mList.isEmpty() && args != null && args.getString(ARG_JSON) != null) {
                try {
                    mList.addAll(new GameTabActions(new JSONObject(args.getString(ARG_JSON))).getAvailableActions().values());
                } catch (JSONException e) {
                    // the section stays empty
                }
            }
            final List<String> rows = new ArrayList<>();
            for (GameAction action : mList) {
                rows.add(action.getTitle() + "  +" + action.getPoints());
            }
            setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
            getListView().setOnItemClickListener((parent, view, position, id) -> {
                final Nav nav = new Nav(Nav.PATH_GAME_ACTION);
                // Rows and mList share order, so the clicked position picks the matching action.
                nav.setAction(mList.get(position).getKey());
                ReplaceInfoUtil.post(nav);
            });
        }
    }
}
