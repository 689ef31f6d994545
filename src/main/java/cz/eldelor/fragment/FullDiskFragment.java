/*
 * Shows the full-disk layout and binds its retry button through ButterKnife.inject.
 * onRetryPossible does nothing here, because recovery goes through that button restarting the app.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.fragment.base.BaseFragment;

public class FullDiskFragment extends BaseFragment {

	@Override
	protected void onRetryPossible() {}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_full_disk, container, false);
		ButterKnife.inject(this, view);
		return view;
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		
		// Runs on every resume, not only the first one, so the disk-full state is reset each time
		// this screen comes to the front.
		EpgContentProvider.resetDiskFull();
	}
}
