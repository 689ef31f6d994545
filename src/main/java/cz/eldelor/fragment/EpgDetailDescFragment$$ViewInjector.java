/*
 * Binds EpgDetailDescFragment's views from the given source, wires click handlers on its four
 * buttons, and lets reset clear those view fields again. Each lookup goes through
 * findRequiredView, so a layout that lacks any of these ids fails during inject instead of leaving
 * a null field. The click handlers only set the fragment's play flags and then hand off to its
 * deviceDialogHandler or loader manager. The fragment itself then decides what plays or records.
 */
package cz.eldelor.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.fragment.dialog.DeleteDialogFragment;
import cz.eldelor.ui.LoadingView;

public class EpgDetailDescFragment$$ViewInjector {
  /**
   * Each found view is cast to its field's type. The listeners read target fields when a click
   * happens, so recordLoadingView, bound after the record button, is already set by the time
   * inject returns.
   */
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.EpgDetailDescFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.desc_loading_view, "field 'mDescLoadingView'");
    target.descLoadingView = (LoadingView) view;
    view = finder.findRequiredView(source, R.id.desc, "field 'mDesc'");
    target.desc = (TextView) view;
    view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    target.loadingView = (LoadingView) view;
    view = finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.time = (TextView) view;
    view = finder.findRequiredView(source, R.id.play_button, "field 'mPlay' and method 'onPlayClicked'");
    target.playButton = (ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clicked
        ) {
          // Plain play sets neither play flag, so with both clear the fragment builds a live
          // request or a live player intent for the channel.
          target.deviceDialogHandler.loadDevices();
        }
      });
    view = finder.findRequiredView(source, R.id.record_button, "field 'mRecord' and method 'onRecordClicked'");
    target.recordButton = (ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clicked
        ) {
          if (target.recording) {
            // deleting a recording asks for confirmation first
            DeleteDialogFragment dialog = new DeleteDialogFragment();
            // Request code 1 ties the dialog back to this fragment. Its confirmation arrives in
            // the fragment's onConfirmed, which restarts the same recording loader, and that
            // loader deletes because recording is still true.
            dialog.setTargetFragment(target, 1);
            dialog.show(target.getFragmentManager(), "confirmDialog");
          } else {
            // forceLoad starts the request at once. With recording false, the recording callbacks
            // create a POSTRecordingLoader that schedules the program.
            target.getLoaderManager().restartLoader(R.id.loader_post_recording, null, target.recordingLoaderCallbacks).forceLoad();
            target.recordLoadingView.setState(LoadingView.State.LOADING);
          }
        }
      });
    view = finder.findRequiredView(source, R.id.record_loading_view, "field 'mRecordLoadingView'");
    target.recordLoadingView = (LoadingView) view;
    view = finder.findRequiredView(source, R.id.beginning, "field 'mBeginning' and method 'onPlayBeginningClicked'");
    target.beginningButton = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clicked
        ) {
          // The flag is set before devices load so that getRemoteRequest or onNoDevices can start
          // at the program's start time and then clear it.
          target.playFromBeginning = true;
          target.deviceDialogHandler.loadDevices();
        }
      });
    view = finder.findRequiredView(source, R.id.btnPlayFrom, "field 'btnPlayFrom' and method 'onPlayTimeshiftClicked'");
    target.playFromButton = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clicked
        ) {
          // This flag makes the next play request resume at watchedMillis rather than play live.
          target.playFromTimeshift = true;
          target.deviceDialogHandler.loadDevices();
        }
      });
    view = finder.findRequiredView(source, R.id.play_loading_view, "field 'mPlayLoadingView'");
    target.playLoadingView = (LoadingView) view;
    view = finder.findRequiredView(source, R.id.time_icon, "field 'mTimeIcon'");
    target.timeIcon = (ImageView) view;
  }

  /**
   * Only the view fields are nulled; click listeners already set on the views and the fragment's
   * other state are left as they are.
   */
  public static void reset(cz.eldelor.fragment.EpgDetailDescFragment target) {
    target.title = null;
    target.descLoadingView = null;
    target.desc = null;
    target.loadingView = null;
    target.time = null;
    target.playButton = null;
    target.recordButton = null;
    target.recordLoadingView = null;
    target.beginningButton = null;
    target.playFromButton = null;
    target.playLoadingView = null;
    target.timeIcon = null;
  }
}
