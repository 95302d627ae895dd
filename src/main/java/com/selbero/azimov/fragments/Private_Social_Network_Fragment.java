/*
 * initDataset sets up an empty string adapter and the row clicks. Each onResume asks
 * SocialMessageApi for the messages, filtered by the Nav's tag query parameter when there is one,
 * and show() replaces both mMessages and the adapter rows. The two stay in the same order, so a
 * row's position indexes its message, whose uuid becomes the serial of the message screen's Nav.
 */
package com.selbero.azimov.fragments;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.selbero.azimov.R;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.SocialMessageApi;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The private social network feed (/psn, optionally of one hashtag): the messages from the
 * server, author and text; a message opens with its details (/psn_message), the menu writes a new
 * one (/psn_post).
 */
public class Private_Social_Network_Fragment extends AzimovList_F {

    /**
     * Parallel to the adapter rows and only changed on the UI thread.
     */
    private final List<SocialMessage> mMessages = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void initDataset() {
        // Without this, onCreateOptionsMenu is not called and the post item never appears.
        setHasOptionsMenu(true);
        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        setListAdapter(mAdapter);
        getListView().setOnItemClickListener((parent, view, position, id) -> {
            final Nav message = Nav.byClassName(Private_Social_Network_Message_Fragment.class);
            message.setSerial(mMessages.get(position).getUUID());
            ReplaceInfoUtil.post(message);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        final Nav nav = getNav();
        // Messages are fetched again on every resume.
        SocialMessageApi.getInstance().getMessagesFromWeb(this::show, nav != null ? nav.getQueryString("tag") : null, null);
    }

    private void show(List<SocialMessage> messages) {
        // A callback after the fragment has left, or one with null, is ignored.
        if (!isAdded() || messages == null) {
            return;
        }
        // Posted to the UI thread, since the callback's thread is not known; both lists are
        // replaced together so positions stay aligned.
        requireActivity().runOnUiThread(() -> {
            mMessages.clear();
            mMessages.addAll(messages);
            mAdapter.clear();
            for (SocialMessage message : messages) {
                mAdapter.add(message.getAuthorName() + "\n" + message.getMessage());
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The post item always shows in the bar rather than in the overflow menu.
        menu.add(Menu.NONE, R.id.menu_item_post, Menu.NONE, R.string.psn_post).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_item_post) {
            ReplaceInfoUtil.post(new Nav(Nav.PATH_PSN_MESSAGE_POST));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
