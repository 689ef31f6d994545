package cz.eldelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.eldelor.fragment.base.BaseFragment;

public class HomeFragment extends BaseFragment {

    @Override
    protected void onRetryPossible() {
        // no-op
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2130903100, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With saved state nothing is added here. Otherwise a child is added only when findFragmentById finds
        // none for that container, so a container never gets two copies.
        if (savedInstanceState == null && getChildFragmentManager().findFragmentById(2131624139) == null) {
            getChildFragmentManager().beginTransaction().add(2131624139, new HomeMainFragment()).commit();
        }
        // The info and news containers are optional in the layout, so their children are added
        // only when findViewById finds them.
        if (savedInstanceState == null && view.findViewById(2131624140) != null && getChildFragmentManager().findFragmentById(2131624140) == null) {
            getChildFragmentManager().beginTransaction().add(2131624140, new HomeInfoFragment()).commit();
        }
        if (savedInstanceState == null && view.findViewById(2131624141) != null && getChildFragmentManager().findFragmentById(2131624141) == null) {
            getChildFragmentManager().beginTransaction().add(2131624141, new HomeNewsFragment()).commit();
        }
    }
}
