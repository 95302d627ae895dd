package com.selbero.azimov;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.activity.NavActivityIntent;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.navigation.NavigationComponent;
import com.pritelor.core.navigation.domain.NavMenuItem;
import com.pritelor.core.navigation.domain.NavMenuSection;
import com.pritelor.core.navigation.view.DrawerMenuTheme;
import com.pritelor.core.navigation.view.item.DrawerMenuItem;
import com.pritelor.core.navigation.view.item.MenuItem;
import com.pritelor.core.navigation.view.item.MenuItemViewFactory;
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater;
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolder;
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolderFactory;
import com.pritelor.core.util.FlowExtensionKt;
import com.pritelor.database.DatabaseComponent;
import com.pritelor.database.domain.DatabaseUpdateUseCase;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import kotlin.Pair;

/**
 * The main screen: the screen of the intent's "navigation" URI (Nav.fragment()), else the side
 * menu's first entry, with the event's side menu, built from the schedule database's navigation
 * tables and rebuilt when they change. The side menu's choices replace its content; screens posted
 * over the bus (ReplaceInfo) open over it in their own NavActivity, so Back returns to it.
 */
public class DualPanelActivity extends AppCompatActivity {

    public static final String EXTRA_NAVIGATION = "navigation";

    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private final List<MenuItem> mMenuItems = new ArrayList<>();
    private DrawerLayout mDrawerLayout;
    private RecyclerView.Adapter<MenuItemViewHolder> mMenuAdapter;
    private Collection<LifeCycleObserver> mControllers;
    private final DialogController mDialogController = new DialogController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dual_panel_activity);
        mControllers = Product.getInstance().getCustomActivityControllers(this);

        mDrawerLayout = findViewById(R.id.dual_panel_drawer);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toggle.syncState();

        setUpSideMenu();

        if (savedInstanceState == null) {
            showNavigation(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showNavigation(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.register(this);
        mDialogController.onResume();
        for (LifeCycleObserver controller : mControllers) controller.onResume();
        // The open schedule database takes the server's changes each time the main screen comes to the front.
        String eventCode = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo().getEventCode();
        if (eventCode != null) mDisposables.add(FlowExtensionKt.observable(Product.getInstance().getAppComponent(DatabaseComponent.class)
                        .scheduleDatabaseUpdateUseCase().updateDatabase(new DatabaseUpdateUseCase.Request(eventCode)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    if (state.getCompleted()) Model.notifyDatabaseUpdateComplete();
                }, e -> com.selbero.azimov.util.Log.e("DualPanelActivity", "schedule update", e)));
    }

    @Override
    protected void onPause() {
        BusProvider.unregister(this);
        mDialogController.onPause();
        for (LifeCycleObserver controller : mControllers) controller.onPause();
        super.onPause();
    }

    @Subscribe
    public void onReplaceInfo(ReplaceInfo replaceInfo) {
        new NavActivityIntent.Builder().build().launch(this, replaceInfo.getNav().toUri());
    }

    @Override
    protected void onDestroy() {
        mDisposables.clear();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the screen's content show under a transparent action bar.
     */
    public void enableTransparentOverlayActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void showNavigation(Intent intent) {
        Uri uri = intent.getParcelableExtra(EXTRA_NAVIGATION);
        if (uri != null) {
            showNav(new Nav(uri));
        }
    }

    private void showNav(Nav nav) {
        showNav(nav, false);
    }

    private void showNav(Nav nav, boolean addToBackStack) {
        Fragment fragment = nav.fragment();
        if (fragment == null) return;
        setTitle(nav.getTitle());
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.dual_panel_content, fragment);
        if (addToBackStack) transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    private void setUpSideMenu() {
        final NavigationComponent navigation = Product.getInstance().getAppComponent(NavigationComponent.class);
        final DrawerMenuTheme theme = navigation.getTheme(this);
        final MenuItemViewFactory itemFactory = navigation.getMenuItemViewFactory();
        final MenuItemViewHolderFactory holderFactory = navigation.getMenuItemViewHolderFactory();

        RecyclerView menu = findViewById(R.id.dual_panel_side_menu);
        menu.setLayoutManager(new LinearLayoutManager(this));
        mMenuAdapter = new RecyclerView.Adapter<MenuItemViewHolder>() {
            private final List<MenuItemInflater> inflaters = new ArrayList<>();

            @Override
            public int getItemViewType(int position) {
                MenuItem item = mMenuItems.get(position);
                String path = item instanceof DrawerMenuItem ? ((DrawerMenuItem) item).getNav().getPath() : null;
                MenuItemInflater inflater = holderFactory.inflaterFor(path);
                if (!inflaters.contains(inflater)) inflaters.add(inflater);
                return inflaters.indexOf(inflater);
            }

            @NonNull
            @Override
            public MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return inflaters.get(viewType).inflate(LayoutInflater.from(parent.getContext()), parent);
            }

            @Override
            public void onBindViewHolder(@NonNull MenuItemViewHolder holder, int position) {
                MenuItem item = mMenuItems.get(position);
                // A row that handles its own taps (the media player row) sets its listener in bind.
                holder.itemView.setOnClickListener(item instanceof DrawerMenuItem ? v -> {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    showNav(((DrawerMenuItem) item).getNav());
                } : null);
                holder.bind(item, theme);
            }

            @Override
            public int getItemCount() {
                return mMenuItems.size();
            }
        };
        menu.setAdapter(mMenuAdapter);

        mDisposables.add(navigation.getNavigationUseCase()
                .switchMapSingle(useCase -> useCase.getMenu())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sections -> {
                    mMenuItems.clear();
                    for (Pair<NavMenuSection, List<NavMenuItem>> section : sections) {
                        mMenuItems.add(itemFactory.create(section.getFirst()));
                        for (NavMenuItem item : section.getSecond()) {
                            mMenuItems.add(itemFactory.create(item));
                        }
                    }
                    mMenuAdapter.notifyDataSetChanged();
                    if (getSupportFragmentManager().findFragmentById(R.id.dual_panel_content) == null) {
                        for (MenuItem item : mMenuItems) {
                            if (item instanceof DrawerMenuItem) {
                                showNav(((DrawerMenuItem) item).getNav());
                                break;
                            }
                        }
                    }
                }, e -> com.selbero.azimov.util.Log.e("DualPanelActivity", "side menu", e)));
    }
}
