/*
 * Shows one carousel page. It reads a CarouselItem and a layout id from its arguments and inflates
 * that layout with the item's text and a rounded, center-cropped cover, or with a lock message
 * when age restriction is locked and the item is age-restricted. Clicking the image asks the
 * parent BaseCarouselFragment to scroll the shortest way to this item, or to select the item if it
 * is already the current page.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.fragment.base.BaseCarouselFragment;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.util.RoundedTransformation;

public class CarouselPageFragment extends BaseFragment implements View.OnClickListener {

  private BaseCarouselFragment.CarouselItem carouselItem;

  public static CarouselPageFragment newInstance(BaseCarouselFragment.CarouselItem item,
      int layoutId) {
    CarouselPageFragment fragment = new CarouselPageFragment();
    // Expects getArguments() to be non-null right after construction; the item and layout id are
    // stored in the Bundle, so they come back when the fragment is recreated.
    fragment.getArguments().putParcelable("carousel", item);
    fragment.getArguments().putInt("layoutID", layoutId);
    return fragment;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // The item is read from the arguments only while the field is unset, so a value already in the
    // field is kept.
    if (carouselItem == null) {
      carouselItem = getArguments().getParcelable("carousel");
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view;

    int layoutId = 0;
    // A missing Bundle or a layout id of 0 falls back to the base class view; otherwise the
    // assignment inside the condition leaves the id to inflate.
    if (getArguments() == null || (layoutId = getArguments().getInt("layoutID")) == 0) {
      view = super.onCreateView(inflater, container, savedInstanceState);
    } else {
      view = inflater.inflate(layoutId, container, false);

      if (carouselItem != null) {
        ImageView img = (ImageView) view.findViewById(R.id.image);

        // The ImageView's layout params give the pixel width and height that Picasso resizes the
        // cover to before cropping and rounding.
        ViewGroup.LayoutParams params = img.getLayoutParams();

        if (App.getInstance().isAgeRestrictionLocked() && carouselItem.isAgeRestricted()) {
          ((TextView) view.findViewById(R.id.line1)).setText(
              getString(R.string.lock_content));
          // Clearing the image leaves only the placeholder background visible, and line2 keeps
          // whatever the layout holds.
          img.setImageResource(android.R.color.transparent);
          img.setBackgroundResource(R.drawable.placeholder_2_3);
        } else {
          ((TextView) view.findViewById(R.id.line1)).setText(carouselItem.getLine1());
          ((TextView) view.findViewById(R.id.line2)).setText(carouselItem.getLine2());

          Picasso.with(getActivity())
              .load(carouselItem.getCoverUrl())
              .resize(params.width, params.height)
              .centerCrop()
              .transform(new RoundedTransformation(
                  getResources().getDimensionPixelOffset(R.dimen.carousel_corner_radius)))
              .into(img, null);
        }
        // The listener is set in both branches, so a locked item can still be scrolled to or
        // selected.
        img.setOnClickListener(this);
      }
    }

    return view;
  }

  @Override
  protected final void onRetryPossible() {
  }

  @Override
  public void onClick(View v) {
    if (getParentFragment() != null && getParentFragment() instanceof BaseCarouselFragment) {
      BaseCarouselFragment carousel = (BaseCarouselFragment) getParentFragment();
      BaseCarouselFragment.CarouselItem item = carouselItem;
      int newPosition = carousel.items.indexOf(item);
      // The raw pager index is reduced modulo items.size() so it can be compared with the item's
      // list index.
      int position = carousel.viewPager.getCurrentItem() % carousel.items.size();
      if (position != newPosition) {
        // forwardSteps counts steps forward and backwardSteps steps backward, both wrapped into
        // 0..size-1, and the shorter one wins. With size 5, position 4 and target 0, forward is 1
        // and backward is 4, so the pager moves +1.
        int forwardSteps = newPosition - position;
        if (forwardSteps < 0) {
          forwardSteps += carousel.items.size();
        }
        int backwardSteps = position - newPosition;
        if (backwardSteps < 0) {
          backwardSteps += carousel.items.size();
        }

        // The shorter move is applied to the raw pager index, and a tie goes backward. With size
        // 4, position 0 and target 2, both counts are 2, so the pager moves back 2.
        int gotoPosition = forwardSteps < backwardSteps ? carousel.viewPager.getCurrentItem() + forwardSteps
            : carousel.viewPager.getCurrentItem() - backwardSteps;
        carousel.viewPager.setCurrentItem(gotoPosition, true);
      } else {
        // A click on the page already in view is passed to the carousel as a selection.
        carousel.onItemSelected(item);
      }
    }
  }

}
