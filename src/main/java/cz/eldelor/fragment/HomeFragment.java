/*
 * Hosts the home screen by inflating fragment_home and filling its containers with child
 * fragments. On a fresh creation HomeMainFragment always goes into home_main_container.
 * HomeInfoFragment and HomeNewsFragment are added only when the inflated layout has their
 * containers, so a layout variant without them shows just the main part.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.eldelor.R;
import cz.eldelor.fragment.base.BaseFragment;

public class HomeFragment extends BaseFragment {

    @Override
    protected void onRetryPossible() {
        // no-op
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With saved state nothing is added here. Otherwise a child is added only when findFragmentById finds
        // none for that container, so a container never gets two copies.
        if (savedInstanceState == null && getChildFragmentManager().findFragmentById(R.id.home_main_container) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.home_main_container, new HomeMainFragment()).commit();
        }
        // Checking findViewById on the inflated view skips this child for layouts without the
        // container. Adding a fragment to an id that is absent from the hierarchy makes the
        // fragment manager fail when the transaction runs.
        if (savedInstanceState == null && view.findViewById(R.id.home_info_container) != null && getChildFragmentManager().findFragmentById(R.id.home_info_container) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.home_info_container, new HomeInfoFragment()).commit();
        }
        if (savedInstanceState == null && view.findViewById(R.id.home_news_container) != null && getChildFragmentManager().findFragmentById(R.id.home_news_container) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.home_news_container, new HomeNewsFragment()).commit();
        }
    }
}
