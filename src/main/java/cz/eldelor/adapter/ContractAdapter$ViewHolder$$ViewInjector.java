/*
 * Fills the title and address text fields of a ContractAdapter.ViewHolder from its row view, using
 * findRequiredView with the field name as each lookup's description.
 */
package cz.eldelor.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;

/**
 * Looks up title and address in the row. reset nulls both.
 */
public class ContractAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.adapter.ContractAdapter.ViewHolder target, Object source) {
    target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.address = (TextView) finder.findRequiredView(source, R.id.address, "field 'address'");
  }

  public static void reset(cz.eldelor.adapter.ContractAdapter.ViewHolder target) {
    target.title = null;
    target.address = null;
  }
}
