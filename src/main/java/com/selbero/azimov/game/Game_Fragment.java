/*
 * Shows the game screen: it loads game tabs from GameApi, starts a background sync, and shows a
 * no-permission message when loading the tabs throws GameActionsNoPermissionException. Synced tabs
 * come back as an OnGameTabsUpdated bus event that updates the pager adapter. Login and profile
 * events rebuild the tabs, the add menu and the bottom bar. Codes are entered through the floating
 * add menu or a bottom bar item, both using GameCodeDialog, and a granted camera permission leads
 * back to the scanner. Bus handlers only run between registration in onViewCreated and
 * unregistration in onDestroyView.
 */
package com.selbero.azimov.game;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AbsTabsPager_F;
import com.selbero.azimov.fragments.Settings_Fragment;
import com.selbero.azimov.helper.BottomSheetRequestHelper;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.BottomBarView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Fragment showing the Game tab
 */
public class Game_Fragment extends AbsTabsPager_F {

    /**
     * TAG for logging
     */
    private static final String TAG = "Game_Fragment";
    /**
     * Compared in initAdd against the single entry of CONFIG.gameCodeInputMethods() to decide
     * which action the main add button performs directly.
     */
    private static final String GAME_CODE_INPUT_METHOD_MANUAL = "manual";
    private static final String GAME_CODE_INPUT_METHOD_SCAN = "scan";

    /**
     * Camera permission helper
     */
    private final DangerousPermissionHelper mCameraPermissionHelper = new DangerousPermissionHelper(Manifest.permission.CAMERA);

    /**
     * The Game code dialog
     */
    private final GameCodeDialog gameCodeDialog = new GameCodeDialog();

    /**
     * A list of current game tabs
     */
    private ArrayList<GameTab> mTabs;

    /**
     * The current Tab pagr adapter
     */
    private GameTabsPagerAdapter mGameTabsPagerAdapter;

