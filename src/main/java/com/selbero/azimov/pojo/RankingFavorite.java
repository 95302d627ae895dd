package com.selbero.azimov.pojo;

/**
 * The degrees a favorite goes through when tapped: 0 (not a favorite) and 1 (favorite), then back
 * to 0.
 */
public final class RankingFavorite {

    private static final int MAX_FAVORITE_DEGREE = 2;

    private RankingFavorite() {
    }

    public static int getMaxFavoriteDegree() {
        return MAX_FAVORITE_DEGREE;
    }
}
