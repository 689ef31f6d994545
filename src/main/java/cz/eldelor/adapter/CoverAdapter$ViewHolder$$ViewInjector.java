/*
 * Fills a CoverAdapter.ViewHolder from a cover tile by id through findRequiredView: the cover
 * image, the title, and the favourite, sticker and scheduled icons. reset nulls every one of these
 * references so the holder no longer points into the tile.
 */
package cz.eldelor.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class CoverAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.adapter.CoverAdapter.ViewHolder target, Object source) {
    target.coverImage = (ImageView) finder.findRequiredView(source, R.id.cover, "field 'cover'");
    target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.favIcon = (ImageView) finder.findRequiredView(source, R.id.fav, "field 'fav'");
    target.stickerIcon = (ImageView) finder.findRequiredView(source, R.id.sticker, "field 'sticker'");
    target.scheduledIcon = (ImageView) finder.findRequiredView(source, R.id.scheduled, "field 'scheduled'");
  }

  public static void reset(cz.eldelor.adapter.CoverAdapter.ViewHolder target) {
    target.coverImage = null;
    target.title = null;
    target.favIcon = null;
    target.stickerIcon = null;
    target.scheduledIcon = null;
  }
}
