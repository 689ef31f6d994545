/*
 * Passes 2 to the BaseCarouselFragment constructor and supplies a GETCinemaCarouselLoader as the
 * source of the carousel's CarouselItem array.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import cz.eldelor.fragment.base.BaseCarouselFragment;
import cz.eldelor.loader.GETCinemaCarouselLoader;

public class CinemaCarouselFragment extends BaseCarouselFragment {

  public CinemaCarouselFragment() {
    super(2);
  }

  @Override
  public final Loader<CarouselItem[]> onCreateLoader(int id, Bundle args) {
    return new GETCinemaCarouselLoader(getActivity());
  }

}
