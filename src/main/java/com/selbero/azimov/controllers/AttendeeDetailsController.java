/*
 * Controls an attendee's details screen and adds email and direct-message buttons to its bottom
 * bar. Each button appears only when the current attendee holds the permission and has the
 * matching setting on. Each click then checks the sender and the recipient, showing an alert and
 * stopping at the first check that fails. Email is written in a dialog that validates the body,
 * shows progress while sending, and records an analytics event after a successful send. Buttons
 * are rebuilt whenever the sections reload, and analytics subscriptions are cleared on destroy.
 */
package com.selbero.azimov.controllers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.R;
import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.fragments.DirectMessageConversation_Fragment;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeEmailTrackEvent;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.services.AttendeeSetting;
import com.selbero.azimov.services.AuxAttendeeSyncApi;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.BottomBarView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AttendeeDetailsController extends DetailsControllerImpl {

    private final BottomBarView bottomBar;
    private final AnalyticsTrackUseCase analyticsUseCase;
    /**
     * Holds the post-send analytics subscriptions, cleared in onDestroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public AttendeeDetailsController(DetailsView view, DetailScreenComponent component, AnalyticsTrackUseCase analyticsUseCase) {
        super(view, component);
        bottomBar = view.getBottomBar();
        this.analyticsUseCase = analyticsUseCase;
        // Built before the extra attendee data is requested; reloadSections builds them again
        // afterwards.
        addMessagingButtons();
        // The attendee's data the server keeps apart (get-data); the sections refresh once it is stored.
        if (AuxAttendeeSyncApi.isDataExtensionFromWeb()) new AuxAttendeeSyncApi(String.valueOf(mDataObject.serial())).loadAttendee();
    }

    private void addMessagingButtons() {
        // No buttons for the attendee's own profile, nor when neither email nor direct messaging
        // is enabled.
        if(getAttendee().serial() == AttendeeApi.getInstance().getCurrentAttendeeId()) {
            return;
        }

        boolean emailEnabled = isEmailEnabled();
        boolean messagingEnabled = isDirectMessagingEnabled();

        if(!(emailEnabled || messagingEnabled)) {
            return;
        }

        mView.showBottomBar();
        // Clears old items first, so calls from reloadSections do not duplicate the buttons.
        bottomBar.removeItemViews();
        bottomBar.style();

        if(emailEnabled) {
            String emailString = mContext.getString(R.string.email);
            new BarItem.BarItemBuilder(emailString, null)
                    .onClickListener(v -> {
                        // A sender with no email but a created profile is sent to edit their own
                        // profile when editing is allowed, or just told otherwise; a sender
                        // without a profile passes this check.
                        if(!AttendeeMessagingApi.getInstance().hasCurrentAttendeeEmail(mContext) && AttendeeApi.getInstance().hasProfileCreated()) {
                            if(CONFIG.attendeesEnableProfileEditing()) {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(mContext.getString(R.string.attendee_email_sender_no_email_edit))
                                        .setNegativeButton(R.string.cancel, null)
                                        .setPositiveButton(SEMANTICS.editButton(), (dialog, which) ->
                                                Attendee.launchDetailsPageFromAttendeeSerial(
                                                        AttendeeApi.getInstance().getCurrentAttendeeId()
                                                )
                                        )
                                        .create()
                                        .show();
                            } else {
                                AlertUtil.getActionableAlert(bottomBar)
                                        .text(mContext.getString(R.string.attendee_email_sender_no_email))
                                        .show();
                            }
                            return;
                        }

                        // The recipient must have an email and must not have opted out of email
                        // messages.
                        if(!AttendeeMessagingApi.hasAttendeeEmail(mContext, getAttendee())) {
                            AlertUtil.getActionableAlert(bottomBar)
                                    .text(mContext.getString(R.string.attendee_email_receiver_no_email, mDataObject.name()))
                                    .show();
                            return;
                        }

                        if(!AttendeeMessagingApi.hasAllowedEmailMessages(getAttendee())) {
                            AlertUtil.getActionableAlert(bottomBar)
                                    .text(mContext.getString(R.string.attendee_email_receiver_opted_out, mDataObject.name()))
                                    .show();
                            return;
                        }

                        showEmailPopup();
                    })
                    .addToBar(bottomBar)
                    .build();
        }

        if(messagingEnabled) {
            String mDirectMessageTitle = SEMANTICS.sendDirectMessageTitle();

            new BarItem.BarItemBuilder(mDirectMessageTitle, null)
                    .onClickListener(v -> {
                        // The recipient's opt-in is the only check here; the conversation opens by
                        // the attendee's serial.
                        if (!AttendeeMessagingApi.hasAllowedDirectMessages(getAttendee())) {
                            AlertUtil.getActionableAlert(bottomBar)
                                    .text(mContext.getString(R.string.attendee_direct_message_receiver_opted_out, mDataObject.name()))
                                    .show();
                            return;
                        }

                        DirectMessageConversation_Fragment.launch(mDataObject.serial());
                    })
                    .addToBar(bottomBar)
                    .build();
        }

        mView.showBottomBar();
    }

    private boolean isDirectMessagingEnabled() {
        // Needs both the permission and the current attendee's own DIRECT_MESSAGE setting.
        return AttendeeMessagingApi.hasCurrentAttendeeDirectMessagePermission(mContext) &&
                AttendeeMessagingApi.hasCurrentAttendeeAllowedSetting(AttendeeSetting.DIRECT_MESSAGE);
    }

    private boolean isEmailEnabled() {
        // Needs both the permission and the current attendee's own EMAIL setting.
        return AttendeeMessagingApi.hasCurrentAttendeeEmailPermission(mContext) &&
                AttendeeMessagingApi.hasCurrentAttendeeAllowedSetting(AttendeeSetting.EMAIL);
    }

    private Attendee getAttendee() {
        return (Attendee) mDataObject;
    }

    private boolean isEditable() {
        return AttendeeApi.getInstance().isCurrentAttendee(mDataObject) && CONFIG.attendeesEnableProfileEditing();
    }

    @Override
    protected DetailsSectionFactory getDetailsSectionFactory() {
        // Sections come from the injected component, built for this data object and view.
        return mComponent.getDetailsSectionFactory(mDataObject, mView);
    }

    private void showEmailPopup() {
        View contentView = View.inflate(getActivity(), R.layout.message_popup, null);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(mContext.getString(R.string.attendee_email_popup_title, mDataObject.name()))
                .setView(contentView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.message_popup_send, null)
                .create();
        // The positive button's listener is replaced after the dialog is shown, so a validation
        // failure no longer auto-dismisses the dialog and the user can correct the input.
        dialog.setOnShowListener(dialogInterface -> {
                    Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(view -> {
                        if (NetworkUtil.internetConnectedOrAlert()) {
                            TextView bodyTextView = (TextView) contentView.findViewById(R.id.message_body);
                            String body = bodyTextView.getText().toString().trim();
                            // An empty or whitespace-only body marks the field in error and keeps
                            // the dialog open; the subject may be empty.
                            if (TextUtils.isEmpty(body)) {
                                bodyTextView.setError(mContext.getString(R.string.attendee_email_body_mandatory));
                                return;
                            }

                            ProgressDialog progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setMessage(mContext.getString(R.string.attendee_email_sending));
                            // Cannot be cancelled, so it stays up until the send callback
                            // dismisses it.
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            TextView subjectTextView = (TextView) contentView.findViewById(R.id.message_subject);
                            String subject = subjectTextView.getText().toString().trim();

                            AttendeeMessagingApi.getInstance().sendEmail(mDataObject.serial(), subject, body, result -> {
                                progressDialog.dismiss();
                                // On success the dialog closes and the success popup shows in
                                // doFinally, whether the analytics call succeeds or fails; on
                                // failure the dialog stays open so the user can retry.
                                if (result) {
                                    Disposable subscription =
                                            fireEmailAnalytics()
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .doFinally(() -> {
                                                        dialog.dismiss();
                                                        AlertUtil.getPopupAlert()
                                                                .text(R.string.attendee_email_sent_success)
                                                                .show();
                                                    })
                                                    .subscribe();
                                    disposables.add(subscription);
                                } else {
                                    AlertUtil.getPopupAlert()
                                            .text(R.string.attendee_email_sent_failed)
                                            .show();
                                }
                            });
                        }
                    });
                }
        );

        dialog.show();
    }

    private Completable fireEmailAnalytics() {
        return Completable
                .fromAction(() -> {
                    boolean isCurrentUserAnonymous = Product.getInstance()
                            .getAppComponent(AnalyticsComponent.class)
                            .getAnalyticsUseCase()
                            .isAnonymous();
                    // An anonymous sender is recorded with the literal string "null" instead of an
                    // id.
                    String senderOriginalId = isCurrentUserAnonymous ? "null" : AttendeeApi.getInstance().getCurrentAttendeeOriginalSerial();

                    // The whole event runs on an io thread through subscribeOn.
                    analyticsUseCase.track(new AttendeeEmailTrackEvent(senderOriginalId), e -> e);
                })
                .subscribeOn(Schedulers.io());
    }

    @Override
    public void reloadSections() {
        super.reloadSections();
        // The base reload rebuilds the sections first, then the buttons are added again.
        addMessagingButtons();
    }

    @Override
    public void onDestroy() {
        // Disposes pending analytics work before the base controller is destroyed.
        disposables.clear();
        super.onDestroy();
    }
}
