package app.pressrelease;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.utils.navigation.FragmentNavigation;
import app.pressrelease.detail.PressReleaseDetailFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.pojo.press.PressResponseDataObject;

import kotlin.jvm.internal.Intrinsics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The PressReleaseListAdapter class is used for showing a list of press releases.
 */
public final class PressReleaseListAdapter extends RecyclerView.Adapter<PressReleaseListAdapter.ListViewHolder> {
    /**
     * Activity used for string resources and as the Glide request scope.
     */
    private final Activity activity;
    /**
     * Held by reference, so getItemCount always reports the caller's current list size.
     */
    private final ArrayList<PressResponseDataObject.Datum> items;
    private final RecyclerView recyclerView;
    private FragmentNavigation mFragmentNavigation;

    /**
     * The PressReleaseListAdapter constructor.
     *
     * @param mActivity          The instance of the {@link Activity}.
     * @param mList              The press releases to display in recycler view.
     * @param recyclerView       Reference of the {@link RecyclerView}.
     * @param detailFragmentId   Not used.
     * @param fragmentNavigation Used for opening the press release detail screen.
     */
    public PressReleaseListAdapter(Activity mActivity, ArrayList<PressResponseDataObject.Datum> mList,
                                   RecyclerView recyclerView, int detailFragmentId,
                                   FragmentNavigation fragmentNavigation) {
        super();
        // Each check throws with the given name when the argument is null, so a missing dependency
        // fails here rather than on the first bind or click.
        Intrinsics.checkNotNullParameter(mActivity, "activity");
        Intrinsics.checkNotNullParameter(mList, "List");
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(fragmentNavigation, "mFragmentNavigation");

        this.activity = mActivity;
        this.items = mList;
        this.recyclerView = recyclerView;
        this.mFragmentNavigation = fragmentNavigation;
    }

    /**
     * onCreateViewHolder method is used for setting content view as well as click event listener.
     *
     * @param viewGroup The parent {@link ViewGroup}.
     * @param viewType  The view type of the item.
     * @return The instance of the {@link ListViewHolder}.
     */
    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tab_latest_listing, viewGroup, false);

        // One listener per created view. The position is looked up at click time, so the click
        // opens the item the view shows at that moment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                PressReleaseDetailFragment fragment = new PressReleaseDetailFragment();
                Bundle bundle = new Bundle();
                // This key must match the one PressReleaseDetailFragment reads in onViewCreated,
                // or that screen fails its non-null check on the id.
                bundle.putString("press_release_id", items.get(recyclerView.getChildAdapterPosition(view)).getId());
                fragment.setArguments(bundle);
                // The detail screen is pushed through the navigation passed to the constructor,
                // not through the activity.
                mFragmentNavigation.pushFragment(fragment);
            }
        });

        return new ListViewHolder(view);
    }

    /**
     * getItemCount method is used for returning the total number of items from the List.
     *
     * @return The total number of items from the List.
     */
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * getItemViewType method uses the position of the item as its view type.
     *
     * @param i The position of the item.
     * @return The position of the item.
     */
    @Override
    public int getItemViewType(int i) {
        // Every position is its own view type, so a holder is only ever reused for the same
        // position, and onCreateViewHolder runs once for each new position.
        return i;
    }

    /**
     * onBindViewHolder method is used for setting the title, category, date and image of each item.
     *
     * @param holder   The view holder of the recycler view item.
     * @param position The position of the item.
     */
    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Any failure while binding is printed and swallowed so one bad row cannot crash the list.
        // The steps after the failing one are skipped, which can leave the row partly filled.
        try {
            holder.getTitleView().setText(items.get(position).getTitle());

            holder.getCategoryView().setText(this.activity.getString(R.string.my_press_centre));

            // The stored "yyyy-MM-dd HH:mm:ss" value is shown as "dd MMM, yyyy". The time of day
            // is dropped and the month name follows the default locale.
            holder.getDateView().setText(formatDate(items.get(position).getDate(),"yyyy-MM-dd HH:mm:ss","dd MMM, yyyy"));

            // An empty first URL skips the image load. An empty URL list throws on get(0) and is
            // caught below, which also skips the tab visibility step.
            if (!Intrinsics.areEqual(items.get(position).getImageUrl().get(0), "")){
                RequestBuilder<Drawable> glideRequest = Glide.with(this.activity)
                        .load(items.get(position).getImageUrl().get(0));
                // Cross-fade of 300 ms when the image arrives.
                glideRequest.transition(DrawableTransitionOptions.withCrossFade(300));
                glideRequest.into(holder.getImageView());
            }

            // only the first item shows the tab view
            if (position == 0) {
                holder.getTabView().setVisibility(View.VISIBLE);
            } else {
                holder.getTabView().setVisibility(View.GONE);
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fresh formatters on each call, so no SimpleDateFormat instance is shared between calls. Both
     * use the default time zone, so parsing and formatting cause no zone shift. A null or
     * unparsable date throws, and onBindViewHolder catches it.
     */
    private String formatDate(String date, String currentFormat, String requiredFormat) throws ParseException {
        SimpleDateFormat outputFormat = new SimpleDateFormat(requiredFormat);
        SimpleDateFormat inputFormat = new SimpleDateFormat(currentFormat);
        Date parsed = inputFormat.parse(date);
        String displayDate = outputFormat.format(parsed);
        return displayDate;
    }

    /**
     * ListViewHolder class is used for finding all view elements by id.
     */
    public final class ListViewHolder extends RecyclerView.ViewHolder {
        /**
         * All view references are looked up once in the constructor and are never reassigned.
         */
        private ImageView imageView;

        public final ImageView getImageView() {
            return imageView;
        }

        public final TextView getCategoryView() {
            return categoryView;
        }

        public final TextView getDateView() {
            return dateView;
        }

        public final TextView getTitleView() {
            return titleView;
        }

        public final View getTabView() {
            return tabView;
        }

        private TextView dateView;
        private TextView titleView;
        private TextView categoryView;
        private View tabView;

        /**
         * The ListViewHolder's constructor for finding view elements by id.
         *
         * @param view reference to the {@link View}
         */
        public ListViewHolder(View view) {
            super(view);
            // Each lookup is checked, so a layout missing any of these ids fails at holder
            // creation instead of at bind time.
            Intrinsics.checkNotNullParameter(view, "view");
            View imageView = view.findViewById(R.id.latest_listing_tab_imageView);
            Intrinsics.checkNotNullExpressionValue(imageView, "view.findViewById(R.id.l…st_listing_tab_imageView)");
            this.imageView = (ImageView)imageView;

            View dateView = view.findViewById(R.id.latest_listing_tab_date_textView);
            Intrinsics.checkNotNullExpressionValue(dateView, "view.findViewById(R.id.l…isting_tab_date_textView)");
            this.dateView = (TextView)dateView;
            View titleView = view.findViewById(R.id.latest_listing_tab_title_textView);
            Intrinsics.checkNotNullExpressionValue(titleView, "view.findViewById(R.id.l…sting_tab_title_textView)");
            this.titleView = (TextView)titleView;

            View categoryView = view.findViewById(R.id.latest_listing_tab_category_textView);
            Intrinsics.checkNotNullExpressionValue(categoryView, "view.findViewById(R.id.l…ng_tab_category_textView)");
            this.categoryView = (TextView)categoryView;
            View tabView = view.findViewById(R.id.latest_listing_tab_view);
            Intrinsics.checkNotNullExpressionValue(tabView, "view.findViewById(R.id.latest_listing_tab_view)");
            this.tabView = tabView;
        }
    }
}
