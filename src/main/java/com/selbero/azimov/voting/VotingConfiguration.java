package com.selbero.azimov.voting;

import com.selbero.azimov.Settings;

/**
 * Whether favorites are votes (the voting setting).
 */
public class VotingConfiguration {

    public boolean isVotingEnabled() {
        return Settings.getBoolean("CONFIG_enable_voting", false);
    }
}
