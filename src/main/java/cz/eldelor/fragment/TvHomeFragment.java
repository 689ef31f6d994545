/*
 * Container screen that inflates fragment_tv_home and places a TvCarouselFragment in R.id.carousel
 * and a TvMenuFragment in R.id.menu as child fragments.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.eldelor.R;
import cz.eldelor.fragment.base.BaseFragment;

public class TvHomeFragment extends BaseFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tv_home, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Children are added only on a fresh start with an empty carousel slot. After recreation
        // the child fragment manager restores them itself, and adding again would stack
        // duplicates.
        if (savedInstanceState == null && getChildFragmentManager().findFragmentById(R.id.carousel) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.carousel, new TvCarouselFragment())
                    .add(R.id.menu, new TvMenuFragment())
                    .commit();
        }
    }

    @Override
    protected final void onRetryPossible() {

    }
}
