package cz.eldelor.fragment;

import android.support.v4.content.Loader;

import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.loader.GETNewsLoader;
import cz.eldelor.model.rest.response.GETNews;

import java.util.Arrays;

class HomeNewsFragment$1 implements Runnable
{
	final Loader loader;
	final GETNews[] newss;
    final HomeNewsFragment fragment;

    HomeNewsFragment$1(HomeNewsFragment fragment, Loader loader, GETNews[] newss) {
        this.fragment = fragment;
        this.loader = loader;
        this.newss = newss;
    }

    public void run()
	{
		GETNewsLoader newsLoader = (GETNewsLoader) loader;
		if (newsLoader.isError()) {
			((BaseActivity) fragment.getActivity()).handleLoaderError(newsLoader);
		} else if (newss != null) {
			fragment.newsList.clear();
			fragment.newsList.addAll(Arrays.asList(newss));

			// newsList itself goes into the arguments under "data", so getNewsList can refill from it later.
			fragment.getArguments().putParcelableArrayList("data", fragment.newsList);
		}
		// Shows an item right away instead of waiting for the next tick. After an error it shows
		// the next item of the existing list.
		fragment.showNextNews();
	}
}
