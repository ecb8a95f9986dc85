/*
 * Wraps an inflated item_admin_tool card and exposes its eight child views as typed fields, so
 * callers need no lookups of their own. Both inflate overloads build the view tree and pass it to
 * bind. bind resolves the child ids one at a time in a fixed order and calls the private
 * constructor only after all of them are found. Code that already holds an inflated view can call
 * bind directly. A built instance therefore holds every view, and a layout that lacks any of them
 * makes bind throw instead of returning a partial object.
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

/* View binding for layout {@code item_admin_tool}.
 */
public final class ItemAdminToolBinding implements ViewBinding {
  /**
   * Returned by getRoot with its concrete card type, so callers can use card methods without a
   * cast.
   */
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Each public view field is set once in the constructor from a lookup that bind has already
   * checked, so none is null on a built instance.
   */
  @NonNull
  public final TextView toolCategory;

  @NonNull
  public final TextView toolCode;

  @NonNull
  public final MaterialButton toolEditButton;

  @NonNull
  public final MaterialButton toolMinusButton;

  @NonNull
  public final TextView toolName;

  @NonNull
  public final MaterialButton toolPlusButton;

  @NonNull
  public final TextView toolStock;

  @NonNull
  public final TextView toolWorn;

  private ItemAdminToolBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView toolCategory, @NonNull TextView toolCode,
      @NonNull MaterialButton toolEditButton, @NonNull MaterialButton toolMinusButton,
      @NonNull TextView toolName, @NonNull MaterialButton toolPlusButton,
      @NonNull TextView toolStock, @NonNull TextView toolWorn) {
    this.rootView = rootView;
    this.toolCategory = toolCategory;
    this.toolCode = toolCode;
    this.toolEditButton = toolEditButton;
    this.toolMinusButton = toolMinusButton;
    this.toolName = toolName;
    this.toolPlusButton = toolPlusButton;
    this.toolStock = toolStock;
    this.toolWorn = toolWorn;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to resolve the root's layout params against, and
   * nothing is attached.
   */
  @NonNull
  public static ItemAdminToolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only for layout params, with attachToRoot false. The view is
   * added by hand afterwards when attachToParent is set, so a true flag needs a non-null parent.
   */
  @NonNull
  public static ItemAdminToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_admin_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminToolBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so after a break it still names the first child that was not
    // found.
    int id;
    missingId: {
      id = R.id.toolCategory;
      TextView toolCategory = ViewBindings.findChildViewById(rootView, id);
      if (toolCategory == null) {
        break missingId;
      }

      id = R.id.toolCode;
      TextView toolCode = ViewBindings.findChildViewById(rootView, id);
      if (toolCode == null) {
        break missingId;
      }

      id = R.id.toolEditButton;
      MaterialButton toolEditButton = ViewBindings.findChildViewById(rootView, id);
      if (toolEditButton == null) {
        break missingId;
      }

      id = R.id.toolMinusButton;
      MaterialButton toolMinusButton = ViewBindings.findChildViewById(rootView, id);
      if (toolMinusButton == null) {
        break missingId;
      }

      id = R.id.toolName;
      TextView toolName = ViewBindings.findChildViewById(rootView, id);
      if (toolName == null) {
        break missingId;
      }

      id = R.id.toolPlusButton;
      MaterialButton toolPlusButton = ViewBindings.findChildViewById(rootView, id);
      if (toolPlusButton == null) {
        break missingId;
      }

      id = R.id.toolStock;
      TextView toolStock = ViewBindings.findChildViewById(rootView, id);
      if (toolStock == null) {
        break missingId;
      }

      id = R.id.toolWorn;
      TextView toolWorn = ViewBindings.findChildViewById(rootView, id);
      if (toolWorn == null) {
        break missingId;
      }

      // The cast assumes the layout root is a MaterialCardView; any other root type fails here
      // with ClassCastException.
      return new ItemAdminToolBinding((MaterialCardView) rootView, toolCategory, toolCode,
          toolEditButton, toolMinusButton, toolName, toolPlusButton, toolStock, toolWorn);
    }
    // For example, if only toolCode is absent, id still equals R.id.toolCode and the message ends
    // with id/toolCode.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
