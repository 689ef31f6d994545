/*
 * Makes a fragment pager loop by reporting items.length times repeatCount pages and mapping each
 * position back onto items with a modulo. For example, 3 items with repeatCount 4 give 12 pages,
 * and page 7 shows items[1]. Null items give 0 pages. Subclasses build each page in
 * createPageFragment.
 */
package cz.eldelor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cz.eldelor.fragment.CarouselPageFragment;
import cz.eldelor.fragment.base.BaseCarouselFragment;

public abstract class EndlessCarouselFragmentAdapter extends FragmentStatePagerAdapter {

    public int repeatCount = 1;
    protected BaseCarouselFragment.CarouselItem[] items;

    public EndlessCarouselFragmentAdapter(FragmentManager fm, BaseCarouselFragment.CarouselItem[] carouselItems) {
        super(fm);
        items = carouselItems;
    }

    @Override
    public final Fragment getItem(int position) {
        return createPageFragment(items[position % items.length]);
    }

    @Override
    public final int getCount() {
        return (items != null) ? items.length * repeatCount : 0;
    }

    public abstract CarouselPageFragment createPageFragment(BaseCarouselFragment.CarouselItem carouselItem);
}
