/*
 * Wraps an inflated item_manager_breakdown row and exposes its two TextViews, detailText and
 * labelText. inflate builds the row and passes it to bind. bind resolves detailText first, then
 * labelText, and throws on the first one that is absent, so a built binding has both views.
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

/* View binding for layout {@code item_manager_breakdown}.
 */
public final class ItemManagerBreakdownBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final TextView labelText;

  private ItemManagerBreakdownBinding(@NonNull LinearLayout rootView,
      @NonNull TextView detailText, @NonNull TextView labelText) {
    this.rootView = rootView;
    this.detailText = detailText;
    this.labelText = labelText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemManagerBreakdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot stays false, so bind gets the row itself. parent is used directly only when
   * attachToParent is true, so it must then be non-null.
   */
  @NonNull
  public static ItemManagerBreakdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_manager_breakdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemManagerBreakdownBinding bind(@NonNull View rootView) {
    // Names the id under lookup so the exception can report it.
    int id;
    missingId: {
      id = R.id.detailText;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // Requires the row root to be a LinearLayout.
      return new ItemManagerBreakdownBinding((LinearLayout) rootView, detailText, labelText);
    }
    // If both views are missing, only detailText is reported, because the lookups stop at the
    // first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
