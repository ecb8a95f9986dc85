/*
 * Gives typed access to the three buttons and four text views of the item_admin_part card layout.
 * inflate builds the layout and passes its root to bind. bind resolves all seven ids in order and
 * either returns a binding with every field set or throws a NullPointerException whose message
 * carries the resource name of the first id it could not find.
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
 * Immutable holder; the private constructor runs only from bind, after all seven views are found.
 */
public final class ItemAdminPartBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView partCode;

  @NonNull
  public final MaterialButton partEditButton;

  @NonNull
  public final TextView partName;

  @NonNull
  public final TextView partNorm;

  @NonNull
  public final MaterialButton partQrButton;

  @NonNull
  public final TextView partStatus;

  @NonNull
  public final MaterialButton partToggleButton;

  private ItemAdminPartBinding(@NonNull MaterialCardView rootView, @NonNull TextView partCode,
      @NonNull MaterialButton partEditButton, @NonNull TextView partName,
      @NonNull TextView partNorm, @NonNull MaterialButton partQrButton,
      @NonNull TextView partStatus, @NonNull MaterialButton partToggleButton) {
    this.rootView = rootView;
    this.partCode = partCode;
    this.partEditButton = partEditButton;
    this.partName = partName;
    this.partNorm = partNorm;
    this.partQrButton = partQrButton;
    this.partStatus = partStatus;
    this.partToggleButton = partToggleButton;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminPartBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root card has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminPartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so that the card, not parent, reaches bind; the separate addView
    // runs only when attachToParent is true and then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_admin_part, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminPartBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Seven lookups run in field order. With partNorm and partStatus both absent, the first three
    // succeed, id ends as R.id.partNorm, and partQrButton, partStatus and partToggleButton are
    // never searched.
    missingId: {
      id = R.id.partCode;
      TextView partCode = ViewBindings.findChildViewById(rootView, id);
      if (partCode == null) {
        break missingId;
      }

      id = R.id.partEditButton;
      MaterialButton partEditButton = ViewBindings.findChildViewById(rootView, id);
      if (partEditButton == null) {
        break missingId;
      }

      id = R.id.partName;
      TextView partName = ViewBindings.findChildViewById(rootView, id);
      if (partName == null) {
        break missingId;
      }

      id = R.id.partNorm;
      TextView partNorm = ViewBindings.findChildViewById(rootView, id);
      if (partNorm == null) {
        break missingId;
      }

      id = R.id.partQrButton;
      MaterialButton partQrButton = ViewBindings.findChildViewById(rootView, id);
      if (partQrButton == null) {
        break missingId;
      }

      id = R.id.partStatus;
      TextView partStatus = ViewBindings.findChildViewById(rootView, id);
      if (partStatus == null) {
        break missingId;
      }

      id = R.id.partToggleButton;
      MaterialButton partToggleButton = ViewBindings.findChildViewById(rootView, id);
      if (partToggleButton == null) {
        break missingId;
      }

      // The cast to MaterialCardView happens only here, after all lookups, so a root of another
      // type reaches it only if every id was found.
      return new ItemAdminPartBinding((MaterialCardView) rootView, partCode, partEditButton,
          partName, partNorm, partQrButton, partStatus, partToggleButton);
    }
    // id is read after the block, so its last assigned value is exactly the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
