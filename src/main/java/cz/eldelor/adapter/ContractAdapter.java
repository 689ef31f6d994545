/*
 * Shows contracts as rows with a label and an address, and reports a tapped row's contract to
 * itemClickListener. Binding stores the contract in the row view's tag. The adapter itself is
 * registered as every row's click listener and reads the contract back from that tag.
 */
package cz.eldelor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.model.rest.response.GETContract;
import cz.eldelor.util.Utils;

import java.util.List;

public class ContractAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public OnItemClickListener<GETContract> itemClickListener;
    private List<GETContract> contracts;

    public ContractAdapter(List<GETContract> packages) {
        contracts = packages;
    }

    @Override
    public final int getItemCount() {
        return contracts.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contract, parent, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mp = (ViewHolder) holder;
        // The list is shared with the caller, so RecyclerView may ask for a position the list no
        // longer holds. Such a row is left unbound and a full refresh is requested.
        if (position >= contracts.size()) {
            notifyDataSetChanged();
            return;
        }
        GETContract contract = contracts.get(position);
        mp.title.setText(contract.getLabel());
        mp.address.setText(contract.getAddressString());
        mp.itemView.setTag(contract);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, taps are ignored.
        if (itemClickListener != null) {
            GETContract contract = (GETContract) view.getTag();
            itemClickListener.onItemClick(contract);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView address;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
            // Only the title gets this typeface; the address keeps the layout's font.
            Utils.applyTypeface(title, Utils.loadTypeface("exljbris-300.otf"));
        }
    }
}
