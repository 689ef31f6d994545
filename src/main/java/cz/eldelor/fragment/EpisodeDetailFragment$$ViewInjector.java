/*
 * Binds eleven views of EpisodeDetailFragment from the given source and attaches click listeners
 * to the play, info and play-from buttons. Both play buttons go through the fragment's
 * deviceHandler; play-from first raises playFromStart. The info button switches between the short
 * and long descriptions, driven by the fragment's showingDescription flag. reset clears every
 * bound field but leaves the listeners on the views.
 */
package cz.eldelor.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class EpisodeDetailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.EpisodeDetailFragment target, Object source) {
    target.titleText = (android.widget.TextView) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.shortDescText = (android.widget.TextView) finder.findRequiredView(source, R.id.sdesc, "field 'mShortDesc'");
    target.shortDescLoading = (cz.eldelor.ui.LoadingView) finder.findRequiredView(source, R.id.sdesc_loading_view, "field 'mShortDescLoadingView'");
    target.longDescText = (android.widget.TextView) finder.findRequiredView(source, R.id.ldesc, "field 'mLongDesc'");
    target.longDescLoading = (cz.eldelor.ui.LoadingView) finder.findRequiredView(source, R.id.ldesc_loading_view, "field 'mLongDescLoadingView'");
    target.mainLoading = (cz.eldelor.ui.LoadingView) finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    target.timeText = (android.widget.TextView) finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.timeIcon = (android.widget.ImageView) finder.findRequiredView(source, R.id.time_icon, "field 'mTimeIcon'");
    View view;
    view = finder.findRequiredView(source, R.id.btn_play, "field 'mBtnPlay' and method 'btnPlayOnClick'");
    target.playButton = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View clickedView
        ) {
          // Leaves playFromStart untouched; onNoDevices and getRemoteRequest in the fragment clear
          // it once they use it.
          target.deviceHandler.loadDevices();
        }
      });
    view = finder.findRequiredView(source, R.id.info, "field 'mInfo' and method 'btnInfo'");
    target.infoButton = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View clickedView
        ) {
          // The clicked view is the info button itself, whose label changes below.
          final android.widget.TextView text = (android.widget.TextView) clickedView;
          // While showingDescription is true, a press hides the short description, the time and
          // its icon and shows the long description; the next press reverses this.
          target.shortDescLoading.setVisibility(target.showingDescription ? View.GONE : View.VISIBLE);
          target.longDescLoading.setVisibility(target.showingDescription ? View.VISIBLE : View.GONE);

          target.timeText.setVisibility(target.showingDescription ? View.GONE : View.VISIBLE);
          // Same test as the line above, written inverted, so the icon always follows the time
          // text.
          target.timeIcon.setVisibility(!target.showingDescription ? View.VISIBLE : View.GONE);
          if (target.showingDescription) {
            // The title follows the content shown: the serie title with the long description, the
            // episode title with the short one. The button then leads back, or to the information.
            text.setText(R.string.back);

            target.titleText.setText(target.tvSerie.getTitle());
          } else {
            text.setText(R.string.information);

            target.titleText.setText(target.episode.getEpisodeTitle());
          }
          // Flipped last, so every branch above reads the value from before this press; e.g. the
          // first press, with true, shows the long description and sets the flag to false.
          target.showingDescription = !target.showingDescription;
        }
      });
    view = finder.findRequiredView(source, R.id.btn_play_from, "field 'mBtnPlayFrom' and method 'btnPlayFromOnClick'");
    target.playFromButton = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View clickedView
        ) {
          // Set before loadDevices, so whichever fragment callback runs next sees it.
          target.playFromStart = true;
          target.deviceHandler.loadDevices();
        }
      });
  }

  /**
   * Nulls the eleven fields that inject sets; the click listeners still hold the target.
   */
  public static void reset(cz.eldelor.fragment.EpisodeDetailFragment target) {
    target.titleText = null;
    target.shortDescText = null;
    target.shortDescLoading = null;
    target.longDescText = null;
    target.longDescLoading = null;
    target.mainLoading = null;
    target.timeText = null;
    target.timeIcon = null;
    target.playButton = null;
    target.infoButton = null;
    target.playFromButton = null;
  }
}
