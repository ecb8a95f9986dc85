/*
 * Gives typed access to the views of the dialog_badge layout: title, subtitle, code text, QR
 * image, and close and copy buttons. Inflating passes the new tree to bind, which checks the six
 * children one by one. bind throws a NullPointerException naming the first missing one, or else
 * returns an instance holding them in final fields.
 */
package com.melretor.cnccontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.melretor.cnccontrol.R;

public final class DialogBadgeBinding implements ViewBinding {
  /**
   * Top LinearLayout of the dialog layout, returned by getRoot. Unlike some bindings, this class
   * has no separate public root field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView badgeCode;

  @NonNull
  public final TextView badgeSubtitle;

  @NonNull
  public final TextView badgeTitle;

  @NonNull
  public final MaterialButton closeButton;

  @NonNull
  public final MaterialButton copyButton;

  @NonNull
  public final ImageView qrImage;

  private DialogBadgeBinding(@NonNull LinearLayout rootView, @NonNull TextView badgeCode,
      @NonNull TextView badgeSubtitle, @NonNull TextView badgeTitle,
      @NonNull MaterialButton closeButton, @NonNull MaterialButton copyButton,
      @NonNull ImageView qrImage) {
    this.rootView = rootView;
    this.badgeCode = badgeCode;
    this.badgeSubtitle = badgeSubtitle;
    this.badgeTitle = badgeTitle;
    this.closeButton = closeButton;
    this.copyButton = copyButton;
    this.qrImage = qrImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout's top element. It is
    // attached in the next step only if asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBadgeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before every lookup, so after a break it holds the ID that was not found.
    missingId: {
      id = R.id.badgeCode;
      TextView badgeCode = ViewBindings.findChildViewById(rootView, id);
      if (badgeCode == null) {
        break missingId;
      }

      id = R.id.badgeSubtitle;
      TextView badgeSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (badgeSubtitle == null) {
        break missingId;
      }

      id = R.id.badgeTitle;
      TextView badgeTitle = ViewBindings.findChildViewById(rootView, id);
      if (badgeTitle == null) {
        break missingId;
      }

      id = R.id.closeButton;
      MaterialButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.copyButton;
      MaterialButton copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = R.id.qrImage;
      ImageView qrImage = ViewBindings.findChildViewById(rootView, id);
      if (qrImage == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after all six lookups succeed. A root of another
      // type throws ClassCastException instead of the missing-view message.
      return new DialogBadgeBinding((LinearLayout) rootView, badgeCode, badgeSubtitle, badgeTitle,
          closeButton, copyButton, qrImage);
    }
    // Converts the numeric ID to its resource name, so the message names the view, not a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
