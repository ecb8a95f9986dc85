/*
 * Wraps an inflated item_chat_blocked row, whose root is a LinearLayout, and exposes blockedText,
 * senderText and unblockButton as typed fields. The inflate overloads produce the view tree and
 * defer to bind. bind checks the three ids in that order and throws on the first one it cannot
 * find, so any binding it returns holds all three views.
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

import com.google.android.material.button.MaterialButton;
import com.melretor.cnccontrol.R;

/* View binding for layout {@code item_chat_blocked}.
 */
public final class ItemChatBlockedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView blockedText;

  @NonNull
  public final TextView senderText;

  @NonNull
  public final MaterialButton unblockButton;

  private ItemChatBlockedBinding(@NonNull LinearLayout rootView, @NonNull TextView blockedText,
      @NonNull TextView senderText, @NonNull MaterialButton unblockButton) {
    this.rootView = rootView;
    this.blockedText = blockedText;
    this.senderText = senderText;
    this.unblockButton = unblockButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatBlockedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, so the returned root is the row itself, then adds the row to
   * parent only when attachToParent is true. That case dereferences parent, so parent must not be
   * null then.
   */
  @NonNull
  public static ItemChatBlockedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_chat_blocked, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatBlockedBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so the throw below can report which id failed.
    int id;
    missingId: {
      id = R.id.blockedText;
      TextView blockedText = ViewBindings.findChildViewById(rootView, id);
      if (blockedText == null) {
        break missingId;
      }

      id = R.id.senderText;
      TextView senderText = ViewBindings.findChildViewById(rootView, id);
      if (senderText == null) {
        break missingId;
      }

      id = R.id.unblockButton;
      MaterialButton unblockButton = ViewBindings.findChildViewById(rootView, id);
      if (unblockButton == null) {
        break missingId;
      }

      // This cast succeeds only if the root of item_chat_blocked is a LinearLayout.
      return new ItemChatBlockedBinding((LinearLayout) rootView, blockedText, senderText,
          unblockButton);
    }
    // For example, with blockedText and senderText present but unblockButton missing, the message
    // names unblockButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
