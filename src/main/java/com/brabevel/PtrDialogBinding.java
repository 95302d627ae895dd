/*
 * Inflates the dialog layout without a parent and binds its close and content images, error code
 * text, title and body texts, and two buttons. The ConstraintLayout root is returned by both
 * getRoot and getRootLayout. Nothing here attaches it, so the caller decides where it is shown.
 * Any missing child aborts inflate with a NullPointerException naming its ID.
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

public final class PtrDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView errorCodeText;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final TextView bigTitleText;

  @NonNull
  public final ImageView dialogImage;

  @NonNull
  public final TextView smallText;

  @NonNull
  public final Button secondaryButton;

  private PtrDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeButton,
      @NonNull TextView errorCodeText, @NonNull Button primaryButton,
      @NonNull TextView bigTitleText, @NonNull ImageView dialogImage, @NonNull TextView smallText,
      @NonNull Button secondaryButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.errorCodeText = errorCodeText;
    this.primaryButton = primaryButton;
    this.bigTitleText = bigTitleText;
    this.dialogImage = dialogImage;
    this.smallText = smallText;
    this.secondaryButton = secondaryButton;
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
  public static PtrDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent no layout parameters are generated for the root, so layout_ attributes on
    // the XML root element take no effect; the caller supplies its own parameters when attaching
    // it.
    View root = inflater.inflate(R.layout.ptr_dialog, null, false);
    // Holds the ID being checked, and the lookup order decides the message: with both
    // ptrDialogBigTv and ptrDialogSmallTv missing, ptrDialogBigTv is named.
    int id;
    missingId: {
      id = R.id.closeDialogBtn;
      ImageView closeButton = ViewBindings.findChildViewById(root, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.error_code_tv;
      TextView errorCodeText = ViewBindings.findChildViewById(root, id);
      if (errorCodeText == null) {
        break missingId;
      }

      id = R.id.primaryPtrDialogButton;
      Button primaryButton = ViewBindings.findChildViewById(root, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.ptrDialogBigTv;
      TextView bigTitleText = ViewBindings.findChildViewById(root, id);
      if (bigTitleText == null) {
        break missingId;
      }

      id = R.id.ptrDialogImg;
      ImageView dialogImage = ViewBindings.findChildViewById(root, id);
      if (dialogImage == null) {
        break missingId;
      }

      // Cast only after the first five lookups succeed. A non-ConstraintLayout root then throws
      // ClassCastException rather than the missing-ID exception, while an earlier missing child
      // still reports its ID.
      ConstraintLayout constraintLayout = (ConstraintLayout) root;

      id = R.id.ptrDialogSmallTv;
      TextView smallText = ViewBindings.findChildViewById(root, id);
      if (smallText == null) {
        break missingId;
      }

      id = R.id.secondaryPtrDialogButton;
      Button secondaryButton = ViewBindings.findChildViewById(root, id);
      if (secondaryButton == null) {
        break missingId;
      }

      return new PtrDialogBinding(constraintLayout, closeButton, errorCodeText,
          primaryButton, bigTitleText, dialogImage, smallText, secondaryButton);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
