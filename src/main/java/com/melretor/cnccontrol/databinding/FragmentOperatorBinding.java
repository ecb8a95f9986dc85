/*
 * Holds typed references to the views of the fragment_operator layout, so callers can reach its
 * buttons, cards, progress indicator, list and text views without doing their own id lookups.
 * Callers get an instance through inflate, which builds the layout and hands its root to bind, or
 * by calling bind directly on a view tree that is already inflated. bind checks every required id
 * in a fixed order and either returns a fully populated binding or throws, so no public field of a
 * returned binding is null. The object holds no state beyond these final references, and getRoot
 * returns the top NestedScrollView of the tree.
 */
package com.melretor.cnccontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.melretor.cnccontrol.R;

/**
 * Instances are immutable and come only from bind, because the constructor is private; each field
 * points into the one view tree passed to bind.
 */
public final class FragmentOperatorBinding implements ViewBinding {
  /**
   * Same object as operatorRoot, because bind passes the cast root for both, so either reference
   * reaches the top scroll view.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnOperatorEndShift;

  @NonNull
  public final MaterialButton btnOperatorFinish;

  @NonNull
  public final MaterialButton btnOperatorScanMachine;

  @NonNull
  public final MaterialButton btnOperatorScanPart;

  @NonNull
  public final MaterialButton btnOperatorStartShift;

  @NonNull
  public final MaterialCardView cardOperatorMachine;

  @NonNull
  public final MaterialCardView cardOperatorPart;

  @NonNull
  public final MaterialCardView cardOperatorProfile;

  @NonNull
  public final MaterialCardView cardOperatorWork;

  /**
   * Not looked up by id: bind assigns the root view itself here, so this field can never cause a
   * missing-view error.
   */
  @NonNull
  public final NestedScrollView operatorRoot;

  @NonNull
  public final CircularProgressIndicator progressOperator;

  @NonNull
  public final RecyclerView rvOperatorWorks;

  @NonNull
  public final TextView tvOperatorMachineBadge;

  @NonNull
  public final TextView tvOperatorMachineName;

  @NonNull
  public final TextView tvOperatorName;

  @NonNull
  public final TextView tvOperatorOperationName;

  @NonNull
  public final TextView tvOperatorOperationNorm;

  @NonNull
  public final TextView tvOperatorPartName;

  @NonNull
  public final TextView tvOperatorShift;

  @NonNull
  public final TextView tvOperatorWorkNorm;

  @NonNull
  public final TextView tvOperatorWorkStatus;

  @NonNull
  public final TextView tvOperatorWorkTimer;

  @NonNull
  public final TextView tvOperatorWorksEmpty;

  @NonNull
  public final TextView tvOperatorWorksTitle;

