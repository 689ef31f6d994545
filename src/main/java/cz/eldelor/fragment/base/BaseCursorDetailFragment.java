package cz.eldelor.fragment.base;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import cz.eldelor.loader.base.BaseCursorLoader;

/**
 * Detail screen over one content-provider row. The subclass starts the loader (id 0, with this
 * fragment as callbacks) and fills its views in onCursorLoaded, which gets the cursor on its row.
 */
public abstract class BaseCursorDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    protected abstract Uri getContentUri();

    protected abstract void onCursorLoaded(Cursor cursor);

    /**
     * true once the row is shown, false while it is being loaded.
     */
    protected void setLoaded(boolean loaded) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        setLoaded(false);
        return new BaseCursorLoader(getActivity(), getContentUri(), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // No row (yet): the loading state stays.
        if (cursor != null && cursor.moveToFirst()) {
            onCursorLoaded(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
