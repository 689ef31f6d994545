/*
 * Binds the full-disk screen's retry button. A click finishes the hosting activity and starts
 * SplashActivity from it, so the app begins again at its splash screen. reset has nothing to clear
 * because no view is stored in a field.
 */
package cz.eldelor.fragment;

import android.content.Intent;
import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.activity.SplashActivity;

public class FullDiskFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.FullDiskFragment target, Object source) {
    View view;
    // findRequiredView fails if the layout lacks R.id.retry; the quoted text only labels the
    // binding in that failure.
    view = finder.findRequiredView(source, R.id.retry, "method 'retry'");
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public final void onClick(android.view.View p0) {
        // Restart the app through the splash screen
        FullDiskFragment fragment = target;
        // getActivity() is read again after finish() because finish() does not clear it, so the
        // same activity serves as the Intent's context.
        fragment.getActivity().finish();
        fragment.startActivity(new Intent(fragment.getActivity(), SplashActivity.class));
      }
    });
  }

  public static void reset(FullDiskFragment target) {
  }
}
