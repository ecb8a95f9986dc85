/*
 * Gives typed access to the two buttons and three text views of the item_admin_machine card
 * layout. inflate inflates the layout and forwards its root to bind. bind resolves the five ids in
 * order and returns a binding only when all are found; otherwise it throws with the name of the
 * first missing one.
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
 * The root and all five view fields are final and set once by the private constructor, which only
 * bind calls.
 */
public final class ItemAdminMachineBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView machineCode;

  @NonNull
  public final TextView machineName;

  @NonNull
  public final MaterialButton machineQrButton;

  @NonNull
  public final TextView machineStatus;

  @NonNull
  public final MaterialButton machineToggleButton;

  private ItemAdminMachineBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView machineCode, @NonNull TextView machineName,
      @NonNull MaterialButton machineQrButton, @NonNull TextView machineStatus,
      @NonNull MaterialButton machineToggleButton) {
    this.rootView = rootView;
    this.machineCode = machineCode;
    this.machineName = machineName;
    this.machineQrButton = machineQrButton;
    this.machineStatus = machineStatus;
    this.machineToggleButton = machineToggleButton;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attaching, so the root card gets no layout params from a parent.
   */
  @NonNull
  public static ItemAdminMachineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminMachineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the card, not parent; addView below
    // attaches it only when asked, and then requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_admin_machine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminMachineBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // If machineQrButton is missing, machineCode and machineName are found, id becomes
    // R.id.machineQrButton, and the thrown message names that id; machineStatus and
    // machineToggleButton are never searched.
    missingId: {
      id = R.id.machineCode;
      TextView machineCode = ViewBindings.findChildViewById(rootView, id);
      if (machineCode == null) {
        break missingId;
      }

      id = R.id.machineName;
      TextView machineName = ViewBindings.findChildViewById(rootView, id);
      if (machineName == null) {
        break missingId;
      }

      id = R.id.machineQrButton;
      MaterialButton machineQrButton = ViewBindings.findChildViewById(rootView, id);
      if (machineQrButton == null) {
        break missingId;
      }

      id = R.id.machineStatus;
      TextView machineStatus = ViewBindings.findChildViewById(rootView, id);
      if (machineStatus == null) {
        break missingId;
      }

      id = R.id.machineToggleButton;
      MaterialButton machineToggleButton = ViewBindings.findChildViewById(rootView, id);
      if (machineToggleButton == null) {
        break missingId;
      }

      return new ItemAdminMachineBinding((MaterialCardView) rootView, machineCode, machineName,
          machineQrButton, machineStatus, machineToggleButton);
    }
    // The message is the fixed prefix joined with the resource name from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
