/*
 * Wraps an inflated item_manager_tool row and exposes four TextViews, categoryText, codeText,
 * nameText and stockText, as typed fields. Either inflate overload builds the row and calls bind.
 * bind looks up the ids in that order and constructs the binding only when all four are present.
 * Otherwise it throws a NullPointerException naming the first absent id, so a built instance never
 * holds a null view.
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

/* View binding for layout {@code item_manager_tool}.
 */
public final class ItemManagerToolBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as LinearLayout, matching the cast performed in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView categoryText;

  @NonNull
  public final TextView codeText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView stockText;

  /**
   * Private, so bind is the only way to build an instance, and bind passes only views it has
   * checked for null.
   */
  private ItemManagerToolBinding(@NonNull LinearLayout rootView,
      @NonNull TextView categoryText, @NonNull TextView codeText, @NonNull TextView nameText,
      @NonNull TextView stockText) {
    this.rootView = rootView;
    this.categoryText = categoryText;
    this.codeText = codeText;
    this.nameText = nameText;
    this.stockText = stockText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemManagerToolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is false in the inflater call so bind receives the row root rather than the
   * parent. addView follows only when attachToParent is true, and parent must then be non-null.
   */
  @NonNull
  public static ItemManagerToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_manager_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemManagerToolBinding bind(@NonNull View rootView) {
    // Carries the id of the current lookup into the error path after a break.
    int id;
    missingId: {
      id = R.id.categoryText;
      TextView categoryText = ViewBindings.findChildViewById(rootView, id);
      if (categoryText == null) {
        break missingId;
      }

      id = R.id.codeText;
      TextView codeText = ViewBindings.findChildViewById(rootView, id);
      if (codeText == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.stockText;
      TextView stockText = ViewBindings.findChildViewById(rootView, id);
      if (stockText == null) {
        break missingId;
      }

      // Succeeds only when the layout root is a LinearLayout; otherwise a ClassCastException is
      // thrown.
      return new ItemManagerToolBinding((LinearLayout) rootView, categoryText, codeText, nameText,
          stockText);
    }
    // For instance, with categoryText and codeText found but nameText missing, the message ends
    // with id/nameText and stockText is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
