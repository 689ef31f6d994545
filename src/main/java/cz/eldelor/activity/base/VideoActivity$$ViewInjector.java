/*
 * Binds the views of a VideoActivity's controls layout to its fields and attaches click and
 * long-press handlers to the buttons. inject looks up each id in source through the Finder, casts
 * the result and stores it on the target. Clicks go to target.onClick, which dispatches on the
 * view id. Long presses go to VideoScreensUtils.showContentDescription. reset clears the same
 * fields, so inject must run only after the layout holding these ids has been inflated, as
 * VideoActivity.initRelativeLayout does.
 */
package cz.eldelor.activity.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.util.VideoScreensUtils;
import cz.eldelor.widget.CustomSeekBar;

public class VideoActivity$$ViewInjector {
  /**
   * Each findRequiredView call gets a text naming the field and methods bound to that id; the
   * Finder uses it to describe the failure when the id is absent from source.
   */
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.activity.base.VideoActivity target, Object source) {
    // Reused for each button that needs both a stored field and listeners, so the same lookup
    // serves the cast and the listener setup.
    View view;
    target.seekBar = (CustomSeekBar) finder.findRequiredView(source, R.id.vod_seekbar, "field 'seekBar'");
    target.logoImage = (ImageView) finder.findRequiredView(source, R.id.img_logo, "field 'imgLogo'");
    target.titleText = (TextView) finder.findRequiredView(source, R.id.txt_title, "field 'txtTitle'");
    target.timeText = (TextView) finder.findRequiredView(source, R.id.txt_time, "field 'txtTime'");
    target.thumbText = (TextView) finder.findRequiredView(source, R.id.txt_thumb, "field 'txtThumb'");
    // The info, audio and subtitle buttons are stored in fields and also get both a click and a
    // long-press handler.
    view = finder.findRequiredView(source, R.id.btn_info, "field 'btnInfo', method 'onClick', and method 'onTooltip'");
    target.infoButton = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          // Every click handler forwards the clicked view itself, so VideoActivity.onClick can
          // tell the buttons apart by id.
          target.onClick(p0);
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          // The value returned here tells Android whether the long press was consumed.
          return VideoScreensUtils.showContentDescription(target, p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_play_pause, "field 'btnPlayPause' and method 'onClick'");
    target.playPauseButton = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_play, "field 'btnPlay' and method 'onClick'");
    target.playButton = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_audio, "field 'btnAudio', method 'onClick', and method 'onTooltip'");
    target.audioButton = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          return VideoScreensUtils.showContentDescription(target, p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_subs, "field 'btnSubs', method 'onClick', and method 'onTooltip'");
    target.subsButton = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          return VideoScreensUtils.showContentDescription(target, p0);
        }
      });
    // Next, previous and settings are not kept in fields; only their listeners are attached.
    view = finder.findRequiredView(source, R.id.btn_next, "method 'onClick' and method 'onTooltip'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          return VideoScreensUtils.showContentDescription(target, p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_previous, "method 'onClick' and method 'onTooltip'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          return VideoScreensUtils.showContentDescription(target, p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_settings, "method 'onClick' and method 'onTooltip'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          return VideoScreensUtils.showContentDescription(target, p0);
        }
      });
  }

  /**
   * Nulls exactly the ten fields that inject assigns, so the activity stops referencing the views;
   * the listeners stay attached to the views themselves.
   */
  public static void reset(cz.eldelor.activity.base.VideoActivity target) {
    target.seekBar = null;
    target.logoImage = null;
    target.titleText = null;
    target.timeText = null;
    target.thumbText = null;
    target.infoButton = null;
    target.playPauseButton = null;
    target.playButton = null;
    target.audioButton = null;
    target.subsButton = null;
  }
}
