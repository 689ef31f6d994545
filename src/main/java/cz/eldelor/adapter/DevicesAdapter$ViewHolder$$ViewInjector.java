/*
 * Fills the name, serial number and access text fields of a DevicesAdapter.ViewHolder from a
 * device row by id through findRequiredView. reset clears all three references.
 */
package cz.eldelor.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class DevicesAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.adapter.DevicesAdapter.ViewHolder target, Object source) {
    target.deviceName = (TextView) finder.findRequiredView(source, R.id.device_name, "field 'deviceName'");
    target.deviceSn = (TextView) finder.findRequiredView(source, R.id.device_sn, "field 'deviceSn'");
    target.deviceAccess = (TextView) finder.findRequiredView(source, R.id.device_access, "field 'deviceAccess'");
  }

  public static void reset(cz.eldelor.adapter.DevicesAdapter.ViewHolder target) {
    target.deviceName = null;
    target.deviceSn = null;
    target.deviceAccess = null;
  }
}
