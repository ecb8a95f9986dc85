/*
 * Wraps an inflated item_chat_other row and exposes its MaterialCardView bubble and four TextViews
 * as typed fields on a LinearLayout root. The ids and field set are the same as in
 * ItemChatMineBinding, but this class inflates item_chat_other. Both inflate overloads end in
 * bind, which resolves bubble, messageText, pendingText, senderText and timeText in that order.
 * bind stops with a NullPointerException at the first id that is absent, so a returned binding
 * always has all five views.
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

import com.google.android.material.card.MaterialCardView;
import com.melretor.cnccontrol.R;

/* View binding for layout {@code item_chat_other}.
 */
public final class ItemChatOtherBinding implements ViewBinding {
  /**
   * Exposed through getRoot with its LinearLayout type, so callers can use it without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind assigns this from a lookup typed as MaterialCardView, so a bubble view of a different
   * class makes bind throw ClassCastException.
   */
  @NonNull
  public final MaterialCardView bubble;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView pendingText;

  @NonNull
  public final TextView senderText;

  @NonNull
  public final TextView timeText;

  private ItemChatOtherBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView bubble,
      @NonNull TextView messageText, @NonNull TextView pendingText, @NonNull TextView senderText,
      @NonNull TextView timeText) {
    this.rootView = rootView;
    this.bubble = bubble;
    this.messageText = messageText;
    this.pendingText = pendingText;
    this.senderText = senderText;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatOtherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is handed to the inflater only so the root's layout params resolve against it.
   * Attaching is done separately by addView when attachToParent is true, which dereferences
   * parent.
   */
  @NonNull
  public static ItemChatOtherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_chat_other, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatOtherBinding bind(@NonNull View rootView) {
    // Holds whichever id is being sought, so the error path can name it.
    int id;
    missingId: {
      id = R.id.bubble;
      MaterialCardView bubble = ViewBindings.findChildViewById(rootView, id);
      if (bubble == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.pendingText;
      TextView pendingText = ViewBindings.findChildViewById(rootView, id);
      if (pendingText == null) {
        break missingId;
      }

      id = R.id.senderText;
      TextView senderText = ViewBindings.findChildViewById(rootView, id);
      if (senderText == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // Requires item_chat_other to have a LinearLayout root; otherwise this cast throws
      // ClassCastException.
      return new ItemChatOtherBinding((LinearLayout) rootView, bubble, messageText, pendingText,
          senderText, timeText);
    }
    // Suppose bubble is present but messageText is not: id then equals R.id.messageText, and the
    // message ends with id/messageText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
