/*
 * Wires the four cinema menu entries of a CinemaMenuFragment to navigation: each click asks the
 * hosting BaseActivity to replace the current fragment, passing true each time. The host activity
 * must be a BaseActivity, or the cast fails on click. No fields are bound, so reset has nothing to
 * clear.
 */
package cz.eldelor.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;

public class CinemaMenuFragment$$ViewInjector
  {
    public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.CinemaMenuFragment target, Object source)
    {
      View view;
      view = finder.findRequiredView(source, R.id.cinema_menu_top, "method 'onTopClick'");
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(
            View v
          ) {
            ((BaseActivity) target.getActivity()).replaceFragment(new CinemaRecommendedFragment(), true);
          }
        });
      view = finder.findRequiredView(source, R.id.cinema_menu_all, "method 'onAllClick'");
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(
            View v
          ) {
            ((BaseActivity) target.getActivity()).replaceFragment(new CinemaAllFragment(), true);
          }
        });
      // Rentals opens CinemaAllFragment through newInstance instead of the plain constructor used
      // for All, so any difference between the two screens comes from that factory.
      view = finder.findRequiredView(source, R.id.cinema_menu_rentals, "method 'onRentalsClick'");
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(
            View v
          ) {
            ((BaseActivity) target.getActivity()).replaceFragment(CinemaAllFragment.newInstance(), true);
          }
        });
      view = finder.findRequiredView(source, R.id.cinema_search, "method 'onSearchClick'");
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(
            View v
          ) {
            ((BaseActivity) target.getActivity()).replaceFragment(new CinemaSearchFragment(), true);
          }
        });
    }

    public static void reset(cz.eldelor.fragment.CinemaMenuFragment target)
    {
    }
  }
