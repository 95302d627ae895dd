/*
 * Asynchronous contract for loading, filtering, updating, delivering and showing communications
 * for a batch. Every operation except updateCommunications reports its result by completing a
 * CompletableResult supplied by the caller rather than by returning a value. The showing methods
 * complete with a Notification.Builder, and the others complete with a collection of
 * communications.
 */
package com.ralrelix.sdk.communication2;

import android.app.Notification;

import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.sdk.device.CompletableResult;

import java.util.Collection;
import java.util.List;

public interface CommunicationNotifier {

    void showNotification(InternalCommunication communication, int notificationId, CompletableResult<Notification.Builder> result);

    void showPlaceNotification(InternalCommunication communication, CommunicationBatch batch, int notificationId, CompletableResult<Notification.Builder> result);

    void loadCommunications(CommunicationBatch batch, CompletableResult<Collection<InternalCommunication>> communicationResults);

    void filterCommunications(Collection<InternalCommunication> filteredList, CompletableResult<Collection<InternalCommunication>> communicationResults);
    
    void updateCommunications(List<InternalCommunication> communications);

    void deliverCommunications(List<InternalCommunication> communications, CompletableResult<Collection<InternalCommunication>> communicationResults);

    void loadScheduledCommunications(CommunicationBatch batch, CompletableResult<Collection<InternalCommunication>> communicationResults);

}
