/*
 * Wraps the views of the fragment_manager layout so a screen can use typed fields for its date
 * controls, KPI values, list sections and status texts. The inflate methods create the tree and
 * pass its root to bind. bind looks up 33 children by id in alphabetical order, casts the root for
 * the remaining field, and builds the binding through the private constructor. The root
 * NestedScrollView is held twice, as rootView and as scroll. The first required view that is
 * missing aborts bind with a NullPointerException whose message names that view, so no partly
 * filled binding can exist.
 */
package com.melretor.cnccontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.melretor.cnccontrol.R;

/**
 * Holds 34 public final view fields plus the private root. All are non-null once built, because
 * bind rejects any layout that lacks one.
 */
public final class FragmentManagerBinding implements ViewBinding {
  /**
   * Same instance as scroll. getRoot and the public field therefore return one object.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * A LinearLayout child of the root, found by id. Whether other views sit inside it is decided by
   * the layout, not by this class.
   */
  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final MaterialCardView emptyCard;

  /**
   * One of six TextViews whose names start with kpi: Average, Deviation, Quantity, Setups, Time
   * and Wear. Each is looked up and checked on its own, so a layout must define all six.
   */
  @NonNull
  public final TextView kpiAverageValue;

  @NonNull
  public final TextView kpiDeviationValue;

  @NonNull
  public final TextView kpiQuantityValue;

  @NonNull
  public final TextView kpiSetupsValue;

  @NonNull
  public final TextView kpiTimeValue;

  @NonNull
  public final TextView kpiWearValue;

  /**
   * A LinearProgressIndicator, unlike the circular indicator used by the login binding. Code that
   * treats the two as the same type will not compile against this field.
   */
  @NonNull
  public final LinearProgressIndicator loadingIndicator;

  @NonNull
  public final TextView machinesEmpty;

  /**
   * First of seven RecyclerView fields: machines, operators, parts, setups, stock, wear and works.
   * Each has a TextView field of the same prefix ending in Empty, and both members of every pair
   * are required.
   */
  @NonNull
  public final RecyclerView machinesRecycler;

  /**
   * One of five MaterialButton fields: nextDay, previousDay, refresh, share and today. All are
   * required, even though a screen might hide some of them at run time.
   */
  @NonNull
  public final MaterialButton nextDayButton;

  @NonNull
  public final TextView operatorsEmpty;

  @NonNull
  public final RecyclerView operatorsRecycler;

  @NonNull
  public final TextView partsEmpty;

  @NonNull
  public final RecyclerView partsRecycler;

  @NonNull
  public final MaterialButton previousDayButton;

  @NonNull
  public final TextView rangeText;

  @NonNull
  public final MaterialButton refreshButton;

  @NonNull
  public final TextView screenTitle;

  /**
   * Not a separate child. bind fills it by casting the root, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final TextView setupsEmpty;

  @NonNull
  public final RecyclerView setupsRecycler;

  @NonNull
  public final MaterialButton shareButton;

  /**
   * One of two MaterialCardView fields, with emptyCard. A card's inner views are bound only if
   * their ids appear in the lookups below.
   */
  @NonNull
  public final MaterialCardView stockCard;

  @NonNull
  public final TextView stockEmpty;

  @NonNull
  public final RecyclerView stockRecycler;

  @NonNull
  public final TextView syncStatusText;

  @NonNull
  public final MaterialButton todayButton;

  @NonNull
  public final TextView wearEmpty;

  @NonNull
  public final RecyclerView wearRecycler;

  @NonNull
  public final TextView worksEmpty;

  @NonNull
  public final RecyclerView worksRecycler;

