/*
 * Hosts the cinema home screen: on first creation it adds a CinemaCarouselFragment and a
 * CinemaMenuFragment as child fragments in their containers.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.eldelor.fragment.base.BaseFragment;

public class CinemaHomeFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(cz.eldelor.R.layout.fragment_cinema_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Both checks keep the children from being added twice after recreation, when the child
		// fragment manager restores them itself.
		if (savedInstanceState == null && getChildFragmentManager().findFragmentById(cz.eldelor.R.id.container) == null)
			getChildFragmentManager().beginTransaction().add(cz.eldelor.R.id.container, new CinemaCarouselFragment()).add(cz.eldelor.R.id.menu_container, new CinemaMenuFragment()).commit();
	}

	@Override protected void onRetryPossible() {
	}
}
