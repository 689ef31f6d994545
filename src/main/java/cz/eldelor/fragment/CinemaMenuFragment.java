/*
 * Shows the cinema menu layout and, once the view exists, binds its click handlers through
 * ButterKnife; retry requests are ignored.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cz.eldelor.fragment.base.BaseFragment;

public class CinemaMenuFragment extends BaseFragment {

	public CinemaMenuFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(cz.eldelor.R.layout.fragment_cinema_menu, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding needs the inflated view, which is why it happens here and not in onCreate.
		ButterKnife.inject(this, view);
	}

	@Override protected void onRetryPossible() {
	}
}
