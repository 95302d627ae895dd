/*
 * Builds a plain vertical layout in code, then on view creation looks up the action named by the
 * Nav's action key through GameApi and fills the title, a points-and-count line, and a button that
 * triggers the action by that key. With no Nav, no key or no matching action, the texts stay empty
 * and the button is hidden.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.pojo.Nav;

/**
 * One game action (/game_action, action = its key): what it is, its points and how often the
 * user did it; the button does the action.
 */
public class GameActionDetails_Fragment extends AzimovFragmentImpl {

    private GameAction mAction;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ids set here are how onViewCreated finds these views again, so they must match its
        // findViewById calls.
        final LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView title = new TextView(inflater.getContext());
        title.setId(R.id.title);
        root.addView(title);
        final TextView subtitle = new TextView(inflater.getContext());
        subtitle.setId(R.id.subtitle);
        root.addView(subtitle);
        final Button perform = new Button(inflater.getContext());
        perform.setId(android.R.id.button1);
        root.addView(perform);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Nav nav = getNav();
        final String key = nav != null ? nav.getAction() : null;
        mAction = key != null ? GameApi.getInstance().getGameActionByKey(key) : null;
        final Button perform = view.findViewById(android.R.id.button1);
        if (mAction == null) {
            perform.setVisibility(View.GONE);
            return;
        }
        ((TextView) view.findViewById(R.id.title)).setText(mAction.getTitle());
        // An action the user never did has no user_data and counts as 0 done.
        final int done = mAction.getUserData() != null ? mAction.getUserData().getCount() : 0;
        ((TextView) view.findViewById(R.id.subtitle)).setText(getString(R.string.game_action_points_x_done_x, mAction.getPoints(), done));
        perform.setText(mAction.getTitle());
        // Each tap triggers the action again; the subtitle is not updated by this click.
        perform.setOnClickListener(v -> GameApi.getInstance().triggerAction(key));
    }
}
