/*
 * Binds the views of the device detail layout to fields of a DeviceDetailFragment, attaches its
 * click handlers, and clears those fields again in reset. inject looks up each view by id with
 * findRequiredView, casts it to the field's type and, for clickable views, sets a listener that
 * calls back into the fragment. The alias and its edit icon open the alias dialog, the license
 * switch restarts the update loader, and the delete button asks for confirmation before restarting
 * the delete loader.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.eldelor.R;
import cz.eldelor.ui.LoadingView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class DeviceDetailFragment$$ViewInjector {
  /**
   * target is final so the anonymous listeners can capture it; they run later, on clicks, and read
   * the fragment's fields at that time.
   */
  public static void inject(ButterKnife.Finder finder, final DeviceDetailFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.alias, "field 'alias' and method 'onChangeAliasClick'");
    target.aliasView = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(View v) {
          target.showChangeAliasDialog();
        }
      });
    view = finder.findRequiredView(source, R.id.sn, "field 'sn'");
    target.snView = (TextView) view;
    view = finder.findRequiredView(source, R.id.license_toggle, "field 'licenseToggle' and method 'onLicenseToggleClick'");
    target.licenseToggle = (SwitchCompat) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(View v) {
          // The switch has already flipped when its click listener runs, so isChecked gives the
          // newly wanted state, which the update loader reads from the "license" key.
          Bundle args = new Bundle();
          args.putBoolean("license", target.licenseToggle.isChecked());
          // restartLoader rather than initLoader, so each click sends a fresh request even when an
          // earlier loader with this id still exists.
          target.getLoaderManager().restartLoader(R.id.loader_update_license, args, target.updateLoaderCallbacks);
        }
      });
    view = finder.findRequiredView(source, R.id.license_progress, "field 'licenseProgress'");
    target.licenseProgress = (MaterialProgressBar) view;
    view = finder.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.loadingView = (LoadingView) view;
    view = finder.findRequiredView(source, R.id.delete_device, "field 'deleteDevice' and method 'onDeleteDeviceClick'");
    target.deleteDeviceButton = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(View v) {
          // Deleting starts only from the dialog's positive button, and cancelling changes
          // nothing. The title embeds the alias, so target.device must already be set.
          new MaterialDialog.Builder(target.getActivity())
              .title(target.getResources().getString(R.string.delete_device_dialog_title, target.device.alias))
              .positiveText(R.string.delete_device_dialog_positive_button)
              .negativeText(R.string.cancel_button)
              .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override public final void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                  // No args are needed because the delete callbacks read the id from
                  // target.device.
                  target.getLoaderManager().restartLoader(R.id.loader_delete_device, null, target.deleteLoaderCallbacks);
                }
              })
              .show();
        }
      });
    view = finder.findRequiredView(source, R.id.device_type, "field 'deviceType'");
    target.deviceTypeView = (TextView) view;
    view = finder.findRequiredView(source, R.id.device_access_layout, "field 'deviceAccessLayout'");
    target.deviceAccessLayout = (LinearLayout) view;
    // Only a click handler is bound here; no field keeps this view, so reset has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.alias_edit, "method 'onChangeAliasClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(View v) {
          target.showChangeAliasDialog();
        }
      });
  }

  /**
   * Nulls each field that inject assigned; the listeners stay on the views themselves.
   */
  public static void reset(DeviceDetailFragment target) {
    target.aliasView = null;
    target.snView = null;
    target.licenseToggle = null;
    target.licenseProgress = null;
    target.loadingView = null;
    target.deleteDeviceButton = null;
    target.deviceTypeView = null;
    target.deviceAccessLayout = null;
  }
}
