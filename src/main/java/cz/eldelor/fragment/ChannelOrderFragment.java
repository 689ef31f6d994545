/*
 * Lets the user reorder and hide channels. Creating the view shows a loading state and starts a
 * channels loader, whose result fills a ChannelOrderAdapter laid out in a grid. Each order change
 * the adapter reports goes to submitOrder, which restarts a POST loader with every channel id in
 * list order plus the ids of the hidden channels. Errors from either loader are passed to the
 * hosting BaseActivity. A retry resends the adapter's current list, or reloads the channels if
 * nothing has loaded yet.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.adapter.ChannelOrderAdapter;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.GETChannelsLoader;
import cz.eldelor.loader.POSTChannelOrderLoader;
import cz.eldelor.model.rest.request.POSTChannelOrder;
import cz.eldelor.model.rest.response.GETChannel;
import cz.eldelor.ui.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChannelOrderFragment extends BaseFragment {

  RecyclerView recycler;

  LoadingView loadingView;

  /**
   * Stays null until the first non-null load; onRetryPossible uses this to choose between
   * resending the order and reloading.
   */
  ChannelOrderAdapter adapter;

  private LoaderManager.LoaderCallbacks<GETChannel[]> loaderCallbacks
      = new LoaderManager.LoaderCallbacks<GETChannel[]>() {
    @Override
    public final Loader<GETChannel[]> onCreateLoader(int id, Bundle args) {
      return new GETChannelsLoader(getActivity());
    }

    @Override
    public final void onLoadFinished(Loader<GETChannel[]> loader, GETChannel[] data) {
      GETChannelsLoader channelsLoader = (GETChannelsLoader) loader;
      // The loading state is cleared before branching, so the spinner stops on an error, a null
      // result and a success alike.
      loadingView.setState(LoadingView.State.NORMAL);

      if (channelsLoader.isError()) {
        ((BaseActivity) getActivity()).handleLoaderError(channelsLoader);
      } else {
        if (data != null) {
          // Arrays.asList only gives a fixed-size view of the array, so the channels are copied
          // into an ArrayList that is handed to the adapter.
          adapter = new ChannelOrderAdapter(
              recycler, new ArrayList<>(Arrays.asList(data)),
              new ChannelOrderAdapter.OnOrderChangeListener() {
                @Override
                public void onOrderChanged(List<GETChannel> orderedChannels) {
                  submitOrder(orderedChannels);
                }
              });
          recycler.setAdapter(adapter);
        } else {
          // A null result without an error flag shows a toast and leaves the recycler without an
          // adapter.
          Toast.makeText(getActivity(), R.string.channel_order_failed, Toast.LENGTH_SHORT)
              .show();
        }
      }
    }

    @Override
    public final void onLoaderReset(Loader<GETChannel[]> loader) {
    }
  };

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_channel_order, container, false);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.inject(this, view);

    loadingView.init();
    loadingView.setState(LoadingView.State.LOADING);

    DefaultItemAnimator animator = new DefaultItemAnimator();
    animator.setAddDuration(50);
    animator.setRemoveDuration(50);
    animator.setMoveDuration(50);
    animator.setChangeDuration(50);
    recycler.setItemAnimator(animator);
    // The two-column grid is only a placeholder. The posted runnable runs on a later message-loop
    // pass and swaps in the span count from R.integer.grid_span_count.
    recycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    recycler.post(new Runnable() {
      @Override
      public void run() {
        recycler.setLayoutManager(
            new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_span_count)));
      }
    });

    // load channels
    getLoaderManager().initLoader(R.id.loader_get_channels, null, loaderCallbacks);
  }

  @Override
  protected final void onRetryPossible() {
    // The adapter's channels list holds the order currently on screen, so a retry resends it as it
    // is.
    if (adapter != null && adapter.channels != null) {
      // resend the current order
      submitOrder(adapter.channels);
    } else {
      // retry loading channels
      getLoaderManager().restartLoader(R.id.loader_get_channels, null, loaderCallbacks);
    }
  }

  private void submitOrder(final List<GETChannel> channels) {
    // The POST loader always uses the same id, so each new submission replaces the previous loader
    // under that id.
    getLoaderManager().restartLoader(R.id.loader_post_channel_order, null,
        new LoaderManager.LoaderCallbacks<POSTChannelOrder>() {
          @Override
          public Loader<POSTChannelOrder> onCreateLoader(int id, Bundle args) {
            // allIds keeps the list order. hiddenIds holds only the hidden channels, in the same
            // relative order. For example, channels A(3), B(7, hidden) and C(5) give allIds
            // {3,7,5} and hiddenIds {7}.
            int[] allIds = new int[channels.size()];
            for (int i = 0; i < channels.size(); i++) {
              allIds[i] = channels.get(i).getId();
            }

            List<GETChannel> hiddenChannels = new ArrayList<GETChannel>();
            for (GETChannel channel : channels) {
              if (channel.hidden) {
                hiddenChannels.add(channel);
              }
            }

            int[] hiddenIds = new int[hiddenChannels.size()];
            for (int i = 0; i < hiddenChannels.size(); i++) {
              hiddenIds[i] = hiddenChannels.get(i).getId();
            }

            return new POSTChannelOrderLoader(getActivity(), allIds, hiddenIds);
          }

          @Override
          public void onLoadFinished(final Loader<POSTChannelOrder> loader,
              POSTChannelOrder postChannelOrder) {
            // A successful post changes nothing on screen; only an error is forwarded, and the
            // check runs through runIfSafe.
            runIfSafe(new Runnable() {
              @Override
              public void run() {
                POSTChannelOrderLoader orderLoader = (POSTChannelOrderLoader) loader;
                if (orderLoader.isError()) {
                  ((BaseActivity) getActivity()).handleLoaderError(orderLoader);
                }
              }
            });
          }

          @Override
          public void onLoaderReset(Loader<POSTChannelOrder> loader) {
          }
        });
  }

}
