package com.selbero.azimov.voting;

import com.selbero.azimov.Settings;

/**
 * Whether favorites are votes (the voting setting), and on which items.
 */
public class VotingConfiguration {

    public boolean isVotingEnabled() {
        return Settings.getBoolean("CONFIG_enable_voting", false);
    }

    /**
     * The details display type of the index items that can be voted for (the voting setting).
     */
    public String getVotingDetailsDisplayType() {
        return Settings.getString("CONFIG_voting_details_display_type", "");
    }
}
