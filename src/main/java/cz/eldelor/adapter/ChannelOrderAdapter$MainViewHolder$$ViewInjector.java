package cz.eldelor.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * Binds the holder's container, logo and index views from the row. reset sets all three back to
 * null.
 */
public class ChannelOrderAdapter$MainViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.adapter.ChannelOrderAdapter.MainViewHolder target, Object source) {
    target.container = (ViewGroup) finder.findRequiredView(source, 2131624069, "field 'container'");
    target.logo = (ImageView) finder.findRequiredView(source, 2131624199, "field 'logo'");
    target.index = (TextView) finder.findRequiredView(source, 2131624198, "field 'index'");
  }

  public static void reset(cz.eldelor.adapter.ChannelOrderAdapter.MainViewHolder target) {
    target.container = null;
    target.logo = null;
    target.index = null;
  }
}
