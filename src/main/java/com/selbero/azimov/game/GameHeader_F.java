/*
 * Fragment that draws the game header: the profile picture and themed background, then either the
 * user's points and rank or a "not logged in" text. Stats are read from GameApi.getUserGlobalStats
 * in onCreate, which returns the cached value or an empty default and starts a network refresh.
 * Fresher values arrive later through Otto bus events. A login event rebuilds the whole header,
 * while a stats-changed event redraws only the stats block. The fragment listens to the bus from
 * onActivityCreated until onDestroyView.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.Profile;
import com.pritelor.core.user.UserManager;
import com.pritelor.core.user.UserManagerExtKt;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.ImageUtil;

public class GameHeader_F extends Fragment {
    /**
     * Latest stats snapshot. It is never null once onCreate has run, because getUserGlobalStats
     * falls back to an empty GameUserGlobalStats, so the stats drawing can dereference it
     * directly.
     */
    private GameUserGlobalStats mGameUserGlobalStats;

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin onAttendeeLogin) {
        // After login the enabled check in initHeader can change result, so the whole header is
        // rebuilt. Re-fetching also starts a rank request whose answer comes back as
        // OnGameUserGlobalStatsChanged.
        final View view = getView();

        this.mGameUserGlobalStats = GameApi.getInstance().getUserGlobalStats();
        initHeader(view);
    }

    @Subscribe
    public void onGameUserGlobalStatsChanged(OnGameUserGlobalStatsChanged onGameUserGlobalStatsChanged) {
        // The field is updated even when there is no view, so a later initHeader uses the new
        // values. This path shows the stats block without re-checking isEnabled.
        this.mGameUserGlobalStats = onGameUserGlobalStatsChanged.getGameUserGlobalStats();
        final View view = getView();
        if (view != null) {
            initHeaderUserGlobalStats(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initial load for the game global stats if any
        this.mGameUserGlobalStats = GameApi.getInstance().getUserGlobalStats();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // register on the Otto event bus
        BusProvider.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unregister on the Otto event bus
        BusProvider.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_header, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initHeader(view);
    }

    /**
     * Picture and background are always set. Each branch makes one of the stats block and the
     * not-logged-in text visible and hides the other, so the header can switch between them when
     * called again.
     */
    private void initHeader(View view) {
        initHeaderProfilePicture(view);
        initHeaderBackground(view);
        if (isEnabled()) {
            initHeaderUserGlobalStats(view);
        } else {
            initNotLoggedInText(view);
        }
    }

    private void initHeaderBackground(View view) {
        View topView = view.findViewById(R.id.game_header);
        // Layouts without a game_header view get the background on the root view instead.
        if (topView == null) {
            topView = view;
        }
        Theme.DrawableBuilder builder = Theme.DrawableBuilder.with(getActivity()).res(R.color.game_header_bgColor);
        Reflect.setViewBackgroundDrawable(topView, builder.build());
    }

    private boolean isLoggedIn() {
        // Determine whether attendee is logged in
        return AttendeeApi.getInstance().isLoggedIn();
    }

    private boolean isEnabled() {
        // Stats are shown only when actions are configured on, the attendee is logged in, and the
        // action_connections permission is granted.
        return CONFIG.actionsEnabled() && isLoggedIn() && Restrictions.getInstance().isAllowed(Restrictions.Permission.action_connections);
    }

    private void initHeaderProfilePicture(View view) {
        RoundedImageView profilePicture = (RoundedImageView) view.findViewById(R.id.game_header_profile_picture);

        // The big picture URL is preferred, then the regular one. With no profile or empty URLs
        // the image loader gets a null or empty URL, with the profile placeholder set.
        Profile currentProfile = UserManagerExtKt.currentProfile(Product.getInstance().getAppComponent(UserManager.class));

        String imageUrl = currentProfile != null ? currentProfile.getBigPictureUrl() : null;
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = currentProfile != null ? currentProfile.getPictureUrl() : null;
        }

        // populate the profile picture
        ImageUtil.PopulateImageView.with(profilePicture, imageUrl).placeholder(R.drawable.profile_placeholder).run();

        // style the profile picture
        profilePicture.setBorderColor(getHeaderRoundedBorderColor());
    }

    private void initHeaderUserGlobalStats(View view) {
        // make sure to show the stats
        view.findViewById(R.id.game_header_stats).setVisibility(View.VISIBLE);
        view.findViewById(com.selbero.azimov.R.id.game_header_not_loggedin).setVisibility(View.GONE);

        final int textColor = getHeaderTextColor();

        // stats - values
        TextView myPointsLabel = (TextView) view.findViewById(R.id.game_header_stats_my_points_label);
        myPointsLabel.setText(SEMANTICS.actionsGameHeaderScoreHeading());
        myPointsLabel.setTextColor(textColor);
        TextView myPoints = (TextView) view.findViewById(R.id.game_header_stats_my_points_value);
        myPoints.setTextColor(textColor);
        Integer userPoints = this.mGameUserGlobalStats.getPoints();
        // Null and zero points both display as "-".
        myPoints.setText(userPoints == null || userPoints == 0 ? "-" : userPoints.toString());

        // Values are filled in first and only hidden afterwards, so turning the config flag back
        // on needs no other change.
        if (!CONFIG.actionsHeaderShowScore()) {
            myPointsLabel.setVisibility(View.GONE);
            myPoints.setVisibility(View.GONE);
        }

        // stats - text rank
        TextView myRankLabel = (TextView) view.findViewById(R.id.game_header_stats_my_rank_label);
        myRankLabel.setTextColor(textColor);
        TextView myRank = (TextView) view.findViewById(R.id.game_header_stats_my_rank_value);
        myRank.setTextColor(textColor);
        Integer userRank = this.mGameUserGlobalStats.getRank();
        // Rank and total each become "-" when null or zero: rank 5 of 120 gives "5/120", no rank
        // with 40 players gives "-/40", and neither gives "-/-".
        String rankStr = userRank == null || userRank == 0 ? "-" : userRank.toString();
        Integer totalPlayers = this.mGameUserGlobalStats.getTotalPlayers();
        rankStr += "/" + (totalPlayers == null || totalPlayers == 0 ? "-" : totalPlayers.toString());
        myRank.setText(rankStr);

        // stats - background rank
        ImageView myRankBg = (ImageView) view.findViewById(R.id.game_header_stats_my_rank_bg);
        if (myRankBg != null) {
            // Ranks 1, 2 and 3 get their own backgrounds, ranks 4 to 10 share the top-10 one, and
            // any other value (null, 0, 11 and up) sets a null drawable, which clears the image.
            myRankBg.setImageDrawable(userRank != null && userRank == 1 ? Theme.DrawableBuilder.with(getActivity()).res(R.drawable.game_header_stats_my_rank_first_bg).build() : userRank != null && userRank == 2 ? Theme.DrawableBuilder.with(getActivity()).res(R.drawable.game_header_stats_my_rank_second_bg).build() : userRank != null && userRank == 3 ? Theme.DrawableBuilder.with(getActivity()).res(R.drawable.game_header_stats_my_rank_third_bg).build() : userRank != null && userRank > 0 && userRank <= 10 ? Theme.DrawableBuilder.with(getActivity()).res(R.drawable.game_header_stats_my_rank_top10_bg).build() : null);
        }

        // The rank background is optional in the layout, so it is null-checked here as well.
        if (!CONFIG.actionsHeaderShowRank()) {
            myRankLabel.setVisibility(View.GONE);
            myRank.setVisibility(View.GONE);
            if (myRankBg != null) {
                myRankBg.setVisibility(View.GONE);
            }
        }
    }

    private void initNotLoggedInText(View view) {
        TextView notLoggedInText = (TextView) view.findViewById(R.id.game_header_not_loggedin);
        notLoggedInText.setVisibility(View.VISIBLE);
        view.findViewById(R.id.game_header_stats).setVisibility(View.GONE);
        notLoggedInText.setTextColor(getHeaderTextColor());
        // Text alignment comes from a themed integer resource, so each theme can set the alignment
        // of the not-logged-in message.
        int gravity = Theme.getDimensionIntRes(com.selbero.azimov.R.integer.game_header_textGravity);
        notLoggedInText.setGravity(gravity);
    }

    /**
     * Colors are resolved through Theme rather than read straight from resources, and requireColor
     * is used for both the text and the border color.
     */
    private int getHeaderTextColor() {
        return Theme.GetColor.with(getActivity()).res(R.color.game_header_textColor).requireColor();
    }

    private int getHeaderRoundedBorderColor() {
        return Theme.GetColor.with(getActivity()).res(R.color.game_header_roundedBorderColor).requireColor();
    }
}
