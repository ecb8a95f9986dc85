/*
 * Wraps an inflated item_manager_setup row and exposes createdText, machineText, operationText and
 * setupUserText as typed TextViews. The inflate overloads build the row and pass it to bind. bind
 * resolves the four ids in that order and throws on the first one that is absent. A returned
 * binding therefore holds all four views, together with the LinearLayout root that getRoot
 * returns.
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

/* View binding for layout {@code item_manager_setup}.
 */
public final class ItemManagerSetupBinding implements ViewBinding {
  /**
   * Kept as LinearLayout so getRoot can return that type without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView createdText;

  @NonNull
  public final TextView machineText;

  @NonNull
  public final TextView operationText;

  @NonNull
  public final TextView setupUserText;

  /**
   * Only bind calls this constructor, and only after confirming that each argument is non-null.
   */
  private ItemManagerSetupBinding(@NonNull LinearLayout rootView, @NonNull TextView createdText,
      @NonNull TextView machineText, @NonNull TextView operationText,
      @NonNull TextView setupUserText) {
    this.rootView = rootView;
    this.createdText = createdText;
    this.machineText = machineText;
    this.operationText = operationText;
    this.setupUserText = setupUserText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemManagerSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so the returned view is the row root, then attaches it by
   * hand only when attachToParent is true. In that case parent must not be null.
   */
  @NonNull
  public static ItemManagerSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_manager_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemManagerSetupBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it identifies the view that was not found.
    int id;
    missingId: {
      id = R.id.createdText;
      TextView createdText = ViewBindings.findChildViewById(rootView, id);
      if (createdText == null) {
        break missingId;
      }

      id = R.id.machineText;
      TextView machineText = ViewBindings.findChildViewById(rootView, id);
      if (machineText == null) {
        break missingId;
      }

      id = R.id.operationText;
      TextView operationText = ViewBindings.findChildViewById(rootView, id);
      if (operationText == null) {
        break missingId;
      }

      id = R.id.setupUserText;
      TextView setupUserText = ViewBindings.findChildViewById(rootView, id);
      if (setupUserText == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type throws ClassCastException here.
      return new ItemManagerSetupBinding((LinearLayout) rootView, createdText, machineText,
          operationText, setupUserText);
    }
    // For example, if createdText resolves but machineText does not, id is R.id.machineText and
    // the message ends with id/machineText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
