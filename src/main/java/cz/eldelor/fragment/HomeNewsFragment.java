/*
 * Rotates news headlines on the home screen one at a time, fading the whole view out and back in.
 * News comes from loader 0 (GETNewsLoader). ShowNewsResult refills newsList and stores it in the
 * arguments under "data", and getNewsList refills from there whenever newsList is empty. The index
 * of the next item is kept in the arguments under "position", so rotation continues after the view
 * is recreated. While resumed, a Handler reposts the fragment every 5000 ms to advance one item.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.GETNewsLoader;
import cz.eldelor.model.rest.response.GETNews;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeNewsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<GETNews[]>, Runnable {

	TextView dateView;
	TextView titleView;

	/**
	 * Empty on a new instance, so the first getNewsList call restores it from the arguments.
	 */
	ArrayList<GETNews> newsList = new ArrayList<GETNews>();

	private Handler handler;

	@Override
	protected void onRetryPossible()
	{
		// Drops loader 0, creates it again and starts the request at once.
		getLoaderManager().restartLoader(0, null, this).forceLoad();
	}

	@Override
	public Loader<GETNews[]> onCreateLoader(int id, Bundle args)
	{
		return new GETNewsLoader(getActivity());
	}

	@Override
	public void onLoadFinished(final Loader<GETNews[]> loader, final GETNews[] newsItems)
	{
		runIfSafe(new ShowNewsResult(this, loader, newsItems));
	}

	@Override
	public void onLoaderReset(Loader<GETNews[]> loader)
	{}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_news, container, false);
	}

	/**
	 * When empty, newsList is refilled from the list stored in the arguments under "data", if there is one.
	 * The same list object is always returned.
	 */
	private List<GETNews> getNewsList()
	{
		if (newsList.isEmpty()) {
			ArrayList<GETNews> list = getArguments().getParcelableArrayList("data");
			if (list != null) {
				newsList.addAll(list);
			}
		}
		return newsList;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.inject(this, view);

		// Shows the first item as soon as the views are bound. With no news nothing happens until
		// a result arrives.
		showNextNews();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Loads only when neither newsList nor the arguments hold any news.
		if (getNewsList().isEmpty()) {
			getLoaderManager().initLoader(0, null, this).forceLoad();
		}
		// The first automatic advance comes 5000 ms after resume.
		handler.postDelayed(this, 5000);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		handler.removeCallbacks(this);
	}

	void showNextNews()
	{
		if (!getNewsList().isEmpty()) {
			// Example: with a stored position of 7 and three items, 7 % 3 = 1, so item 1 is shown
			// and 8 is stored. The modulo keeps the index in range even after the list shrinks.
			final int position = getArguments().getInt("position", 0) % getNewsList().size();
			final GETNews news = getNewsList().get(position);
			getArguments().putInt("position", position + 1);

			// Each fade lasts 500 ms; the text is swapped between them, when the view is fully
			// transparent.
			final AlphaAnimation inAnimation = new AlphaAnimation(0.0f, 1.0f);
			inAnimation.setInterpolator(new DecelerateInterpolator());
			inAnimation.setDuration(500);

			AlphaAnimation outAnimation = new AlphaAnimation(1.0f, 0.0f);
			outAnimation.setInterpolator(new AccelerateInterpolator());
			outAnimation.setDuration(500);
			outAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation)
					{}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						// getView() is checked again because this runs 500 ms later, when the out
						// animation ends.
						if (getView() != null) {
							titleView.setText(news.getText());
							dateView.setText(news.getPubdate());

							getView().startAnimation(inAnimation);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{}
				});
			// Animates the fragment's whole root view, not just the two text views.
			getView().startAnimation(outAnimation);
		}
	}

	@Override
	public void run()
	{
		showNextNews();

		// Removing before posting keeps at most one pending advance, even alongside the post made
		// in onResume.
		handler.removeCallbacks(this);
		handler.postDelayed(this, 5000);
	}

	static class ShowNewsResult implements Runnable
	{
		final Loader loader;
		final GETNews[] newsItems;
		final HomeNewsFragment fragment;

		ShowNewsResult(HomeNewsFragment fragment, Loader loader, GETNews[] newsItems) {
			this.fragment = fragment;
			this.loader = loader;
			this.newsItems = newsItems;
		}

		public void run()
		{
			// The cast holds because onCreateLoader only returns a GETNewsLoader. On error or a
			// null result, newsList keeps its earlier items.
			GETNewsLoader newsLoader = (GETNewsLoader) loader;
			if (newsLoader.isError()) {
				((BaseActivity) fragment.getActivity()).handleLoaderError(newsLoader);
			} else if (newsItems != null) {
				fragment.newsList.clear();
				fragment.newsList.addAll(Arrays.asList(newsItems));

				// newsList itself goes into the arguments under "data", so getNewsList can refill from it later.
				fragment.getArguments().putParcelableArrayList("data", fragment.newsList);
			}
			// Runs in every case, so each result, an error included, advances the rotation by one
			// item right away.
			fragment.showNextNews();
		}
	}
}