  /**
   * Only stores references; all null and type checks happen in bind before this runs.
   */
  private FragmentOperatorBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnOperatorEndShift, @NonNull MaterialButton btnOperatorFinish,
      @NonNull MaterialButton btnOperatorScanMachine, @NonNull MaterialButton btnOperatorScanPart,
      @NonNull MaterialButton btnOperatorStartShift, @NonNull MaterialCardView cardOperatorMachine,
      @NonNull MaterialCardView cardOperatorPart, @NonNull MaterialCardView cardOperatorProfile,
      @NonNull MaterialCardView cardOperatorWork, @NonNull NestedScrollView operatorRoot,
      @NonNull CircularProgressIndicator progressOperator,
      @NonNull RecyclerView rvOperatorWorks, @NonNull TextView tvOperatorMachineBadge,
      @NonNull TextView tvOperatorMachineName, @NonNull TextView tvOperatorName,
      @NonNull TextView tvOperatorOperationName, @NonNull TextView tvOperatorOperationNorm,
      @NonNull TextView tvOperatorPartName, @NonNull TextView tvOperatorShift,
      @NonNull TextView tvOperatorWorkNorm, @NonNull TextView tvOperatorWorkStatus,
      @NonNull TextView tvOperatorWorkTimer, @NonNull TextView tvOperatorWorksEmpty,
      @NonNull TextView tvOperatorWorksTitle) {
    this.rootView = rootView;
    this.btnOperatorEndShift = btnOperatorEndShift;
    this.btnOperatorFinish = btnOperatorFinish;
    this.btnOperatorScanMachine = btnOperatorScanMachine;
    this.btnOperatorScanPart = btnOperatorScanPart;
    this.btnOperatorStartShift = btnOperatorStartShift;
    this.cardOperatorMachine = cardOperatorMachine;
    this.cardOperatorPart = cardOperatorPart;
    this.cardOperatorProfile = cardOperatorProfile;
    this.cardOperatorWork = cardOperatorWork;
    this.operatorRoot = operatorRoot;
    this.progressOperator = progressOperator;
    this.rvOperatorWorks = rvOperatorWorks;
    this.tvOperatorMachineBadge = tvOperatorMachineBadge;
    this.tvOperatorMachineName = tvOperatorMachineName;
    this.tvOperatorName = tvOperatorName;
    this.tvOperatorOperationName = tvOperatorOperationName;
    this.tvOperatorOperationNorm = tvOperatorOperationNorm;
    this.tvOperatorPartName = tvOperatorPartName;
    this.tvOperatorShift = tvOperatorShift;
    this.tvOperatorWorkNorm = tvOperatorWorkNorm;
    this.tvOperatorWorkStatus = tvOperatorWorkStatus;
    this.tvOperatorWorkTimer = tvOperatorWorkTimer;
    this.tvOperatorWorksEmpty = tvOperatorWorksEmpty;
    this.tvOperatorWorksTitle = tvOperatorWorksTitle;
  }

  /**
   * Returns the root held since construction; the binding never re-inflates or replaces it.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Passing a null parent means LayoutInflater builds no parent layout params for the root, so the
   * root's layout_ attributes are not applied until it is added somewhere with its own params.
   */
  @NonNull
  public static FragmentOperatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOperatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so inflate returns the layout's own
    // root rather than the parent; a non-null parent still lets LayoutInflater build layout params
    // from the root's layout_ attributes.
    View root = inflater.inflate(R.layout.fragment_operator, parent, false);
    // attachToParent true needs a non-null parent, since addView is then called on it; the view is
    // added only after inflation has finished.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree built from this layout. Each required id is searched among rootView's
   * descendants in the order written, and the first one that is absent stops the search. For
   * example, if cardOperatorPart were absent, the seven lookups before it succeed, id holds
   * R.id.cardOperatorPart at the break, and the error names that view even if later views are also
   * missing.
   */
  @NonNull
  public static FragmentOperatorBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.btnOperatorEndShift;
      MaterialButton btnOperatorEndShift = ViewBindings.findChildViewById(rootView, id);
      if (btnOperatorEndShift == null) {
        break missingId;
      }

      id = R.id.btnOperatorFinish;
      MaterialButton btnOperatorFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnOperatorFinish == null) {
        break missingId;
      }

      id = R.id.btnOperatorScanMachine;
      MaterialButton btnOperatorScanMachine = ViewBindings.findChildViewById(rootView, id);
      if (btnOperatorScanMachine == null) {
        break missingId;
      }

      id = R.id.btnOperatorScanPart;
      MaterialButton btnOperatorScanPart = ViewBindings.findChildViewById(rootView, id);
      if (btnOperatorScanPart == null) {
        break missingId;
      }

      id = R.id.btnOperatorStartShift;
      MaterialButton btnOperatorStartShift = ViewBindings.findChildViewById(rootView, id);
      if (btnOperatorStartShift == null) {
        break missingId;
      }

      id = R.id.cardOperatorMachine;
      MaterialCardView cardOperatorMachine = ViewBindings.findChildViewById(rootView, id);
      if (cardOperatorMachine == null) {
        break missingId;
      }

      id = R.id.cardOperatorPart;
      MaterialCardView cardOperatorPart = ViewBindings.findChildViewById(rootView, id);
      if (cardOperatorPart == null) {
        break missingId;
      }

      id = R.id.cardOperatorProfile;
      MaterialCardView cardOperatorProfile = ViewBindings.findChildViewById(rootView, id);
      if (cardOperatorProfile == null) {
        break missingId;
      }

      id = R.id.cardOperatorWork;
      MaterialCardView cardOperatorWork = ViewBindings.findChildViewById(rootView, id);
      if (cardOperatorWork == null) {
        break missingId;
      }

      // The cast is placed here rather than at the end, so a root that is not a NestedScrollView
      // throws ClassCastException after the card checks but before the progress, list and text
      // checks run.
      NestedScrollView operatorRoot = (NestedScrollView) rootView;

      id = R.id.progressOperator;
      CircularProgressIndicator progressOperator = ViewBindings.findChildViewById(rootView, id);
      if (progressOperator == null) {
        break missingId;
      }

      id = R.id.rvOperatorWorks;
      RecyclerView rvOperatorWorks = ViewBindings.findChildViewById(rootView, id);
      if (rvOperatorWorks == null) {
        break missingId;
      }

      id = R.id.tvOperatorMachineBadge;
      TextView tvOperatorMachineBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvOperatorMachineBadge == null) {
        break missingId;
      }

      id = R.id.tvOperatorMachineName;
      TextView tvOperatorMachineName = ViewBindings.findChildViewById(rootView, id);
      if (tvOperatorMachineName == null) {
        break missingId;
      }

      id = R.id.tvOperatorName;
      TextView tvOperatorName = ViewBindings.findChildViewById(rootView, id);
      if (tvOperatorName == null) {
        break missingId;
      }

      id = R.id.tvOperatorOperationName;
      TextView tvOperatorOperationName = ViewBindings.findChildViewById(rootView, id);
      if (tvOperatorOperationName == null) {
        break missingId;
      }

      id = R.id.tvOperatorOperationNorm;
      TextView tvOperatorOperationNorm = ViewBindings.findChildViewById(rootView, id);
      if (tvOperatorOperationNorm == null) {
        break missingId;
      }

      id = R.id.tvOperatorPartName;
      TextView tvOperatorPartName = ViewBindings.findChildViewById(rootView, id);
      if (tvOperatorPartName == null) {
        break missingId;
      }

      id = R.id.tvOperatorShift;
      TextView tvOperatorShift = ViewBindings.findChildViewById(rootView, id);
      if (tvOperatorShift == null) {
        break missingId;
      }

      id = R.id.tvOperatorWorkNorm;
      TextView tvOperatorWorkNorm = ViewBindings.findChildViewById(rootView, id);
      if (tvOperatorWorkNorm == null) {
        break missingId;
      }

      id = R.id.tvOperatorWorkStatus;
      TextView tvOperatorWorkStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvOperatorWorkStatus == null) {
        break missingId;
      }

      id = R.id.tvOperatorWorkTimer;
      TextView tvOperatorWorkTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvOperatorWorkTimer == null) {
        break missingId;
      }

      id = R.id.tvOperatorWorksEmpty;
      TextView tvOperatorWorksEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvOperatorWorksEmpty == null) {
        break missingId;
      }

      id = R.id.tvOperatorWorksTitle;
      TextView tvOperatorWorksTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOperatorWorksTitle == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups returned non-null views; the root is cast again
      // for the rootView field, which is the same object as operatorRoot.
      return new FragmentOperatorBinding((NestedScrollView) rootView, btnOperatorEndShift,
          btnOperatorFinish, btnOperatorScanMachine, btnOperatorScanPart, btnOperatorStartShift,
          cardOperatorMachine, cardOperatorPart, cardOperatorProfile, cardOperatorWork, operatorRoot,
          progressOperator, rvOperatorWorks, tvOperatorMachineBadge, tvOperatorMachineName,
          tvOperatorName, tvOperatorOperationName, tvOperatorOperationNorm, tvOperatorPartName,
          tvOperatorShift, tvOperatorWorkNorm, tvOperatorWorkStatus, tvOperatorWorkTimer,
          tvOperatorWorksEmpty, tvOperatorWorksTitle);
    }
    // id still holds the value from the last assignment before the break, and getResourceName
    // turns it into the full resource name, so the message reads "Missing required view with ID: "
    // followed by a name ending in id/cardOperatorPart in the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
