/*
 * Binds RemoteFragment's view fields to the views of its inflated layout and routes button taps to
 * the fragment's command methods. inject looks up each id in source through the finder, casts the
 * result to the field's type and stores it. For clickable controls it then attaches a listener
 * that calls the matching fragment method, and reset drops the field references again. inject has
 * to run once the layout exists and before the fragment reads any field, because every field
 * starts out null.
 */
package cz.eldelor.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class RemoteFragment$$ViewInjector {
  /**
   * target is final because each anonymous click listener captures it. Every listener ignores the
   * tapped view p0 and forwards to one no-argument method. If a required lookup finds no view,
   * inject stops there, and the quoted text only labels the field or method in the error that is
   * raised.
   */
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.RemoteFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.kuki_remote_loading, "field 'mLoadingView'");
    // Each cast must match the widget type in the layout; a different type fails at the cast with
    // a ClassCastException.
    target.loadingView = (cz.eldelor.ui.LoadingView) view;
    view = finder.findRequiredView(source, R.id.imgCover, "field 'mImgCover'");
    target.imgCover = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'mTxtTitle'");
    target.txtTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.txtTime, "field 'mTxtTime'");
    target.txtTime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.seekPosition, "field 'mSeekPosition'");
    target.seekPosition = (android.widget.SeekBar) view;
    view = finder.findRequiredView(source, R.id.txtEnd, "field 'mTxtEnd'");
    target.txtEnd = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.containerChannelSwitch, "field 'mContainerChannelSwitch'");
    target.containerChannelSwitch = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.btnChannelUp, "field 'mChannelUp' and method 'channelUp'");
    target.btnChannelUp = (android.widget.ImageButton) view;
    // The view just stored in the field is the one that gets the listener, so the field and its
    // click handler refer to the same widget.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public final void onClick(
          android.view.View p0
        ) {
          target.channelUp();
        }
      });
    view = finder.findRequiredView(source, R.id.btnChannelDown, "field 'mChannelDown' and method 'channelDown'");
    target.btnChannelDown = (android.widget.ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public final void onClick(
          android.view.View p0
        ) {
          target.channelDown();
        }
      });
    // Stored as a plain View with no cast, so the layout may use any view type for this container.
    view = finder.findRequiredView(source, R.id.kuki_remote_switch, "field 'mRemotePowerSwitchContainer'");
    target.powerSwitchContainer = view;
    view = finder.findRequiredView(source, R.id.kuki_remote_switch_text, "field 'txtSwitchTV'");
    target.txtSwitchTV = (android.widget.TextView) view;
    // This lookup is optional: when the layout has no volume bar the finder gives null and the
    // field stays null, which is why the fragment checks volumeSeek before each use.
    view = finder.findOptionalView(source, R.id.remote_volume_seek);
    target.volumeSeek = (android.widget.SeekBar) view;
    view = finder.findRequiredView(source, R.id.btnInfo, "field 'mBtnInfo' and method 'infoShow'");
    target.btnInfo = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public final void onClick(
          android.view.View p0
        ) {
          target.infoShow();
        }
      });
    view = finder.findRequiredView(source, R.id.btnPlayPause, "field 'mBtnPlayPause' and method 'playOrPauseVideo'");
    target.btnPlayPause = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public final void onClick(
          android.view.View p0
        ) {
          target.playOrPauseVideo();
        }
      });
    view = finder.findRequiredView(source, R.id.btnStart, "field 'mBtnStart' and method 'goToStart'");
    target.btnStart = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public final void onClick(
          android.view.View p0
        ) {
          target.goToStart();
        }
      });
    view = finder.findRequiredView(source, R.id.btnLive, "field 'mBtnLive' and method 'goToLive'");
    target.btnLive = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public final void onClick(
          android.view.View p0
        ) {
          target.goToLive();
        }
      });
    view = finder.findRequiredView(source, R.id.btnRec, "field 'mBtnRec' and method 'startRec'");
    target.btnRec = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public final void onClick(
          android.view.View p0
        ) {
          target.startRec();
        }
      });
    view = finder.findRequiredView(source, R.id.btnAudio, "field 'mBtnAudio' and method 'menuAudioShow'");
    target.btnAudio = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public final void onClick(
          android.view.View p0
        ) {
          target.menuAudioShow();
        }
      });
    view = finder.findRequiredView(source, R.id.btnSubs, "field 'mBtnSubs' and method 'menuSubsShow'");
    target.btnSubs = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public final void onClick(
          android.view.View p0
        ) {
          target.menuSubsShow();
        }
      });
    // This button gets a click handler but no field, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.kuki_remote_switch_button, "method 'setOnOff'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public final void onClick(
          android.view.View p0
        ) {
          target.setOnOff();
        }
      });
  }
  /**
   * Clears each field that inject set so the fragment stops holding the views; the click listeners
   * stay attached to the views themselves.
   */
  public static void reset(cz.eldelor.fragment.RemoteFragment target) {
    target.loadingView = null;
    target.imgCover = null;
    target.txtTitle = null;
    target.txtTime = null;
    target.seekPosition = null;
    target.txtEnd = null;
    target.containerChannelSwitch = null;
    target.btnChannelUp = null;
    target.btnChannelDown = null;
    target.powerSwitchContainer = null;
    target.txtSwitchTV = null;
    target.volumeSeek = null;
    target.btnInfo = null;
    target.btnPlayPause = null;
    target.btnStart = null;
    target.btnLive = null;
    target.btnRec = null;
    target.btnAudio = null;
    target.btnSubs = null;
  }
}
