/*
 * Binds TextViewDivider's titleView to the view with id title found through the finder in source,
 * and reset sets it back to null. The quoted field text labels the failure raised when that view
 * is absent.
 */
package cz.eldelor.widget;

import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class TextViewDivider$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, TextViewDivider target, Object source) {
        target.titleView = (TextView) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    }

    public static void reset(TextViewDivider target) {
        target.titleView = null;
    }
}
