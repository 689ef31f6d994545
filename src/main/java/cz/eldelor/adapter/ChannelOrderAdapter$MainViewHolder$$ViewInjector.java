/*
 * Copies the container, logo and index views of a channel-order row into a
 * ChannelOrderAdapter.MainViewHolder, looking each one up by id through findRequiredView. reset
 * sets all three fields back to null, so the holder no longer references the row views.
 */
package cz.eldelor.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class ChannelOrderAdapter$MainViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.adapter.ChannelOrderAdapter.MainViewHolder target, Object source) {
    target.container = (ViewGroup) finder.findRequiredView(source, R.id.channel_container, "field 'container'");
    target.logo = (ImageView) finder.findRequiredView(source, R.id.logo, "field 'logo'");
    target.index = (TextView) finder.findRequiredView(source, R.id.channel_index, "field 'index'");
  }

  public static void reset(cz.eldelor.adapter.ChannelOrderAdapter.MainViewHolder target) {
    target.container = null;
    target.logo = null;
    target.index = null;
  }
}
