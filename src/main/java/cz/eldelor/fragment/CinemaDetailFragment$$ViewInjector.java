package cz.eldelor.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.fragment.dialog.EnterPasswordDialogFragment;
import cz.eldelor.ui.LoadingView;

import me.zhanghai.android.materialprogressbar.R;

/**
 * Binds CinemaDetailFragment's views and click handlers from the given source. reset() nulls the
 * same fields.
 */
public class CinemaDetailFragment$$ViewInjector
  {
    public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.CinemaDetailFragment target, Object source)
    {
      View view;
      view = finder.findRequiredView(source, 2131624071, "field 'mLoadingView'");
      target.mLoadingView = ((LoadingView)view);
      view = finder.findRequiredView(source, 2131624189, "field 'mCover'");
      target.mCover = ((ImageView)view);
      target.titleView = ((TextView)finder.findOptionalView(source, R.id.title));
      target.yearView = ((TextView)finder.findOptionalView(source, 2131624234));
      target.ratingView = ((TextView)finder.findOptionalView(source, 2131624228));
      target.genresView = ((TextView)finder.findOptionalView(source, 2131624232));
      target.lengthView = ((TextView)finder.findOptionalView(source, android.support.v7.appcompat.R.id.time));
      target.descriptionView = ((TextView)finder.findOptionalView(source, 2131624123));
      target.movieFormatImage = ((ImageView)finder.findOptionalView(source, 2131624230));
      target.providerImage = ((ImageView)finder.findOptionalView(source, 2131624229));
      view = finder.findRequiredView(source, 2131624286, "field 'mBtnLend' and method 'btnLendOnClick'");
      target.mBtnLend = ((Button)view);
      // Lend opens EnterPasswordDialogFragment before anything is bought. The fragment receives
      // the entered password as its EnterPasswordDialogListener.
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(
            View v
          ) {
            Fragment fragment = target;
            EnterPasswordDialogFragment dialog = new EnterPasswordDialogFragment();
            dialog.setTargetFragment(fragment, 1);
            dialog.show(fragment.getFragmentManager(), "Enter password");
          }
        });
      view = finder.findRequiredView(source, 2131624124, "field 'mPlayLoadingView'");
      target.mPlayLoadingView = ((LoadingView)view);
      view = finder.findRequiredView(source, 2131624136, "field 'mBtnPlay' and method 'btnPlayOnClick'");
      target.mBtnPlay = ((Button)view);
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(
            View v
          ) {
            target.startPlayback();
          }
        });
      view = finder.findRequiredView(source, 2131624126, "field 'mBtnPlayFrom' and method 'btnPlayFromOnClick'");
      target.mBtnPlayFrom = ((Button)view);
      // The flag is set before devices load, so both the local intent and the remote command see
      // it.
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(
            View v
          ) {
            target.playFromRequested = true;
            target.deviceHandler.loadDevices();
          }
        });
    }

    /**
     * Only the field references are cleared; click listeners stay attached to the views.
     */
    public static void reset(cz.eldelor.fragment.CinemaDetailFragment target)
    {
      target.mLoadingView = null;
      target.mCover = null;
      target.titleView = null;
      target.yearView = null;
      target.ratingView = null;
      target.genresView = null;
      target.lengthView = null;
      target.descriptionView = null;
      target.movieFormatImage = null;
      target.providerImage = null;
      target.mBtnLend = null;
      target.mPlayLoadingView = null;
      target.mBtnPlay = null;
      target.mBtnPlayFrom = null;
    }
  }
