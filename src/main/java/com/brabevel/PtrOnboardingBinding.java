/*
 * Inflates the onboarding layout without a parent and binds its buttons, images, titles and
 * content container. Three included explanation blocks are each wrapped in their own
 * ExplanationBinding through bind. The nested bindings do their own lookups, so a child missing
 * inside an included block surfaces as that binding's exception before later top-level IDs are
 * checked. The ConstraintLayout root is returned by both getRoot and getRootLayout, and this class
 * does not attach it anywhere.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;

public final class PtrOnboardingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Wraps the included view found under bluetooth_connectivity; its description, image and title
   * are reached through this nested binding rather than through fields here.
   */
  @NonNull
  public final ExplanationBinding bluetoothConnectivity;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final TextView grantPermissionDescription;

  @NonNull
  public final TextView grantPermissionTitle;

  @NonNull
  public final ExplanationBinding locationServices;

  @NonNull
  public final ExplanationBinding privacyDisclosure;

  @NonNull
  public final Button readMoreButton;

  @NonNull
  public final Button viewOptionsButton;

  @NonNull
  public final ImageView wayFinderImage;

  private PtrOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ExplanationBinding bluetoothConnectivity, @NonNull ImageView closeButton,
      @NonNull ConstraintLayout contentContainer,
      @NonNull TextView grantPermissionDescription, @NonNull TextView grantPermissionTitle,
      @NonNull ExplanationBinding locationServices,
      @NonNull ExplanationBinding privacyDisclosure, @NonNull Button readMoreButton,
      @NonNull Button viewOptionsButton, @NonNull ImageView wayFinderImage) {
    this.rootView = rootView;
    this.bluetoothConnectivity = bluetoothConnectivity;
    this.closeButton = closeButton;
    this.contentContainer = contentContainer;
    this.grantPermissionDescription = grantPermissionDescription;
    this.grantPermissionTitle = grantPermissionTitle;
    this.locationServices = locationServices;
    this.privacyDisclosure = privacyDisclosure;
    this.readMoreButton = readMoreButton;
    this.viewOptionsButton = viewOptionsButton;
    this.wayFinderImage = wayFinderImage;
  }

  @NonNull
  public final ConstraintLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static PtrOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no generated layout parameters and stays detached; the
    // caller is responsible for attaching it.
    View root = inflater.inflate(R.layout.ptr_onboarding_view, null, false);
    int id;
    missingId: {
      id = R.id.bluetooth_connectivity;
      // Looked up as a plain View because only its presence is checked here;
      // ExplanationBinding.bind then casts it to ConstraintLayout and finds its children.
      View bluetoothConnectivity = ViewBindings.findChildViewById(root, id);
      if (bluetoothConnectivity == null) {
        break missingId;
      }
      // Called right after the null check, so an incomplete included block fails here, with the
      // nested ID in the message, before close_button is looked up.
      ExplanationBinding bluetoothConnectivityBinding = ExplanationBinding.bind(bluetoothConnectivity);

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(root, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.content_container;
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(root, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(root, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.grant_permission_description;
      TextView grantPermissionDescription = ViewBindings.findChildViewById(root, id);
      if (grantPermissionDescription == null) {
        break missingId;
      }

      id = R.id.grant_permission_title;
      TextView grantPermissionTitle = ViewBindings.findChildViewById(root, id);
      if (grantPermissionTitle == null) {
        break missingId;
      }

      id = R.id.location_services;
      View locationServices = ViewBindings.findChildViewById(root, id);
      if (locationServices == null) {
        break missingId;
      }
      // Each included block is bound on its own, and bind searches only under that block's root,
      // so the same child IDs inside different blocks do not clash.
      ExplanationBinding locationServicesBinding = ExplanationBinding.bind(locationServices);

      id = R.id.privacy_disclosure;
      View privacyDisclosure = ViewBindings.findChildViewById(root, id);
      if (privacyDisclosure == null) {
        break missingId;
      }
      ExplanationBinding privacyDisclosureBinding = ExplanationBinding.bind(privacyDisclosure);

      id = R.id.read_more_button;
      Button readMoreButton = ViewBindings.findChildViewById(root, id);
      if (readMoreButton == null) {
        break missingId;
      }

      id = R.id.view_options_button;
      Button viewOptionsButton = ViewBindings.findChildViewById(root, id);
      if (viewOptionsButton == null) {
        break missingId;
      }

      id = R.id.way_finder_image;
      ImageView wayFinderImage = ViewBindings.findChildViewById(root, id);
      if (wayFinderImage == null) {
        break missingId;
      }

      // The root cast happens only after every lookup and nested bind has succeeded, so a wrong
      // root type shows up as ClassCastException only when all IDs are present.
      return new PtrOnboardingBinding((ConstraintLayout) root, bluetoothConnectivityBinding, closeButton, contentContainer, grantPermissionDescription, grantPermissionTitle, locationServicesBinding, privacyDisclosureBinding, readMoreButton, viewOptionsButton, wayFinderImage);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
