/*
 * Creates the cover adapter once over the fragment's vods list. Each resume, retry or extra of 1
 * restarts loader 0. A finished load refills that same list in place, notifies the adapter, and
 * then switches the loading view to EMPTY or NORMAL. The column count is worked out from the
 * recycler's width once it has been laid out.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.adapter.CoverAdapter;
import cz.eldelor.adapter.OnItemClickListener;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.GETVodLoader;
import cz.eldelor.model.rest.response.GETVod;
import cz.eldelor.ui.LoadingView;
import cz.eldelor.ui.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * CinemaAllFragment shows a grid of VOD covers loaded by GETVodLoader
 */
public class CinemaAllFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

  RecyclerView mRecyclerView;

  LoadingView mLoadingView;

  CoverAdapter coverAdapter;

  /**
   * The adapter holds this same list object, so the list is only cleared and refilled, never
   * reassigned.
   */
  List<GETVod> vods = new ArrayList<GETVod>();

  public static CinemaAllFragment newInstance() {
    CinemaAllFragment fragment = new CinemaAllFragment();
    // Only instances built here get rentals set to true; any other instance reads the missing key
    // as false.
    fragment.getArguments().putBoolean("rentals", true);
    return fragment;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The adapter is built in onCreate rather than with the view, so it and its list outlive a
    // view recreation.
    coverAdapter = new CoverAdapter(vods);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_cinema_vertical, container, false);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.inject(this, view);

    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setAdapter(coverAdapter);
    mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

    final int spacing = (int) getResources().getDimension(R.dimen.cinema_grid_spacing);
    // The number of columns depends on the width of the RecyclerView
    mRecyclerView.post(new Runnable() {
      @Override
      public void run() {
        int covW = (int) App.getInstance().getResources().getDimension(R.dimen.cinema_cover_width);
        int spaceW = (int) App.getInstance().getResources()
            .getDimension(R.dimen.cinema_grid_spacing);
        int gridW = mRecyclerView.getWidth();
        // The columns value is (gridW + spaceW) / (covW + spaceW). For example, covW 100, spaceW
        // 10 and gridW 320 give 330/110 = 3. Math.max keeps at least one column when the width is
        // 0 or smaller than one cover.
        int columns = Math.max(1, (gridW + spaceW) / (covW + spaceW));

        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
      }
    });
    mRecyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, spacing, 0));

    coverAdapter.itemClickListener = new OnItemClickListener() {
      @Override
      public void onItemClick(Object item) {
        // The clicked Cover is cast to GETVod, so every item the adapter shows must be a GETVod.
        CoverAdapter.Cover cover = (CoverAdapter.Cover) item;
        ((BaseActivity) getActivity()).replaceFragment(
            CinemaDetailFragment.newInstance((GETVod) cover), true);
      }
    };

    // The message inside the loading view is set to R.string.no_payed_vods, and the view stays
    // NORMAL until loadVods changes it.
    mLoadingView.setState(LoadingView.State.NORMAL);
    ((TextView) ButterKnife.findById(mLoadingView, R.id.loading_message)).setText(R.string.no_payed_vods);
  }

  @Override
  public final void onResume() {
    super.onResume();
    loadVods();
  }

  @Override
  protected final void onRetryPossible() {
    loadVods();
  }

  @Override
  protected final void onExtraReceived(int extra) {
    switch (extra) {
      case 1:
        loadVods();
        break;
      default:
        break;
    }
  }

  private void loadVods() {
    // The spinner appears only while the list is empty, so a refresh keeps the old covers on
    // screen.
    if (vods.isEmpty()) {
      mLoadingView.setState(LoadingView.State.LOADING);
    }
    getLoaderManager().restartLoader(0, null, this);
  }

  @Override
  public final Loader<List<GETVod>> onCreateLoader(int i, Bundle bundle) {
    // The rentals flag selects the GETVodLoader constructor that takes an extra byte argument;
    // without the flag the one-argument constructor is used.
    if (getArguments().getBoolean("rentals")) {
      return new GETVodLoader(getActivity(), (byte) 0);
    } else {
      return new GETVodLoader(getActivity());
    }
  }

  @Override
  public final void onLoadFinished(final Loader loader, final Object data) {
    // The cast is unchecked because the class implements the raw LoaderCallbacks type.
    final List<GETVod> vods = (List<GETVod>) data;
    runIfSafe(new Runnable() {
      @Override
      public void run() {
        GETVodLoader vodLoader = (GETVodLoader) loader;
        if (vodLoader.isError()) {
          ((BaseActivity) getActivity()).handleLoaderError(vodLoader);
        } else {
          // A null result without an error keeps the previous list unchanged.
          if (vods != null) {
            CinemaAllFragment.this.vods.clear();
            CinemaAllFragment.this.vods.addAll(vods);
            coverAdapter.notifyDataSetChanged();
          }
        }
        // This runs after both branches, so an error before anything has loaded shows EMPTY.
        mLoadingView.setState(CinemaAllFragment.this.vods.isEmpty() ?
            LoadingView.State.EMPTY :
            LoadingView.State.NORMAL);
      }
    });
  }

  @Override
  public final void onLoaderReset(Loader loader) {
  }

}
