/*
 * Gives typed access to the delete and edit buttons and the three text views of the
 * item_admin_operation card layout. An instance is built either through inflate, which inflates
 * the layout and then calls bind, or through bind on an existing tree. bind looks the ids up in a
 * fixed order and throws on the first one it cannot find, so every field of a returned binding is
 * non-null.
 */
package com.melretor.cnccontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.melretor.cnccontrol.R;

/**
 * Holds only final view references from one inflated card and keeps no other state.
 */
public final class ItemAdminOperationBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton operationDeleteButton;

  @NonNull
  public final MaterialButton operationEditButton;

  @NonNull
  public final TextView operationName;

  @NonNull
  public final TextView operationNorm;

  @NonNull
  public final TextView operationTools;

  private ItemAdminOperationBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton operationDeleteButton, @NonNull MaterialButton operationEditButton,
      @NonNull TextView operationName, @NonNull TextView operationNorm,
      @NonNull TextView operationTools) {
    this.rootView = rootView;
    this.operationDeleteButton = operationDeleteButton;
    this.operationEditButton = operationEditButton;
    this.operationName = operationName;
    this.operationNorm = operationNorm;
    this.operationTools = operationTools;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminOperationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so nothing is attached and no parent
    // layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminOperationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the card as the value handed to bind; attaching it
    // afterwards through addView needs a non-null parent.
    View root = inflater.inflate(R.layout.item_admin_operation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminOperationBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Order matters for the error: operationDeleteButton is checked first, so if both buttons are
    // missing, the message names operationDeleteButton and operationEditButton is never searched.
    missingId: {
      id = R.id.operationDeleteButton;
      MaterialButton operationDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (operationDeleteButton == null) {
        break missingId;
      }

      id = R.id.operationEditButton;
      MaterialButton operationEditButton = ViewBindings.findChildViewById(rootView, id);
      if (operationEditButton == null) {
        break missingId;
      }

      id = R.id.operationName;
      TextView operationName = ViewBindings.findChildViewById(rootView, id);
      if (operationName == null) {
        break missingId;
      }

      id = R.id.operationNorm;
      TextView operationNorm = ViewBindings.findChildViewById(rootView, id);
      if (operationNorm == null) {
        break missingId;
      }

      id = R.id.operationTools;
      TextView operationTools = ViewBindings.findChildViewById(rootView, id);
      if (operationTools == null) {
        break missingId;
      }

      // The cast to MaterialCardView comes only after all five lookups succeed.
      return new ItemAdminOperationBinding((MaterialCardView) rootView, operationDeleteButton,
          operationEditButton, operationName, operationNorm, operationTools);
    }
    // id holds the failing lookup's value, since it is read only after the block is left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