  /**
   * Private, so the only way to build a binding is through bind. Arguments must follow field order
   * exactly: several neighbors share the type TextView or RecyclerView, so swapping two would
   * compile but wire the wrong views.
   */
  private FragmentManagerBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout contentContainer, @NonNull TextView dateText,
      @NonNull MaterialCardView emptyCard, @NonNull TextView kpiAverageValue,
      @NonNull TextView kpiDeviationValue, @NonNull TextView kpiQuantityValue,
      @NonNull TextView kpiSetupsValue, @NonNull TextView kpiTimeValue,
      @NonNull TextView kpiWearValue, @NonNull LinearProgressIndicator loadingIndicator,
      @NonNull TextView machinesEmpty, @NonNull RecyclerView machinesRecycler,
      @NonNull MaterialButton nextDayButton, @NonNull TextView operatorsEmpty,
      @NonNull RecyclerView operatorsRecycler, @NonNull TextView partsEmpty,
      @NonNull RecyclerView partsRecycler, @NonNull MaterialButton previousDayButton,
      @NonNull TextView rangeText, @NonNull MaterialButton refreshButton,
      @NonNull TextView screenTitle, @NonNull NestedScrollView scroll, @NonNull TextView setupsEmpty,
      @NonNull RecyclerView setupsRecycler, @NonNull MaterialButton shareButton,
      @NonNull MaterialCardView stockCard, @NonNull TextView stockEmpty,
      @NonNull RecyclerView stockRecycler, @NonNull TextView syncStatusText,
      @NonNull MaterialButton todayButton, @NonNull TextView wearEmpty,
      @NonNull RecyclerView wearRecycler, @NonNull TextView worksEmpty,
      @NonNull RecyclerView worksRecycler) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.dateText = dateText;
    this.emptyCard = emptyCard;
    this.kpiAverageValue = kpiAverageValue;
    this.kpiDeviationValue = kpiDeviationValue;
    this.kpiQuantityValue = kpiQuantityValue;
    this.kpiSetupsValue = kpiSetupsValue;
    this.kpiTimeValue = kpiTimeValue;
    this.kpiWearValue = kpiWearValue;
    this.loadingIndicator = loadingIndicator;
    this.machinesEmpty = machinesEmpty;
    this.machinesRecycler = machinesRecycler;
    this.nextDayButton = nextDayButton;
    this.operatorsEmpty = operatorsEmpty;
    this.operatorsRecycler = operatorsRecycler;
    this.partsEmpty = partsEmpty;
    this.partsRecycler = partsRecycler;
    this.previousDayButton = previousDayButton;
    this.rangeText = rangeText;
    this.refreshButton = refreshButton;
    this.screenTitle = screenTitle;
    this.scroll = scroll;
    this.setupsEmpty = setupsEmpty;
    this.setupsRecycler = setupsRecycler;
    this.shareButton = shareButton;
    this.stockCard = stockCard;
    this.stockEmpty = stockEmpty;
    this.stockRecycler = stockRecycler;
    this.syncStatusText = syncStatusText;
    this.todayButton = todayButton;
    this.wearEmpty = wearEmpty;
    this.wearRecycler = wearRecycler;
    this.worksEmpty = worksEmpty;
    this.worksRecycler = worksRecycler;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Returns the NestedScrollView that was inflated or passed to bind, which is the same object
    // as the public scroll field.
    return rootView;
  }

  @NonNull
  public static FragmentManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching. The caller is responsible for adding the
    // returned root to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater never attaches. With a parent given, the root still gets
    // layout params suited to that parent. When attachToParent is true, addView below does the
    // attaching, and a null parent then throws.
    View root = inflater.inflate(R.layout.fragment_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The new root goes straight to bind, so a layout missing a view fails right after inflating
    // rather than later, when a field is first read.
    return bind(root);
  }

  @NonNull
  public static FragmentManagerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name below.
    int id;
    // Every failed lookup jumps past this block with id still holding the failing id. The success
    // path always leaves the block by returning the binding.
    missingId: {
      id = R.id.contentContainer;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // Example: if the layout lacks dateText, contentContainer is found, id becomes
      // R.id.dateText, the lookup returns null and the break skips to the error path. The
      // exception then names dateText, and no later view is looked up.
      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.emptyCard;
      MaterialCardView emptyCard = ViewBindings.findChildViewById(rootView, id);
      if (emptyCard == null) {
        break missingId;
      }

      id = R.id.kpiAverageValue;
      TextView kpiAverageValue = ViewBindings.findChildViewById(rootView, id);
      if (kpiAverageValue == null) {
        break missingId;
      }

      id = R.id.kpiDeviationValue;
      TextView kpiDeviationValue = ViewBindings.findChildViewById(rootView, id);
      if (kpiDeviationValue == null) {
        break missingId;
      }

      id = R.id.kpiQuantityValue;
      TextView kpiQuantityValue = ViewBindings.findChildViewById(rootView, id);
      if (kpiQuantityValue == null) {
        break missingId;
      }

      id = R.id.kpiSetupsValue;
      TextView kpiSetupsValue = ViewBindings.findChildViewById(rootView, id);
      if (kpiSetupsValue == null) {
        break missingId;
      }

      id = R.id.kpiTimeValue;
      TextView kpiTimeValue = ViewBindings.findChildViewById(rootView, id);
      if (kpiTimeValue == null) {
        break missingId;
      }

      id = R.id.kpiWearValue;
      TextView kpiWearValue = ViewBindings.findChildViewById(rootView, id);
      if (kpiWearValue == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      LinearProgressIndicator loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.machinesEmpty;
      TextView machinesEmpty = ViewBindings.findChildViewById(rootView, id);
      if (machinesEmpty == null) {
        break missingId;
      }

      // Lookups follow alphabetical order, not position in the layout. So when several views are
      // missing, the reported one is the first by name, such as machinesEmpty before
      // machinesRecycler.
      id = R.id.machinesRecycler;
      RecyclerView machinesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (machinesRecycler == null) {
        break missingId;
      }

      id = R.id.nextDayButton;
      MaterialButton nextDayButton = ViewBindings.findChildViewById(rootView, id);
      if (nextDayButton == null) {
        break missingId;
      }

      id = R.id.operatorsEmpty;
      TextView operatorsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (operatorsEmpty == null) {
        break missingId;
      }

      id = R.id.operatorsRecycler;
      RecyclerView operatorsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (operatorsRecycler == null) {
        break missingId;
      }

      id = R.id.partsEmpty;
      TextView partsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (partsEmpty == null) {
        break missingId;
      }

      id = R.id.partsRecycler;
      RecyclerView partsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (partsRecycler == null) {
        break missingId;
      }

      id = R.id.previousDayButton;
      MaterialButton previousDayButton = ViewBindings.findChildViewById(rootView, id);
      if (previousDayButton == null) {
        break missingId;
      }

      id = R.id.rangeText;
      TextView rangeText = ViewBindings.findChildViewById(rootView, id);
      if (rangeText == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      MaterialButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.screenTitle;
      TextView screenTitle = ViewBindings.findChildViewById(rootView, id);
      if (screenTitle == null) {
        break missingId;
      }

      // findChildViewById searches only the root's descendants, so the root is cast instead. A
      // root of another type throws ClassCastException here, but only after the 20 lookups above
      // it succeed.
      NestedScrollView scroll = (NestedScrollView) rootView;

      id = R.id.setupsEmpty;
      TextView setupsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (setupsEmpty == null) {
        break missingId;
      }

      id = R.id.setupsRecycler;
      RecyclerView setupsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (setupsRecycler == null) {
        break missingId;
      }

      id = R.id.shareButton;
      MaterialButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.stockCard;
      MaterialCardView stockCard = ViewBindings.findChildViewById(rootView, id);
      if (stockCard == null) {
        break missingId;
      }

      id = R.id.stockEmpty;
      TextView stockEmpty = ViewBindings.findChildViewById(rootView, id);
      if (stockEmpty == null) {
        break missingId;
      }

      id = R.id.stockRecycler;
      RecyclerView stockRecycler = ViewBindings.findChildViewById(rootView, id);
      if (stockRecycler == null) {
        break missingId;
      }

      id = R.id.syncStatusText;
      TextView syncStatusText = ViewBindings.findChildViewById(rootView, id);
      if (syncStatusText == null) {
        break missingId;
      }

      id = R.id.todayButton;
      MaterialButton todayButton = ViewBindings.findChildViewById(rootView, id);
      if (todayButton == null) {
        break missingId;
      }

      id = R.id.wearEmpty;
      TextView wearEmpty = ViewBindings.findChildViewById(rootView, id);
      if (wearEmpty == null) {
        break missingId;
      }

      id = R.id.wearRecycler;
      RecyclerView wearRecycler = ViewBindings.findChildViewById(rootView, id);
      if (wearRecycler == null) {
        break missingId;
      }

      id = R.id.worksEmpty;
      TextView worksEmpty = ViewBindings.findChildViewById(rootView, id);
      if (worksEmpty == null) {
        break missingId;
      }

      id = R.id.worksRecycler;
      RecyclerView worksRecycler = ViewBindings.findChildViewById(rootView, id);
      if (worksRecycler == null) {
        break missingId;
      }

      // The root is cast a second time for the private field. The same object therefore fills both
      // rootView and scroll.
      return new FragmentManagerBinding((NestedScrollView) rootView, contentContainer, dateText,
          emptyCard, kpiAverageValue, kpiDeviationValue, kpiQuantityValue, kpiSetupsValue,
          kpiTimeValue, kpiWearValue, loadingIndicator, machinesEmpty, machinesRecycler,
          nextDayButton, operatorsEmpty, operatorsRecycler, partsEmpty, partsRecycler,
          previousDayButton, rangeText, refreshButton, screenTitle, scroll, setupsEmpty,
          setupsRecycler, shareButton, stockCard, stockEmpty, stockRecycler, syncStatusText,
          todayButton, wearEmpty, wearRecycler, worksEmpty, worksRecycler);
    }
    // Resolves the stored id to its full resource name in package:type/entry form, so the message
    // shows a readable view name instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException rather than a dedicated exception type. Code that wants
    // to tell a missing view apart from other failures can only inspect the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
