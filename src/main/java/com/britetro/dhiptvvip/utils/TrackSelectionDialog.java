/*
 * Builds a dialog with one tab for each renderer that plays audio or text, letting the user change
 * track choices for a DefaultTrackSelector. newInstance reads the selector's mapped track info and
 * parameters. initialize then creates a TrackSelectionFragment for each supported renderer, keyed
 * by renderer index, and onCreateView shows those fragments in a tabbed ViewPager. Each fragment
 * keeps its disabled flag and overrides current from its TrackSelectionView. Pressing OK runs
 * applyTrackSelection, which reads that state back through getIsDisabled and getOverrides and sets
 * new parameters on the selector; Cancel only dismisses, and both paths end in the caller's
 * dismiss listener.
 */
package com.britetro.dhiptvvip.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.material.tabs.TabLayout;
import com.quanotec.intro.independent.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Dialog to select tracks. */
public final class TrackSelectionDialog extends DialogFragment {

  /**
   * Keyed by renderer index; only renderers that pass isTrackSupported have an entry.
   */
  private final SparseArray<TrackSelectionFragment> tabFragments;
  /**
   * Holds renderer types in the same order as the keys of tabFragments. initialize inserts keys in
   * ascending order, so position n here matches valueAt(n) there.
   */
  private final ArrayList<Integer> trackTypes;

  private int titleId;
  private DialogInterface.OnClickListener positiveButtonListener;
  private DialogInterface.OnDismissListener dismissListener;

  public TrackSelectionDialog() {
    tabFragments = new SparseArray<>();
    trackTypes = new ArrayList<>();
    // Keeps the fragments and listeners built in initialize across configuration changes, since
    // none of them is saved to a Bundle.
    setRetainInstance(true);
  }

  /**
   * Creates a dialog for a given {@link DefaultTrackSelector} whose parameters will be edited by
   * any selections made using the dialog.
   *
   * @param trackSelector The {@link DefaultTrackSelector}.
   * @param onDismissListener A {@link DialogInterface.OnDismissListener} to invoke when the dialog
   *     is dismissed.
   */
  public static TrackSelectionDialog newInstance(
      DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
    // Throws when the selector has no mapped track info yet; isTrackSelectionAvailable can be
    // checked first to avoid this.
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
    TrackSelectionDialog dialog = new TrackSelectionDialog();
    // applyTrackSelection builds on this snapshot when OK is pressed, so the choices are applied
    // on top of the parameters as they were when the dialog was created.
    DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
    dialog.initialize(
        R.string.track_selection_title,
        mappedTrackInfo,
        parameters,
        /* allowAdaptiveSelections= */ true,
        /* allowMultipleOverrides= */ false,
        (dialogInterface, which) ->
            applyTrackSelection(parameters, mappedTrackInfo, dialog, trackSelector, dialogInterface, which),
            onDismissListener);
    return dialog;
  }

  /**
   * Only audio and text types reach here, because initialize makes tabs for no other type; any
   * other type throws.
   */
  private static String getTrackTypeString(Resources resources, int trackType) {
    switch (trackType) {
      case C.TRACK_TYPE_AUDIO:
        return resources.getString(R.string.exo_track_selection_title_audio);
      case C.TRACK_TYPE_TEXT:
        return resources.getString(R.string.subtitle);
      default:
        throw new IllegalArgumentException();
    }
  }

