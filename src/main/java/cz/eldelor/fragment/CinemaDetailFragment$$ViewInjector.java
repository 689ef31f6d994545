/*
 * Binds the detail screen's views and button clicks onto a CinemaDetailFragment. inject looks each
 * view up by id in the source and writes it into the fragment's package-visible fields, and reset
 * nulls those same fields. Required lookups fail through the finder when the id is absent. The
 * title, year, rating, genres, length, description, format and provider views are optional and
 * stay null when missing. inject must run after the fragment's layout exists, and the fragment
 * must already hold deviceHandler for the play-from click to work.
 */
package cz.eldelor.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.fragment.dialog.EnterPasswordDialogFragment;
import cz.eldelor.ui.LoadingView;

public class CinemaDetailFragment$$ViewInjector
  {
    public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.CinemaDetailFragment target, Object source)
    {
      View view;
      view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
      target.mLoadingView = ((LoadingView)view);
      view = finder.findRequiredView(source, R.id.cover, "field 'mCover'");
      target.mCover = ((ImageView)view);
      // Optional lookups yield null when the current content layout lacks the id, and the cast
      // passes null through unchanged.
      target.titleView = ((TextView)finder.findOptionalView(source, R.id.title));
      target.yearView = ((TextView)finder.findOptionalView(source, R.id.year));
      target.ratingView = ((TextView)finder.findOptionalView(source, R.id.rating));
      target.genresView = ((TextView)finder.findOptionalView(source, R.id.genres));
      target.lengthView = ((TextView)finder.findOptionalView(source, R.id.time));
      target.descriptionView = ((TextView)finder.findOptionalView(source, R.id.desc));
      target.movieFormatImage = ((ImageView)finder.findOptionalView(source, R.id.movie_format));
      target.providerImage = ((ImageView)finder.findOptionalView(source, R.id.provider));
      view = finder.findRequiredView(source, R.id.btnLend, "field 'mBtnLend' and method 'btnLendOnClick'");
      target.mBtnLend = ((Button)view);
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(
            View v
          ) {
            Fragment fragment = target;
            EnterPasswordDialogFragment dialog = new EnterPasswordDialogFragment();
            // Registers the fragment as the dialog's target with request code 1, so the dialog can
            // reach it through getTargetFragment; the fragment implements
            // EnterPasswordDialogListener, whose onPasswordEntered restarts the purchase loader.
            dialog.setTargetFragment(fragment, 1);
            dialog.show(fragment.getFragmentManager(), "Enter password");
          }
        });
      view = finder.findRequiredView(source, R.id.play_loading_view, "field 'mPlayLoadingView'");
      target.mPlayLoadingView = ((LoadingView)view);
      view = finder.findRequiredView(source, R.id.btnPlay, "field 'mBtnPlay' and method 'btnPlayOnClick'");
      target.mBtnPlay = ((Button)view);
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(
            View v
          ) {
            // Play defers to the fragment, which decides between loading devices and first running
            // a free purchase.
            target.startPlayback();
          }
        });
      view = finder.findRequiredView(source, R.id.btnPlayFrom, "field 'mBtnPlayFrom' and method 'btnPlayFromOnClick'");
      target.mBtnPlayFrom = ((Button)view);
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(
            View v
          ) {
            // The flag is set before devices load, so whichever fragment callback follows,
            // onNoDevices or getRemoteRequest, starts from the watched position; both clear it
            // after use.
            target.playFromRequested = true;
            target.deviceHandler.loadDevices();
          }
        });
    }

    /**
     * Drops every view reference inject set so the fragment keeps none after its view goes away;
     * the click listeners live on the views themselves and are not touched here.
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
