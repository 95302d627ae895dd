/*
 * Implements IFavoriteFactory without adding any members of its own.
 */
package com.selbero.azimov.voting;

import com.selbero.azimov.factories.IFavoriteFactory;

public class VotingFavoriteFactory implements IFavoriteFactory {
}
