/*
 * Keeps its own copy of the roles. swapRoles replaces that copy and redraws every row,
 * onCreateViewHolder makes one simple_list_item_1 TextView per row, and onBindViewHolder writes
 * the role's name into it.
 */
package com.selbero.azimov.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.user.Role;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the user's roles: one name per row.
 */
public class RolesAdapter extends RecyclerView.Adapter<RolesAdapter.RoleHolder> {

    private final List<Role> mRoles = new ArrayList<>();

    /**
     * The roles are copied, so later changes to the caller's list leave the rows alone until the
     * next swap; an empty list clears every row.
     */
    public void swapRoles(List<Role> roles) {
        mRoles.clear();
        mRoles.addAll(roles);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RoleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast holds because simple_list_item_1's root view is a TextView.
        return new RoleHolder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RoleHolder holder, int position) {
        holder.mName.setText(mRoles.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mRoles.size();
    }

    static class RoleHolder extends RecyclerView.ViewHolder {
        final TextView mName;

        RoleHolder(TextView name) {
            super(name);
            mName = name;
        }
    }
}
