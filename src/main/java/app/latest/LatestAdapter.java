/*
 * Shows the "latest" entries as a RecyclerView list and opens a detail screen when a row is
 * tapped. Each row is inflated in onCreateViewHolder, where its click listener is also attached,
 * and filled in onBindViewHolder with title, category, a reformatted start date and a header
 * image. The caller owns the item list, and the same RecyclerView is passed in so a tapped row
 * view can be mapped back to its position. The detail screen is pushed through the
 * FragmentNavigation given to the constructor, with the tapped item's id in its arguments.
 */
package app.latest;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.utils.navigation.FragmentNavigation;
import app.latest.detail.LatestDetailFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class LatestAdapter extends RecyclerView.Adapter<LatestAdapter.LatestViewHolder> {
   
    private final Activity activity;
    /**
     * Kept by reference, not copied, so changes the caller makes to this list show up here and in
     * getItemCount.
     */
    private final ArrayList<ExploreAllItemsResponseDataObject.Latest> items;
    /**
     * Only used to turn a clicked row view back into its adapter position.
     */
    private final RecyclerView recyclerView;
    /**
     * Receives the detail fragment built when a row is tapped.
     */
    private FragmentNavigation navigation;

    public LatestAdapter(
            Activity activity,
            ArrayList<ExploreAllItemsResponseDataObject.Latest> list,
            RecyclerView recyclerView,
            int detailFragmentId, FragmentNavigation mFragmentNavigation) {

        this.activity = activity;
        this.items = list;
        this.recyclerView = recyclerView;
        this.navigation = mFragmentNavigation;
    }

    /**
     * Parses dateText with inputPattern and reprints it with outputPattern. Both use the default
     * locale, so month names follow the device. Throws ParseException when dateText does not match
     * inputPattern.
     */
    private String formatDate(String dateText, String inputPattern, String outputPattern) throws ParseException {
        // A new formatter pair is built on every call. SimpleDateFormat is lenient by default, so
        // out-of-range fields such as month 13 roll over into the next year instead of failing.
        SimpleDateFormat input = new SimpleDateFormat(inputPattern);
        SimpleDateFormat output = new SimpleDateFormat(outputPattern);
        // Parsing starts at the beginning of dateText, and any text after a match is ignored; a
        // ParseException is thrown only when no match can be made from the start.
        Date date = input.parse(dateText);
        String displayDate = output.format(date);
        return displayDate;
    }

    @NonNull
    @Override
    public LatestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tab_latest_listing, parent, false);

        // The listener is fixed when the holder is created, so the item is looked up when the
        // click happens, not captured here.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new LatestDetailFragment().newInstance();
                Bundle bundle = new Bundle();
                // The detail fragment gets the tapped item's id under the key "latest_id".
                bundle.putString("latest_id", items.get(recyclerView.getChildAdapterPosition(view)).getId());
                fragment.setArguments(bundle);
                navigation.pushFragment(fragment);
            }
        });

        return new LatestViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull LatestViewHolder holder, int position) {

        // Any exception while binding is printed and swallowed. The steps after the failing one
        // are skipped, so the date, the image or the tab view can keep whatever the holder showed
        // before.
        try {
            holder.getTitleView().setText(items.get(position).getTitle());
            holder.getCategoryView().setText(items.get(position).getCategoryType());
            // Turns a "yyyy-MM-dd HH:mm:ss" start date into day, short month name and year. The
            // time is dropped, and a start date in another shape throws and ends the bind here.
            holder.getDateView().setText(formatDate(items.get(position).getStartDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy"));

            // Only an exactly empty string skips the image request; any other value, including
            // null, goes to Glide.
            if (!"".equals(items.get(position).getHeaderImageUrl())) {
                RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(items.get(position).getHeaderImageUrl());
                // Fades the loaded image in over 300 milliseconds.
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade(300));
                requestBuilder.into(holder.getImageView());
            }

            // only the first item shows this view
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
     * Each position gets its own view type. A holder is therefore only reused for the same
     * position, and onCreateViewHolder runs once for each position the list shows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up its five child views once, at creation, so each bind works on the cached
     * references.
     */
    public final class LatestViewHolder extends RecyclerView.ViewHolder {
    
        private ImageView imageView;
        private TextView categoryView;
        private TextView dateView;
        private TextView titleView;
        private View tabView;

        public LatestViewHolder(@NonNull View view) {
            super(view);

            this.tabView = view.findViewById(R.id.latest_listing_tab_view);

            this.imageView = view.findViewById(R.id.latest_listing_tab_imageView);
            this.dateView = view.findViewById(R.id.latest_listing_tab_date_textView);
            this.titleView = view.findViewById(R.id.latest_listing_tab_title_textView);
            this.categoryView = view.findViewById(R.id.latest_listing_tab_category_textView);
        }

        public final ImageView getImageView() {
            return this.imageView;
        }

        public final TextView getCategoryView() {
            return this.categoryView;
        }

        public final TextView getDateView() {
            return this.dateView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }

        public final View getTabView() {
            return this.tabView;
        }
    }
}
