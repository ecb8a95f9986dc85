/*
 * Binds the views of the fragment_chat layout: a banner card with its text, a message list, an
 * input bar holding the text field and its layout, and a send button. inflate creates the tree and
 * hands it to bind, which resolves all seven children by id and throws NullPointerException naming
 * the first one missing. Unlike the admin bindings, it exposes the LinearLayout root only through
 * getRoot, not as a field.
 */
package com.melretor.cnccontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melretor.cnccontrol.R;

public final class FragmentChatBinding implements ViewBinding {
  /**
   * The layout's own root; inputBar below is a separate LinearLayout inside it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView bannerCard;

  @NonNull
  public final TextView bannerText;

  @NonNull
  public final LinearLayout inputBar;

  @NonNull
  public final TextInputEditText messageInput;

  @NonNull
  public final TextInputLayout messageInputLayout;

  @NonNull
  public final RecyclerView messagesRecycler;

  @NonNull
  public final MaterialButton sendButton;

  private FragmentChatBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView bannerCard,
      @NonNull TextView bannerText, @NonNull LinearLayout inputBar,
      @NonNull TextInputEditText messageInput, @NonNull TextInputLayout messageInputLayout,
      @NonNull RecyclerView messagesRecycler, @NonNull MaterialButton sendButton) {
    this.rootView = rootView;
    this.bannerCard = bannerCard;
    this.bannerText = bannerText;
    this.inputBar = inputBar;
    this.messageInput = messageInput;
    this.messageInputLayout = messageInputLayout;
    this.messagesRecycler = messagesRecycler;
    this.sendButton = sendButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build layout params for the root; addView does the attach, which
    // requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out with id left on that view, so the constructor runs only when
    // all seven children are found.
    missingId: {
      id = R.id.bannerCard;
      MaterialCardView bannerCard = ViewBindings.findChildViewById(rootView, id);
      if (bannerCard == null) {
        break missingId;
      }

      // bannerText is looked up from the root as well, not from bannerCard.
      id = R.id.bannerText;
      TextView bannerText = ViewBindings.findChildViewById(rootView, id);
      if (bannerText == null) {
        break missingId;
      }

      id = R.id.inputBar;
      LinearLayout inputBar = ViewBindings.findChildViewById(rootView, id);
      if (inputBar == null) {
        break missingId;
      }

      // messageInput and messageInputLayout are separate required views; a layout that has one but
      // not the other still fails.
      id = R.id.messageInput;
      TextInputEditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.messageInputLayout;
      TextInputLayout messageInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageInputLayout == null) {
        break missingId;
      }

      id = R.id.messagesRecycler;
      RecyclerView messagesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (messagesRecycler == null) {
        break missingId;
      }

      id = R.id.sendButton;
      MaterialButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      // The root is cast only here, so a layout whose root is not a LinearLayout throws
      // ClassCastException after every child lookup has succeeded.
      return new FragmentChatBinding((LinearLayout) rootView, bannerCard, bannerText, inputBar,
          messageInput, messageInputLayout, messagesRecycler, sendButton);
    }
    // Only the first absent view is reported; if both messageInput and sendButton are missing, the
    // message names messageInput.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