  private void initialize(
      int titleId,
      MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
      DefaultTrackSelector.Parameters parameters,
      boolean allowAdaptiveSelections,
      boolean allowMultipleOverrides,
      DialogInterface.OnClickListener positiveButtonListener,
      DialogInterface.OnDismissListener onDismissListener) {
    this.titleId = titleId;
    this.positiveButtonListener = positiveButtonListener;
    this.dismissListener = onDismissListener;
    // Example: with renderers video 0, audio 1 and text 2, all having tracks, renderer 0 is
    // skipped. tabFragments then gets keys 1 and 2, and trackTypes becomes [audio, text], giving
    // two tabs.
    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
      if (isTrackSupported(mappedTrackInfo, i)) {
        int trackType = mappedTrackInfo.getRendererType(i);
        TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
        TrackSelectionFragment trackSelectionFragment = new TrackSelectionFragment();
        // Seeds the tab with the renderer's current disabled flag and override from the
        // parameters, so the view opens showing the existing choice.
        trackSelectionFragment.configure(
            mappedTrackInfo,
            i,
            parameters.getRendererDisabled(i),
            parameters.getSelectionOverride(i, trackGroupArray),
            allowAdaptiveSelections,
            allowMultipleOverrides);
        tabFragments.put(i, trackSelectionFragment);
        trackTypes.add(trackType);
      }
    }
  }

  /**
   * Video renderers get no tab; only audio and text are offered.
   */
  private static boolean isSupportedTrackType(int trackType) {
    switch (trackType) {
      case C.TRACK_TYPE_VIDEO:
        return false;
      case C.TRACK_TYPE_AUDIO:
      case C.TRACK_TYPE_TEXT:
        return true;
      default:
        return false;
    }
  }

  private static void applyTrackSelection(
          DefaultTrackSelector.Parameters parameters,
      MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
      TrackSelectionDialog dialog,
      DefaultTrackSelector trackSelector,
      DialogInterface dialogInterface,
      int which) {
    DefaultTrackSelector.ParametersBuilder parametersBuilder = parameters.buildUpon();
    // Runs over every renderer, not just tabbed ones. A renderer without a tab has its overrides
    // cleared and is enabled, because getIsDisabled returns false for it.
    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
      parametersBuilder.clearSelectionOverrides(i).setRendererDisabled(i, dialog.getIsDisabled(i));
      List<DefaultTrackSelector.SelectionOverride> overrides = dialog.getOverrides(i);
      if (!overrides.isEmpty()) {
        // Only the first override is applied, which fits allowMultipleOverrides being false in
        // newInstance; it is tied to the renderer's current track groups.
        parametersBuilder.setSelectionOverride(i, mappedTrackInfo.getTrackGroups(i), overrides.get(0));
      }
    }
    // The user's choices reach the selector only here, on OK; until then, edits in the tabs live
    // only in the fragments.
    trackSelector.setParameters(parametersBuilder);
  }

  // Internal methods.

  private void onCancelClick(View v) {
    dismiss();
  }

  private void onOkClick(View v) {
    // Runs before dismiss, so the parameters are already set when the dismiss listener is called.
    positiveButtonListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
    dismiss();
  }

  private static boolean isTrackSupported(
      MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int rendererIndex) {
    TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
    // A renderer with no track groups offers nothing to choose, so it gets no tab.
    if (trackGroupArray.length == 0) {
      return false;
    }
    int trackType = mappedTrackInfo.getRendererType(rendererIndex);
    return isSupportedTrackType(trackType);
  }
  /**
   * Returns whether there is a selectable track for any of the supported track types.
   *
   * @param trackSelector The {@link DefaultTrackSelector}.
   * @return Whether there is a selectable track for any of the supported track types.
   */
  public static boolean isTrackSelectionAvailable(DefaultTrackSelector trackSelector) {
    MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
    return trackInfo != null && hasAnySupportedTrack(trackInfo);
  }

  /**
   * Returns whether there is a supported audio or text track.
   *
   * @param trackInfo {@link MappingTrackSelector.MappedTrackInfo} for the selected tracks.
   * @return Whether there is a supported audio or text track.
   */
  public static boolean hasAnySupportedTrack(MappingTrackSelector.MappedTrackInfo trackInfo) {
    for (int i = 0; i < trackInfo.getRendererCount(); i++) {
      if (isTrackSupported(trackInfo, i)) {
        return true;
      }
    }
    return false;
  }
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The title comes from titleId set in initialize; the content comes from onCreateView.
    AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.TrackSelectionDialogThemeOverlay);
    dialog.setTitle(titleId);
    return dialog;
  }

  /**
   * A renderer without a tab reports false, which leaves it enabled in applyTrackSelection.
   */
  public boolean getIsDisabled(int rendererIndex) {
    TrackSelectionFragment rendererTrackSelectionFragment = tabFragments.get(rendererIndex);
    return rendererTrackSelectionFragment != null && rendererTrackSelectionFragment.isDisabled;
  }

  public List<DefaultTrackSelector.SelectionOverride> getOverrides(int rendererIndex) {
    TrackSelectionFragment rendererTrackSelectionFragment = tabFragments.get(rendererIndex);
    // An empty list makes applyTrackSelection leave that renderer with no override.
    return rendererTrackSelectionFragment == null
        ? Collections.emptyList()
        : rendererTrackSelectionFragment.overrides;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    super.onDismiss(dialogInterface);
    // Runs on every dismissal, whether it comes from OK, from Cancel or from elsewhere.
    dismissListener.onDismiss(dialogInterface);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Dialog dialog=getDialog();
    Objects.requireNonNull(dialog);
    Window window=dialog.getWindow();
    Objects.requireNonNull(window);
    // Clears the dialog window's default background so only the inflated layout shows.
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    View dialogView = inflater.inflate(R.layout.track_selection_dialog, container, /* attachToRoot= */ false);
    TabLayout tabLayout = dialogView.findViewById(R.id.track_selection_dialog_tab_layout);
    ViewPager viewPager = dialogView.findViewById(R.id.track_selection_dialog_view_pager);
    Button cancelButton = dialogView.findViewById(R.id.track_selection_dialog_cancel_button);
    Button okButton = dialogView.findViewById(R.id.track_selection_dialog_ok_button);

    viewPager.setAdapter(new TrackPagerAdapter(getChildFragmentManager()));
    tabLayout.setupWithViewPager(viewPager);
    // With a single tab the tab strip is hidden and that one page fills the pager.
    tabLayout.setVisibility(tabFragments.size() <= 1 ? View.GONE : View.VISIBLE);
    cancelButton.setOnClickListener(v -> onCancelClick(v));
    okButton.setOnClickListener(v -> onOkClick(v));
    return dialogView;
  }

  // Internal classes.

  private final class TrackPagerAdapter extends FragmentPagerAdapter {

    public TrackPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public int getCount() {
      return tabFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Uses the same position as getItem; the parallel ordering of trackTypes and tabFragments
      // keeps each title on its own page.
      return getTrackTypeString(getResources(), trackTypes.get(position));
    }

    @Override
    public Fragment getItem(int position) {
      // valueAt returns entries in ascending renderer-index order, which is the order in which
      // trackTypes was filled.
      return tabFragments.valueAt(position);
    }
  }

  /** Fragment to show a track selection in tab of the track selection dialog. */
  public static final class TrackSelectionFragment extends Fragment
      implements TrackSelectionView.TrackSelectionListener {

    private MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
    private int rendererIndex;

    /* package */ boolean isDisabled;
    /* package */ List<DefaultTrackSelector.SelectionOverride> overrides;

    private boolean allowAdaptiveSelections;
    private boolean allowMultipleOverrides;

    public TrackSelectionFragment() {
      // Retained so the state set in configure, and any later user changes, survive configuration
      // changes.
      setRetainInstance(true);
    }

    public void configure(
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
        int rendererIndex,
        boolean initialIsDisabled,
        @Nullable DefaultTrackSelector.SelectionOverride initialOverride,
        boolean allowAdaptiveSelections,
        boolean allowMultipleOverrides) {
      this.mappedTrackInfo = mappedTrackInfo;
      this.rendererIndex = rendererIndex;

      // isDisabled and overrides are the state the dialog reads back on OK; they start from the
      // selector's current values.
      this.isDisabled = initialIsDisabled;
      // The list holds at most one initial override, because the parameters give one override for
      // each renderer and track group array.
      this.overrides = initialOverride == null ? Collections.emptyList() : Collections.singletonList(initialOverride);

      this.allowAdaptiveSelections = allowAdaptiveSelections;
      this.allowMultipleOverrides = allowMultipleOverrides;
    }

    @Override
    public void onTrackSelectionChanged(
        boolean isDisabled, List<DefaultTrackSelector.SelectionOverride> overrides) {
      // Called by TrackSelectionView on each user change; the whole override list is replaced, not
      // merged.
      this.isDisabled = isDisabled;
      this.overrides = overrides;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(
          R.layout.exo_track_selection_dialog, container, /* attachToRoot= */ false);
      TrackSelectionView trackSelectionView = rootView.findViewById(R.id.exo_track_selection_view);
      // With the disable option shown, turning the renderer off comes back through isDisabled.
      trackSelectionView.setShowDisableOption(true);
      trackSelectionView.setAllowMultipleOverrides(allowMultipleOverrides);
      trackSelectionView.setAllowAdaptiveSelections(allowAdaptiveSelections);
      // Passes the current state rather than the initial one, so a recreated view shows the user's
      // latest choice; configure must have run before this.
      trackSelectionView.init(
              mappedTrackInfo, rendererIndex, isDisabled, overrides, /* trackFormatComparator= */ null, /* trackSelectionListener= */ this);
      return rootView;
    }
  }
}
