/*
 * Wraps the item_manager_work layout so its root LinearLayout and five TextViews can be reached as
 * typed fields. A caller either inflates the layout through inflate, which hands the new root to
 * bind, or calls bind on a view that is already inflated. bind looks up every child by id, and the
 * binding is built only if all five are found.
 */
package com.melretor.cnccontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretor.cnccontrol.R;

public final class ItemManagerWorkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView detailsText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final TextView operatorText;

  @NonNull
  public final TextView quantityText;

  @NonNull
  public final TextView timeText;

  private ItemManagerWorkBinding(@NonNull LinearLayout rootView, @NonNull TextView detailsText,
      @NonNull TextView durationText, @NonNull TextView operatorText,
      @NonNull TextView quantityText, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.detailsText = detailsText;
    this.durationText = durationText;
    this.operatorText = operatorText;
    this.quantityText = quantityText;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemManagerWorkBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemManagerWorkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated detached, with the parent used only for layout parameters.
    // Attaching is done by addView, so the view passed to bind is the inflated root and not the
    // parent.
    View root = inflater.inflate(R.layout.item_manager_work, parent, false);
    // A true attachToParent needs a non-null parent, or addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemManagerWorkBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      // The lookups run in a fixed order, so when several views are absent only the first in this
      // order is reported.
      id = R.id.detailsText;
      TextView detailsText = ViewBindings.findChildViewById(rootView, id);
      if (detailsText == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.operatorText;
      TextView operatorText = ViewBindings.findChildViewById(rootView, id);
      if (operatorText == null) {
        break missingId;
      }

      id = R.id.quantityText;
      TextView quantityText = ViewBindings.findChildViewById(rootView, id);
      if (quantityText == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ItemManagerWorkBinding((LinearLayout) rootView, detailsText, durationText,
          operatorText, quantityText, timeText);
    }
    // This point is reached only by a break, since a full match returns above. getResourceName
    // turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
