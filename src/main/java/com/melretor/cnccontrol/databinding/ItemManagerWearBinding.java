/*
 * Wraps an inflated item_manager_wear row and exposes commentText, quantityText, toolText and
 * userText as typed TextViews. The inflate overloads build the row and hand it to bind. bind
 * resolves those four ids in order and creates the binding only after all of them are found. On
 * the first id it cannot find, it throws a NullPointerException naming that id instead of
 * returning a binding with gaps.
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

/* View binding for layout {@code item_manager_wear}.
 */
public final class ItemManagerWearBinding implements ViewBinding {
  /**
   * Exposed through getRoot with its LinearLayout type, so callers can use it without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView commentText;

  @NonNull
  public final TextView quantityText;

  @NonNull
  public final TextView toolText;

  @NonNull
  public final TextView userText;

  /**
   * Reached only from bind, after every lookup has returned non-null, so each field it sets is
   * non-null.
   */
  private ItemManagerWearBinding(@NonNull LinearLayout rootView, @NonNull TextView commentText,
      @NonNull TextView quantityText, @NonNull TextView toolText, @NonNull TextView userText) {
    this.rootView = rootView;
    this.commentText = commentText;
    this.quantityText = quantityText;
    this.toolText = toolText;
    this.userText = userText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemManagerWearBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so layout params resolve, with attachToRoot false. The
   * row is attached by hand when attachToParent is true, which dereferences parent.
   */
  @NonNull
  public static ItemManagerWearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_manager_wear, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemManagerWearBinding bind(@NonNull View rootView) {
    // Updated before every lookup so the throw can name the failing id.
    int id;
    missingId: {
      id = R.id.commentText;
      TextView commentText = ViewBindings.findChildViewById(rootView, id);
      if (commentText == null) {
        break missingId;
      }

      id = R.id.quantityText;
      TextView quantityText = ViewBindings.findChildViewById(rootView, id);
      if (quantityText == null) {
        break missingId;
      }

      id = R.id.toolText;
      TextView toolText = ViewBindings.findChildViewById(rootView, id);
      if (toolText == null) {
        break missingId;
      }

      id = R.id.userText;
      TextView userText = ViewBindings.findChildViewById(rootView, id);
      if (userText == null) {
        break missingId;
      }

      // The cast requires item_manager_wear to have a LinearLayout root.
      return new ItemManagerWearBinding((LinearLayout) rootView, commentText, quantityText, toolText,
          userText);
    }
    // For example, if commentText and quantityText resolve but toolText is absent, id holds
    // R.id.toolText and the message ends with id/toolText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
