package com.selbero.azimov.game;

import android.widget.ArrayAdapter;

import com.selbero.azimov.fragments.AzimovList_F;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's leaderboard (/leaderboard): rank, name and points of each leader, from the last
 * answer kept and refreshed from the server.
 */
public class GameLeaderBoard_F extends AzimovList_F {

    private ArrayAdapter<String> mAdapter;

    @Override
    protected void initDataset() {
        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        setListAdapter(mAdapter);
        registerForBus();
        show(GameApi.getInstance().getLeaderboard());
    }

    @Subscribe
    public void onLeaderboardUpdated(OnLeaderboardUpdated event) {
        show(event.getLeaders());
    }

    private void show(List<GameLeader> leaders) {
        mAdapter.clear();
        for (GameLeader leader : leaders) {
            mAdapter.add(leader.getRank() + ". " + leader.getName() + "  " + leader.getPoints());
        }
    }
}
