/*
 * Shows the current user's roles in a vertical list, reloading them every time the screen resumes.
 * initData reads roles from a DefaultRoleStore over the user database on an IO thread and collects
 * them into one list. onRoles then receives that list on the main thread, switches between the
 * empty view and the list, and hands the roles to the adapter. Subscriptions are held in
 * mDisposable and cleared in onPause, so a load that finishes after pausing never touches the
 * views. The menu offers a badge-linking action through AttendeeApi.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.user.DefaultRoleStore;
import com.pritelor.core.user.Role;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.RolesAdapter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.listeners.EmptyOnFinishListener;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

/**
 *
 * A fragment to list the current user's roles
 *
 */
public class RolesList_Fragment extends AzimovFragmentImpl {
    private static final String TAG = "RolesList_Fragment";


    /**
     * Holds the pending role load between onResume and onPause.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    private RecyclerView mRvRoles;
    private RolesAdapter mAdapter;
    private EmptyView mEvEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_roles, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRvRoles = view.findViewById(R.id.rv_roles);
        mEvEmpty = view.findViewById(R.id.ev_empty);

        // The adapter starts empty; onRoles fills it.
        mAdapter = new RolesAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(Controller.getContext(), LinearLayoutManager.VERTICAL, false);

        mRvRoles.setLayoutManager(layoutManager);
        mRvRoles.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume so role changes made elsewhere appear; each call adds a new
        // subscription.
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // clear() disposes the pending load but, unlike dispose(), leaves the container usable for
        // the next onResume.
        mDisposable.clear();
    }

    public void initData() {
        // toList gathers the whole role stream so onRoles gets a single list; an error is only
        // logged and the previous contents stay on screen.
        Disposable disposable = new DefaultRoleStore(UserData.getInstance().getdb())
            .getRoles()
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onRoles, e -> Log.d(TAG, e.getMessage()));
        mDisposable.add(disposable);
    }

    private void onRoles(List<Role> roles) {
        // An empty list shows the empty view in state 0 and hides the list.
        if (roles.isEmpty()) {
            mEvEmpty.setState(0);
            mRvRoles.setVisibility(View.GONE);
            mEvEmpty.setVisibility(View.VISIBLE);
        } else {
            mEvEmpty.setVisibility(View.GONE);
            mRvRoles.setVisibility(View.VISIBLE);
        }

        // The adapter is swapped even when the list is empty, so rows from an earlier load are
        // cleared.
        mAdapter.swapRoles(roles);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces the host's items with this screen's menu; super is not called here.
        menu.clear();
        inflater.inflate(R.menu.menu_roles_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (R.id.menu_item_link_badge == itemId) {
            //link badge!
            AttendeeApi.getInstance().activateBadge(getActivity(), new EmptyOnFinishListener());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public FragmentPlacement getFragmentPlacement() {
        // Reports MASTER placement to the host.
        return FragmentPlacement.MASTER;
    }
}
