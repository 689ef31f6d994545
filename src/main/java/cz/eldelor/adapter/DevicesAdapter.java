/*
 * Lists devices with alias and serial number. Mobile devices also get a line saying whether access
 * is granted according to ott_license, and that line is marked specially when the serial matches
 * this device's id. The public devices list is read directly on each bind. A tap on a row hands
 * its device to itemClickListener.
 */
package cz.eldelor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.model.rest.response.GETDevice;
import cz.eldelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter {

    public List<GETDevice> devices = new ArrayList<>();
    public OnItemClickListener<GETDevice> itemClickListener;

    @Override
    public final int getItemCount() {
        return devices.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_device, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder dh = (ViewHolder) holder;
        final GETDevice item = devices.get(position);
        // Copied at bind time, so replacing itemClickListener later reaches only rows bound after
        // that.
        final OnItemClickListener<GETDevice> listener = itemClickListener;

        dh.deviceName.setText(item.alias);
        dh.deviceSn.setText(item.sn);

        // equals is called on device_type, and for mobile devices on sn too, so both must be
        // non-null.
        if (item.device_type.equals("mobile")) {
            dh.deviceAccess.setVisibility(View.VISIBLE);
            String access = App.getInstance().getResources().getString(item.ott_license ? R.string.device_access_granted : R.string.device_access_denied);
            if (item.sn.equals(Utils.getDeviceId())) {
                // The granted or denied text becomes the argument of the device_access_this_device
                // format string.
                access = App.getInstance().getResources().getString(R.string.device_access_this_device, access);
            }
            dh.deviceAccess.setText(access);
        } else {
            dh.deviceAccess.setVisibility(View.GONE);
        }

        dh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView deviceName;
        TextView deviceSn;
        TextView deviceAccess;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.inject(this, v);
            // The typeface goes to the whole row view rather than to a single title field.
            Utils.applyTypeface(v, Utils.loadTypeface("exljbris-300.otf"));
        }
    }
}
