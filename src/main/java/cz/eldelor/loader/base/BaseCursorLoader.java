/*
 * A CursorLoader whose start, when the executor refuses the background task, delivers a null
 * cursor instead of letting RejectedExecutionException escape; construction passes its query
 * arguments straight to CursorLoader.
 */
package cz.eldelor.loader.base;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.concurrent.RejectedExecutionException;

public class BaseCursorLoader extends CursorLoader {
    public BaseCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    protected void onForceLoad() {
        try {
            super.onForceLoad();
        }
        catch (RejectedExecutionException e) {
            deliverResult(null);
        }
    }
}
