/*
 * Binds the detail screen's views and button handlers onto a TvDetailFragment. inject looks up
 * each view by id in the source through ButterKnife's Finder and stores the cast result in the
 * matching field. For the three buttons it also attaches a click listener that forwards to the
 * fragment's handler method. reset nulls all eleven fields again. inject must run once the view
 * hierarchy exists; the fragment calls it from onViewCreated.
 */
package cz.eldelor.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class TvDetailFragment$$ViewInjector {
  /**
   * One local view is reused for every lookup. Each cast assumes the layout has a widget of that
   * type at the id, or a ClassCastException follows. findRequiredView gets a description naming
   * the field or method, which it uses in its error when the id is missing.
   */
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.TvDetailFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_channel_title, "field 'mChannelTitle'");
    target.mChannelTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_channel, "field 'mChannel'");
    target.mChannel = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_date_time, "field 'mDateTime'");
    target.mDateTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_time_icon, "field 'mTimeIcon'");
    target.mTimeIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.mTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.desc, "field 'mDesc'");
    target.mDesc = (TextView) view;
    view = finder.findRequiredView(source, R.id.cover, "field 'mCover'");
    target.mCover = (ImageView) view;
    view = finder.findRequiredView(source, R.id.btnLend, "field 'mBtnLend' and method 'btnLendOnClick'");
    target.mBtnLend = (Button) view;
    // The anonymous listener captures target, which is why the parameter is final. A click calls
    // the fragment's handler directly and ignores the clicked view.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          View clicked
        ) {
          target.btnLendOnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnPlay, "field 'mBtnPlay' and method 'btnPlayOnClick'");
    target.mBtnPlay = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          View clicked
        ) {
          target.btnPlayOnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnPlayFrom, "field 'mBtnPlayFrom' and method 'btnPlayFromOnClick'");
    target.mBtnPlayFrom = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          View clicked
        ) {
          target.btnPlayFromOnClick();
        }
      });
  }

  /**
   * Only fields are cleared here; listeners set by inject stay attached to their views.
   */
  public static void reset(cz.eldelor.fragment.TvDetailFragment target) {
    target.mTitle = null;
    target.mChannelTitle = null;
    target.mChannel = null;
    target.mDateTime = null;
    target.mTimeIcon = null;
    target.mTime = null;
    target.mDesc = null;
    target.mCover = null;
    target.mBtnLend = null;
    target.mBtnPlay = null;
    target.mBtnPlayFrom = null;
  }
}
