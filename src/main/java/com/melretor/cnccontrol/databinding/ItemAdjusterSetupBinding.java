/*
 * Holds typed references to the six text views inside the item_adjuster_setup layout, whose root
 * is a MaterialCardView. inflate builds the layout and passes its root to bind. bind finds each
 * text view by id in a fixed order and either returns a complete binding or throws, naming the
 * first missing view.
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

import com.google.android.material.card.MaterialCardView;
import com.melretor.cnccontrol.R;

/**
 * Immutable; the private constructor means every instance comes from bind with all six views
 * present.
 */
public final class ItemAdjusterSetupBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvSetupMachine;

  @NonNull
  public final TextView tvSetupNorm;

  @NonNull
  public final TextView tvSetupOperation;

  @NonNull
  public final TextView tvSetupPart;

  @NonNull
  public final TextView tvSetupTime;

  @NonNull
  public final TextView tvSetupUser;

  private ItemAdjusterSetupBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView tvSetupMachine, @NonNull TextView tvSetupNorm,
      @NonNull TextView tvSetupOperation, @NonNull TextView tvSetupPart,
      @NonNull TextView tvSetupTime, @NonNull TextView tvSetupUser) {
    this.rootView = rootView;
    this.tvSetupMachine = tvSetupMachine;
    this.tvSetupNorm = tvSetupNorm;
    this.tvSetupOperation = tvSetupOperation;
    this.tvSetupPart = tvSetupPart;
    this.tvSetupTime = tvSetupTime;
    this.tvSetupUser = tvSetupUser;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdjusterSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdjusterSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that the card itself is returned and handed to bind; if
    // attachToParent is true, the card is then added to parent, which must not be null.
    View root = inflater.inflate(R.layout.item_adjuster_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdjusterSetupBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Lookups run in field order. For example, with tvSetupNorm absent, tvSetupMachine succeeds,
    // id becomes R.id.tvSetupNorm, and the block is left before tvSetupOperation is searched.
    missingId: {
      id = R.id.tvSetupMachine;
      TextView tvSetupMachine = ViewBindings.findChildViewById(rootView, id);
      if (tvSetupMachine == null) {
        break missingId;
      }

      id = R.id.tvSetupNorm;
      TextView tvSetupNorm = ViewBindings.findChildViewById(rootView, id);
      if (tvSetupNorm == null) {
        break missingId;
      }

      id = R.id.tvSetupOperation;
      TextView tvSetupOperation = ViewBindings.findChildViewById(rootView, id);
      if (tvSetupOperation == null) {
        break missingId;
      }

      id = R.id.tvSetupPart;
      TextView tvSetupPart = ViewBindings.findChildViewById(rootView, id);
      if (tvSetupPart == null) {
        break missingId;
      }

      id = R.id.tvSetupTime;
      TextView tvSetupTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSetupTime == null) {
        break missingId;
      }

      id = R.id.tvSetupUser;
      TextView tvSetupUser = ViewBindings.findChildViewById(rootView, id);
      if (tvSetupUser == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a root that is not a
      // MaterialCardView fails with ClassCastException rather than the missing-view error.
      return new ItemAdjusterSetupBinding((MaterialCardView) rootView, tvSetupMachine, tvSetupNorm,
          tvSetupOperation, tvSetupPart, tvSetupTime, tvSetupUser);
    }
    // Converts the id left by the break into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
