/*
 * Hosts the login flow in a child container with id content. The first view creation puts a
 * LoginFragment there, and showFragment swaps any later child in with a fade. On a retry request
 * it looks at the current child to decide whether to restart at login or report a login failure to
 * the hosting BaseActivity.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.fragment.base.BaseFragment;

public class AuthFragment extends BaseFragment {

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_auth, container, false);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A restored state already has its child fragment back, so adding one here would stack a
    // second LoginFragment.
    if (savedInstanceState == null) {
      showFragment(new LoginFragment());
    }
  }

  @Override
  protected final void onRetryPossible() {
  }

  @Override
  public final boolean shouldRetry() {
    // A null child fails the instanceof check, so it takes the failure branch and returns false.
    BaseFragment child = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.content);
    if (child instanceof ContractListFragment) {
      showFragment(new LoginFragment());
      return true;
    } else {
      if (getActivity() != null) {
        ((BaseActivity) getActivity()).onLoginFailed();
      }
      return false;
    }
  }

  public final void showFragment(BaseFragment fragment) {
    getChildFragmentManager().beginTransaction()
        .replace(R.id.content, fragment)
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        .commit();
  }

}
