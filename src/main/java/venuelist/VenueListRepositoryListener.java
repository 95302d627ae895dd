/*
 * Receives the repository's result for a running fetch, stops the repository, then passes a copied
 * list, or a failed-fetch error carrying the repository's reason, to the fetcher's stored
 * callback.
 */
package venuelist;

import com.pririto.sdk.api.VenueListError;
import com.pririto.sdk.engine.models.venue.VenueInternal;
import com.pririto.sdk.engine.repos.VenueListRepository;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public final class VenueListRepositoryListener extends VenueListRepository.RepositoryChangeListener {

    public final VenueListFetcher manager;

    public VenueListRepositoryListener(final VenueListFetcher manager) {
        super("Venue_List_Listener");
        this.manager = manager;
    }

    @Override
    public void onData(List<VenueInternal> item) {
        List venueData = item;
        Timber.d("Got venue list data from repository with %s items", venueData.size());
        // Copied into a new list before the repository is stopped, so the callback gets its own
        // list.
        ArrayList venues = new ArrayList<>(venueData);

        // Stop the repository
        manager.stopRepository();

        // Notify registered client of a new list
        manager.callback.onSuccess(venues);
    }

    @Override
    public void onError(final String reason, final Throwable cause) {
        // Same order as onData: stop first, then report.
        Timber.w("Unable to get venue list data from repository due to %s", reason);

        // Stop the repository
        manager.stopRepository();

        // Notify registered client of the failure
        manager.callback.onError(VenueListError.get(VenueListError.FAILED_VENUE_LIST_FETCH, reason));
    }
}
