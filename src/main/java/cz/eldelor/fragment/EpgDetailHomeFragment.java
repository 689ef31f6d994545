/*
 * Hosts an EPG list and a program detail as child fragments, giving both the channel, program and
 * age restriction from its own arguments. The static factories build the argument bundle. On first
 * view creation both children are added in one transaction, to R.id.epg_list_container and
 * R.id.epg_desc_container.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.eldelor.R;
import cz.eldelor.fragment.base.BaseFragment;

public class EpgDetailHomeFragment extends BaseFragment {

	private static Bundle buildBaseArguments(long channelId, long programId, int ageRestriction) {
		Bundle arguments = new Bundle();
		arguments.putLong("channelId", channelId);
		arguments.putLong("programId", programId);
		arguments.putInt("ageRestriction", ageRestriction);
		return arguments;
	}

	/**
	 * newInstance leaves out playAllowed while newPlayableInstance sets it to true. The children
	 * read it with a default of true, so both factories give a playable detail.
	 */
	public static Bundle buildArguments(long channelId, long programId, int ageRestriction, boolean playAllowed) {
		Bundle arguments = buildBaseArguments(channelId, programId, ageRestriction);
		arguments.putBoolean("playAllowed", playAllowed);
		return arguments;
	}

	public static EpgDetailHomeFragment newInstance(long channelId, long programId, int ageRestriction) {
		EpgDetailHomeFragment fragment = new EpgDetailHomeFragment();
		fragment.setArguments(buildBaseArguments(channelId, programId, ageRestriction));
		return fragment;
	}

	public static EpgDetailHomeFragment newPlayableInstance(long channelId, long programId, int ageRestriction) {
		EpgDetailHomeFragment fragment = new EpgDetailHomeFragment();
		fragment.setArguments(buildArguments(channelId, programId, ageRestriction, true));
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_epg_detail_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Children are added only on a fresh start with an empty list container. After recreation
		// the child FragmentManager restores the existing children, and adding them again would
		// duplicate them.
		if (savedInstanceState == null) {
			if (getChildFragmentManager().findFragmentById(R.id.epg_list_container) == null) {
				int ageRestriction = getArguments().getInt("ageRestriction");
				// A missing programId becomes -1 for both children.
				getChildFragmentManager()
					.beginTransaction()
					.add(R.id.epg_list_container, EpgListFragment.newInstance(getArguments().getLong("channelId"), getArguments().getLong("programId", -1), ageRestriction))
					.add(R.id.epg_desc_container, EpgDetailDescFragment.newInstance(getArguments().getLong("programId", -1), ageRestriction, getArguments().getBoolean("playAllowed", true)))
					.commit();
			}
		}
	}

	@Override
	protected void onRetryPossible() {

	}
}
