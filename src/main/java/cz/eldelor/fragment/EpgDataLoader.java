/*
 * Loads non-hidden channels and then each channel's programs through a LoaderManager, reporting
 * results to a Callback. startLoading must be called first. The channel result fills
 * pendingChannelIds with every channel id and starts program loaders, each under the negated
 * channel id, with at most 50 in flight. Each finished program load moves its id from pending to
 * loaded and starts more loaders from the shared channel cursor until that cursor is used up. A
 * fresh channel list clears both sets and the count.
 */
package cz.eldelor.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import cz.eldelor.R;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.loader.base.BaseCursorLoader;

import java.util.HashSet;

public class EpgDataLoader {

	public interface Callback {

		void onChannelsLoaded(Cursor cursor);

		void onProgramsLoaded(int channelId, Cursor cursor);
	}

	private Context context;
	LoaderManager loaderManager;

	/**
	 * Program loaders started but not finished for the current channel list; the start loops cap
	 * it at 50.
	 */
	private int pendingLoadCount = 0;

	/**
	 * Ids of the current list whose programs have not arrived yet; loadedChannelIds holds those
	 * that have, and an id is never in both sets.
	 */
	HashSet<Integer> pendingChannelIds = new HashSet<Integer>();
	HashSet<Integer> loadedChannelIds = new HashSet<Integer>();

	private Callback callback;

	/**
	 * Channel cursor positioned on the next channel whose program loader has not started. It
	 * becomes null once all have started, which happens at once for an empty list.
	 */
	private Cursor cursor;

	private LoaderManager.LoaderCallbacks<Cursor> programLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		private final String[] projection = {
				"_id",
				"channel_pk",
				"title",
				"start",
				"end",
				"recording",
				"hole",
				"series"
		};

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			int channelId = args.getInt("KEY_CHANNEL_ID");
			String selection = "channel_pk=?";
			// The channel id becomes the only selection argument, which onLoadFinished parses back
			// to tell which channel the rows belong to.
			String[] selectionArgs = new String[]{Integer.toString(channelId)};
			String sortOrder = "start ASC";

			return new BaseCursorLoader(
					context,
					EpgContentProvider.buildEpgUri("program"),
					projection, selection, selectionArgs, sortOrder
			);
		}

		@Override
		public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// The channel id is the only selection argument of the program loader
			int channelId = Integer.parseInt(((CursorLoader) loader).getSelectionArgs()[0]);
			// Results for ids neither pending nor loaded, such as a channel from an earlier list, are
			// dropped and leave the count unchanged. A loaded channel's new result replaces the
			// cursor its loader has just closed.
			if (loadedChannelIds.contains(channelId)) {
				callback.onProgramsLoaded(channelId, cursor);
			} else if (pendingChannelIds.contains(channelId)) {
				pendingLoadCount--;
				pendingChannelIds.remove(channelId);
				loadedChannelIds.add(channelId);
				callback.onProgramsLoaded(channelId, cursor);

				if (EpgDataLoader.this.cursor != null) {
					int channelIdIndex = EpgDataLoader.this.cursor
							.getColumnIndex("_id");

					// Refills up to 50 loaders in flight. One finished load frees one slot, so
					// usually one new loader starts; for example, the count drops from 50 to 49
					// and goes back to 50.
					while (!EpgDataLoader.this.cursor.isClosed() && !EpgDataLoader.this.cursor.isAfterLast() &&
							pendingLoadCount < 50) {
						channelId = EpgDataLoader.this.cursor.getInt(channelIdIndex);
						Bundle args = new Bundle();
						args.putInt("KEY_CHANNEL_ID", channelId);
						// Negative ids keep program loaders apart from positive resource ids such
						// as R.id.loader_channels, and restartLoader replaces any loader still
						// registered under that id.
						loaderManager.restartLoader(-channelId, args, programLoaderCallbacks);
						pendingLoadCount++;

						EpgDataLoader.this.cursor.moveToNext();
					}

					// Dropping the reference stops further refills; the cursor is not closed here
					// because the channel loader still owns it and the callback holds the same
					// cursor.
					if (EpgDataLoader.this.cursor.isAfterLast()) {
						EpgDataLoader.this.cursor = null;
					}
				}
			}
		}

		@Override
		public final void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	private LoaderManager.LoaderCallbacks<Cursor> channelLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			String[] projection = {
					"_id",
					"epg_logo",
					"agerestriction"
			};
			// Only channels with hidden = 0, ordered by channel_index, so program loads start in
			// list order.
			String selection = "hidden = 0";
			String[] selectionArgs = null;
			String sortOrder = "channel_index ASC";

			return new BaseCursorLoader(
					context,
					EpgContentProvider.buildEpgUri("channel"),
					projection, selection, selectionArgs, sortOrder
			);
		}

		@Override
		public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			if (cursor != null) {
				// The callback gets the same cursor that the loops below move, so its position is
				// shared with this class.
				callback.onChannelsLoaded(cursor);
				EpgDataLoader.this.cursor = cursor;
				EpgDataLoader.this.cursor.moveToFirst();
				pendingChannelIds.clear();
				loadedChannelIds.clear();
				// Loaders of the previous list were restarted or dropped and never report back.
				pendingLoadCount = 0;
				int channelIdIndex = EpgDataLoader.this.cursor
						.getColumnIndex("_id");

				// The first pass marks every channel as pending, so results for all of them are
				// accepted even before their loader starts.
				while (!EpgDataLoader.this.cursor.isAfterLast()) {
					int channelId = EpgDataLoader.this.cursor.getInt(channelIdIndex);
					pendingChannelIds.add(channelId);
					EpgDataLoader.this.cursor.moveToNext();
				}

				// The second pass starts from the top and starts the first 50 loaders; for
				// example, with 120 channels, 50 start now and the cursor stays on the 51st.
				EpgDataLoader.this.cursor.moveToFirst();
				channelIdIndex = EpgDataLoader.this.cursor
						.getColumnIndex("_id");

				while (!EpgDataLoader.this.cursor.isClosed() && !EpgDataLoader.this.cursor.isAfterLast() &&
						pendingLoadCount < 50) {
					int channelId = EpgDataLoader.this.cursor.getInt(channelIdIndex);
					Bundle args = new Bundle();
					args.putInt("KEY_CHANNEL_ID", channelId);
					loaderManager.restartLoader(-channelId, args, programLoaderCallbacks);
					pendingLoadCount++;

					EpgDataLoader.this.cursor.moveToNext();
				}

				if (EpgDataLoader.this.cursor.isAfterLast()) {
					EpgDataLoader.this.cursor = null;
				}
			}
		}

		@Override
		public final void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	public EpgDataLoader(Context context, LoaderManager loaderManager) {
		this.context = context;
		this.loaderManager = loaderManager;
	}

	/**
	 * restartLoaders true forces a fresh channel query; false reuses an existing channel loader
	 * and whatever result it already has.
	 */
	public final void startLoading(Callback callback, boolean restartLoaders) {
		if (callback == null) {
			throw new IllegalArgumentException("Callback cannot be null.");
		}
		// Replaced on every call, so results that arrive later go to the newest callback.
		this.callback = callback;
		if (restartLoaders) {
			this.loaderManager.restartLoader(R.id.loader_channels, null,
					this.channelLoaderCallbacks);
		} else {
			this.loaderManager.initLoader(R.id.loader_channels, null,
					this.channelLoaderCallbacks);
		}
	}
}
