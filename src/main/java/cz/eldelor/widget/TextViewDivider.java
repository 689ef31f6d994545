/*
 * A FrameLayout that inflates a titled divider layout into itself and binds its title view with
 * ButterKnife. When it is built from XML, it also sets the title text from the dividerTitle
 * attribute.
 */
package cz.eldelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class TextViewDivider extends FrameLayout {

    TextView titleView;

    public TextViewDivider(Context context) {
        super(context);
        initView();
    }

    public TextViewDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        // applyAttributes has to run after initView, because titleView is bound only once the
        // layout has been inflated and injected.
        applyAttributes(attrs);
    }

    public TextViewDivider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        applyAttributes(attrs);
    }

    private void initView() {
        inflate(getContext(), R.layout.text_divider, this);
        ButterKnife.inject(this, this);
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewDivider);
        titleView.setText(array.getString(R.styleable.TextViewDivider_dividerTitle));
        // The TypedArray is released here and must not be read after this call.
        array.recycle();
    }
}
