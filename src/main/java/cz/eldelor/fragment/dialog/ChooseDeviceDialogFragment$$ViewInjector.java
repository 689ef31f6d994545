/*
 * Binds the device chooser's list and loading view to its fragment, with no click wiring here
 * because the fragment sets its own item listener. reset clears both references.
 */
package cz.eldelor.fragment.dialog;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class ChooseDeviceDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.dialog.ChooseDeviceDialogFragment target, Object source) {
    target.listView = (android.widget.ListView) finder.findRequiredView(source, R.id.dialog_choose_device_list, "field 'mList'");
    target.loadingView = (cz.eldelor.ui.LoadingView) finder.findRequiredView(source, R.id.dialog_choose_device_loadingview, "field 'mLoadingView'");
  }

  public static void reset(cz.eldelor.fragment.dialog.ChooseDeviceDialogFragment target) {
    target.listView = null;
    target.loadingView = null;
  }
}