    /**
     * Handle the login event
     *
     * @param login object
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin login) {
        // Login changes what isLoggedIn gates (add menu, bottom bar, leaderboard), so the whole
        // screen setup is rebuilt.
        refreshTabs();
    }

    /**
     * Handle profile updated
     *
     * @param updated object
     */
    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeApi.OnAttendeeProfileUpdated updated) {
        refreshTabs();
    }

    /**
     * Refresh the tabs
     */
    private void refreshTabs() {
        // The event can arrive while no view exists, for example before onViewCreated or after the
        // view is destroyed, so there is nothing to update.
        View view = getView();
        if (view == null) {
            return;
        }

        AzimovTextView emptyTabText = view.findViewById(R.id.empty_tab_text);
        try {
            // If getTabs throws, mTabs keeps its previous value and no sync starts; tabs, add menu
            // and bottom bar are still rebuilt in both cases.
            mTabs = GameApi.getInstance().getTabs();
            // run a Sync in the background
            ThreadManager.network().run(() -> GameApi.getInstance().sync());
            emptyTabText.setVisibility(View.GONE);
        } catch (GameActionsNoPermissionException e) {
            emptyTabText.setVisibility(View.VISIBLE);
            emptyTabText.setText(getString(R.string.game_no_permission));
        }

        // setup Tabs
        initTabs(view);

        // Setup add
        initAdd(view);

        // Setup Bottom Bar
        initBottomBar(view);
    }

    /**
     * Called when the Games have been sync'ed and the actions data is refreshed
     *
     * @param updated object
     */
    @Subscribe
    public void onGameTabsUpdated(OnGameTabsUpdated updated) {
        // Relies on mGameTabsPagerAdapter having been created by getNewPagerAdapter before the
        // event arrives.
        ArrayList<GameTab> gameTabs = updated.getGameTabs();
        mGameTabsPagerAdapter.setTabs(gameTabs);
        // The tab strip only appears when there is a choice: 1 tab hides it, 2 or more show it.
        mSlidingTabs.setVisibility(gameTabs.size() > 1 ? View.VISIBLE : View.GONE);
        mSlidingTabs.notifyDataSetChanged();
        mGameTabsPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onViewCreated(final View v, Bundle savedInstanceState) {

        AzimovTextView emptyTabText = v.findViewById(R.id.empty_tab_text);
        try {
            // getTabs runs before super.onViewCreated so that mTabs is already set when
            // getNewPagerAdapter reads it. When permission is missing, super.onViewCreated is
            // skipped entirely.
            mTabs = GameApi.getInstance().getTabs();
            // run a Sync in the background
            ThreadManager.network().run(() -> GameApi.getInstance().sync());
            emptyTabText.setVisibility(View.GONE);
            super.onViewCreated(v, savedInstanceState);
        } catch (GameActionsNoPermissionException e) {
            emptyTabText.setVisibility(View.VISIBLE);
            emptyTabText.setText(getString(R.string.game_no_permission));
        }

        // load header
        final GameHeader_F gameHeaderFragment = new GameHeader_F();
        // The header fragment is replaced into its container each time the view is created.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.game_header, gameHeaderFragment)
                .commit();

        // Setup add
        initAdd(v);

        // Set background color
        v.setBackgroundColor(Theme.getColor(getApplicationContext(), R.color.default_main_bg));

        // bottom bar
        initBottomBar(v);

        // attempt to enable BT
        if (isLoggedIn()
                && Product.getInstance().getAppComponent(BeaconComponent.class)
                .getBeaconDelegateManager()
                .hasAvailableService()) {
            // Only triggered when the user is logged in and a beacon service is available.
            GameApi.getInstance().triggerAction(GameActionType.ENABLE_BLUETOOTH);
        }

        // register
        BusProvider.register(this);
    }

    /*
     * Checks for pending scan value and process the code accordingly
     */
    @Override
    public void onResume() {
        super.onResume();
        // A pending scanned code is read on resume and handed to GameCodeHelper when it is
        // non-empty.
        String code = (String) Sync.get("pref_scanner_code", "");
        if (Util.hasValue(code)) {
            new GameCodeHelper().addCode(code);
        }
        // Removed even when empty, so the same code is not added again on the next resume.
        Sync.remove("pref_scanner_code");
    }

    /**
     * Init the bottom bar
     *
     * @param v view
     */
    private void initBottomBar(View v) {
        // The bottom bar may be absent from the layout, in which case there is nothing to build.
        BottomBarView bottomBarView = BottomBarUtil.getBottomBar(v, R.id.bbv_bottom_bar);
        if (bottomBarView == null) {
            return;
        }

        // clear all bar items
        bottomBarView.removeItemViews();

        // check for enabled setting
        if (!isEnabled()) {
            // When game actions are disabled, the bar is hidden instead of being left empty.
            bottomBarView.setVisibility(View.GONE);
            return;
        }

        // set visibility
        bottomBarView.setVisibility(View.VISIBLE);
        // style
        bottomBarView.style();

        if (CONFIG.actionsEnableRules()) {
            // Rules Information item
            new BarItem.BarItemBuilder(getString(R.string.game_rules), null)
                    .onClickListener(view -> ReplaceInfoUtil.post(new Nav("/game_rules")))
                    .addToBar(bottomBarView)
                    .build();

        }

        // Requiring both flags makes this item and the floating add menu mutually exclusive,
        // because initAdd shows the menu only when the in-bar flag is false.
        if (CONFIG.actionsShowScanButtonInBottomBar() && CONFIG.actionsShowScanButtonOnMain()) {
            // Enter Code item
            new BarItem.BarItemBuilder(
                    getString(R.string.game_enter_button_title),
                    requireContext().getDrawable(R.drawable.game_add_button)
            )
                    .onClickListener(view ->
                            gameCodeDialog.showCodeChoiceDialog(requireContext(), mCameraPermissionHelper, this)
                    )
                    .hideLabel() // hide the label
                    .addToBar(bottomBarView)
                    .build();
        }

        if (canViewLeaderBoard()) {
            // Leaderboard item
            new BarItem.BarItemBuilder(getString(R.string.game_leaderboard), null)
                    .onClickListener(view -> {
                        // A forced leaderboard skips the attendee list permission check; without
                        // that permission the user is asked to opt in instead of navigating.
                        if (!CONFIG.actionsForceLeaderboardEnabled() && !AttendeeApi.getInstance()
                                .hasAttendeeListPermission()) {
                            // no access, prompt attendee permission
                            requestAttendeeOptin();
                        } else {
                            ReplaceInfoUtil.post(new Nav("/leaderboard"));
                        }
                    })
                    .addToBar(bottomBarView)
                    .build();
        }

    }

    /**
     * Can the user view the leaderboard?
     *
     * @return true/false
     */
    private boolean canViewLeaderBoard() {
        // Both conditions must hold, for example leaderboard enabled but not forced and
        // attendee_list not allowed gives false. The click handler checks
        // hasAttendeeListPermission again separately.
        return CONFIG.actionsEnableLeaderboard() && (CONFIG.actionsForceLeaderboardEnabled() ||
                Restrictions.getInstance().isAllowed(Restrictions.Permission.attendee_list));
    }

    private void requestAttendeeOptin() {
        // Asks the user for the attendee list setting and continues to the leaderboard only if the
        // setting grants access.
        new BottomSheetRequestHelper()
                .requestSetting(
                        SEMANTICS.actionNoPermissionMessage(),
                        this,
                        optin -> {
                            // Stores the opposite of the user's choice, so opting in (true) saves
                            // an opt-out value of false.
                            Sync.put("Sync_user_attendee_list_opt_out", !optin);

                            // The callback checks the permission again before navigating, so
                            // declining or a failed update leaves the user on this screen.
                            Settings_Fragment.attendeeOptOut(optin, () -> {
                                // check again
                                if (AttendeeApi.getInstance().hasAttendeeListPermission()) {
                                    ReplaceInfoUtil.post(Nav.byPath("/leaderboard"));
                                }
                            });
                        }
                );
    }

    /**
     * Check to render login required screen, used across this screen
     *
     * @return true, if is logged in, false otherwise
     */
    private boolean isLoggedIn() {
        return AttendeeApi.getInstance().isLoggedIn();
    }

    /**
     * Check to enable game actions
     *
     * @return true enabled, false disabled
     */
    private boolean isEnabled() {
        // All three must be true; the action_connections restriction is checked after config and
        // login.
        return CONFIG.actionsEnabled() &&
                isLoggedIn() &&
                Restrictions.getInstance()
                        .isAllowed(Restrictions.Permission.action_connections);
    }

    /**
     * Format the quick menu theme
     *
     * @param menu object
     */
    private void styleFloatingMenu(FloatingActionsMenu menu) {
        // The menu's colour fields are set by reflection on their private names. A null colour
        // keeps the default, and each field is in its own try, so a failure on one is logged while
        // the other is still attempted.
        Integer normalColor = Theme.GetColor.with(getActivity()).res(R.color.game_add_menu_bgColor).getColor();
        if (normalColor != null) {
            try {
                Field addButtonColorNormal = menu.getClass().getDeclaredField("mAddButtonColorNormal");
                addButtonColorNormal.setAccessible(true);
                addButtonColorNormal.setInt(menu, normalColor);
            } catch (Exception e) {
                Log.w(TAG, "styleFloatingMenu", e);
            }
        }

        Integer pressedColor = Theme.GetColor.with(getActivity()).res(R.color.game_add_menu_bgColor_pressed).getColor();
        if (pressedColor != null) {
            try {
                Field addButtonColorNormal = menu.getClass().getDeclaredField("mAddButtonColorPressed");
                addButtonColorNormal.setAccessible(true);
                addButtonColorNormal.setInt(menu, pressedColor);
            } catch (Exception e) {
                Log.w(TAG, "styleFloatingMenu", e);
            }
        }
    }

    private void styleFloatingActionButton(View view) {
        // Views of other types are ignored, since the expand button is looked up by id and is only
        // cast when it really is a FloatingActionButton.
        if (view instanceof FloatingActionButton) {
            FloatingActionButton button = (FloatingActionButton) view;
            Integer normalColor = Theme.GetColor.with(getActivity()).res(R.color.game_add_menu_bgColor).getColor();
            if (normalColor != null) {
                button.setColorNormal(normalColor);
            }

            Integer pressedColor = Theme.GetColor.with(getActivity()).res(R.color.game_add_menu_bgColor_pressed).getColor();
            if (pressedColor != null) {
                button.setColorPressed(pressedColor);
            }
        }
    }

    /**
     * Initialise the add button
     *
     * @param view The root view
     */
    private void initAdd(View view) {
        // The floating menu appears only when the scan button is configured for the main screen,
        // is not placed in the bottom bar, and the user is logged in.
        boolean enableFloatingButton = CONFIG.actionsShowScanButtonOnMain()
                && !CONFIG.actionsShowScanButtonInBottomBar()
                && isLoggedIn();

        // button holder
        FloatingActionsMenu fabMain = view.findViewById(R.id.game_add_menu_btn);
        fabMain.setVisibility(enableFloatingButton ? View.VISIBLE : View.GONE);
        styleFloatingMenu(fabMain);

        // main button
        View fabParent = fabMain.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button);
        styleFloatingActionButton(fabParent);

        JSONArray gameCodeInputMethods = CONFIG.gameCodeInputMethods();

        // code modes
        boolean saneList = gameCodeInputMethods != null && gameCodeInputMethods.length() == 1;
        if (saneList) {
            String item = gameCodeInputMethods.optString(0);

            if (GAME_CODE_INPUT_METHOD_MANUAL.equals(item)) {
                fabParent.setOnClickListener(
                    v -> gameCodeDialog.showCodeEditBox(getContext())
                );
                return;
            } else if (GAME_CODE_INPUT_METHOD_SCAN.equals(item)) {
                fabParent.setOnClickListener(
                        v -> gameCodeDialog.showCodeScanner()
                );
                return;
            } else {
                fabParent.setOnClickListener(
                    v -> AlertUtil.getPopupAlert().text(R.string.game_no_input_methods).show()
                );
                return;
            }
        }

        // scan button
        View fabScan = view.findViewById(R.id.game_add_scan_btn);
        styleFloatingActionButton(fabScan);
        // Each child button collapses the menu before opening its dialog.
        fabScan.setOnClickListener(v -> {
            fabMain.collapse();
            gameCodeDialog.showCodeScanner();
        });

        // manual code
        FloatingActionButton fabManual = view.findViewById(R.id.game_add_manual_btn);
        styleFloatingActionButton(fabManual);
        fabManual.setOnClickListener(v -> {
            fabMain.collapse();
            gameCodeDialog.showCodeEditBox(getContext());
        });
    }

    /**
     * onRequestPermissionsResult
     *
     * @param requestCode  as passed by the intent
     * @param permissions  requested
     * @param grantResults of permission requests
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request code is handled here; other codes are just passed to super. A
        // grant opens the scanner right away, and a denial shows the helper's warning.
        if (requestCode == DangerousPermissionHelper.PERMISSION_REQUEST_CAMERA) {
            if (mCameraPermissionHelper.isPermissionRequestGranted(grantResults)) {
                gameCodeDialog.showCodeScanner();
            } else {
                mCameraPermissionHelper.showPermissionWarning(grantResults, getActivity());
            }
        }
    }

    @Override
    protected FragmentStateAdapter getNewPagerAdapter() {
        // The adapter is kept in a field so onGameTabsUpdated can later replace its tabs; it
        // starts with whatever mTabs holds at this moment.
        mGameTabsPagerAdapter = new GameTabsPagerAdapter(getChildFragmentManager(), getLifecycle(), mTabs);
        return mGameTabsPagerAdapter;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view goes away stops bus events from reaching a fragment
        // without a view.
        BusProvider.unregister(this);
        super.onDestroyView();
    }
}
