/*
 * Wraps the item_operator_work layout, whose root is a MaterialCardView, and exposes its six
 * TextViews as fields. The two inflate overloads build the view tree and pass its root to bind.
 * bind can also be called directly on an existing view. bind resolves each child id in turn and
 * throws at the first one it cannot find, so a binding object always holds all six views.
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

public final class ItemOperatorWorkBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvWorkMachine;

  @NonNull
  public final TextView tvWorkNorm;

  @NonNull
  public final TextView tvWorkOperation;

  @NonNull
  public final TextView tvWorkPart;

  @NonNull
  public final TextView tvWorkQuantity;

  @NonNull
  public final TextView tvWorkTime;

  private ItemOperatorWorkBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView tvWorkMachine, @NonNull TextView tvWorkNorm,
      @NonNull TextView tvWorkOperation, @NonNull TextView tvWorkPart,
      @NonNull TextView tvWorkQuantity, @NonNull TextView tvWorkTime) {
    this.rootView = rootView;
    this.tvWorkMachine = tvWorkMachine;
    this.tvWorkNorm = tvWorkNorm;
    this.tvWorkOperation = tvWorkOperation;
    this.tvWorkPart = tvWorkPart;
    this.tvWorkQuantity = tvWorkQuantity;
    this.tvWorkTime = tvWorkTime;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOperatorWorkBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the card is created standalone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOperatorWorkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the card itself. Attaching is then done explicitly by
    // addView, which keeps bind working on the card rather than on the parent container.
    View root = inflater.inflate(R.layout.item_operator_work, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOperatorWorkBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      // The ids are checked in declaration order, so the error names the earliest missing view,
      // even if later ones are also absent.
      id = R.id.tvWorkMachine;
      TextView tvWorkMachine = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkMachine == null) {
        break missingId;
      }

      id = R.id.tvWorkNorm;
      TextView tvWorkNorm = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkNorm == null) {
        break missingId;
      }

      id = R.id.tvWorkOperation;
      TextView tvWorkOperation = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkOperation == null) {
        break missingId;
      }

      id = R.id.tvWorkPart;
      TextView tvWorkPart = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkPart == null) {
        break missingId;
      }

      id = R.id.tvWorkQuantity;
      TextView tvWorkQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkQuantity == null) {
        break missingId;
      }

      id = R.id.tvWorkTime;
      TextView tvWorkTime = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkTime == null) {
        break missingId;
      }

      // This assumes the layout's root element is a MaterialCardView. Any other root type fails
      // here with ClassCastException.
      return new ItemOperatorWorkBinding((MaterialCardView) rootView, tvWorkMachine, tvWorkNorm,
          tvWorkOperation, tvWorkPart, tvWorkQuantity, tvWorkTime);
    }
    // Reached only by breaking out of the block. The id still holds the failed lookup, and
    // getResourceName converts it into a readable resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
