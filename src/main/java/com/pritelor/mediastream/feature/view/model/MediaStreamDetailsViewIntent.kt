/*
 * Two data-free requests the details view can send: Load and Refresh.
 */
package com.pritelor.mediastream.feature.view.model

public sealed interface MediaStreamDetailsViewIntent {
    public object Load : MediaStreamDetailsViewIntent

    public object Refresh : MediaStreamDetailsViewIntent
}
