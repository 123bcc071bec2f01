package app.explore.toppicks;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AnalyticsEventsKt;
import app.common.AppUtilsKt;
import ui.callbacks.OnLorlaTraResultListener;
import app.core.common.utils.navigation.FragmentNavigation;
import app.database.UserDatabaseHelper;
import app.programme.ProgrammePresenter;
import app.directions.ProgrammeDetailFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject.TopPick;

import java.util.ArrayList;

/**
 * Adapter to set an ArrayList of recycler view TopPicks items to our recyclerView
 */
public final class TopPicksAdapter extends RecyclerView.Adapter<TopPicksAdapter.ViewHolder> {
    private long lastClickTime;
    private final Activity activity;
    private final ArrayList<TopPick> topPicks;
    private final RecyclerView recyclerView;
    private FragmentNavigation fragmentNavigation;
    private final UserDatabaseHelper dataBaseHelper;
    private final ProgrammeDetailFragment programmeDetailFragment;
    private final ProgrammePresenter presenter;

    /**
     * Constructor to save TopPicks list and activity to our adapter internal private val
     *
     * @param activity      current activity context of recyclerview
     * @param topPicks      the list of TopPick which will be added to adapter
     * @param token         token, not used by this adapter
     * @param recyclerView  the current recyclerView
     * @param fragmentNavigation the current fragmentNavigation to navigate
     * @param updateProgrammeListingListener  listener for programme listing updates, not used by this adapter
     * @param dataBaseHelper database helper
     * @param programmeDetailFragment programme detail object
     * @param presenter programme presenter object
     */
    public TopPicksAdapter(final Activity activity, final ArrayList<TopPick> topPicks, final String token, final RecyclerView recyclerView, final FragmentNavigation fragmentNavigation, final OnLorlaTraResultListener updateProgrammeListingListener, final UserDatabaseHelper dataBaseHelper, final ProgrammeDetailFragment programmeDetailFragment, final ProgrammePresenter presenter) {
        this.activity = activity;
        // The list is kept by reference. Later changes by the caller show up here and need a
        // matching notify call.
        this.topPicks = topPicks;
        this.recyclerView = recyclerView;
        this.fragmentNavigation = fragmentNavigation;
        this.dataBaseHelper = dataBaseHelper;
        this.programmeDetailFragment = programmeDetailFragment;
        this.presenter = presenter;
    }

    public final Activity getActivity() {
        return activity;
    }

    /**
     * Inflates an item of {@link RecyclerView} for each item in the list
     *
     * @param parent   an instance of {@link ViewGroup} holding an item of {@link RecyclerView}
     * @param viewType used to distinguish between multiple item views
     * @return an instance of {@link ViewHolder}
     */
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_explore_top_picks_listing, parent, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            /**
             * Callback method to be invoked when the view has been clicked.
             *
             * @param v the view
             */
            @Override
            public void onClick(final View v) {
                // To prevent multiple clicks
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                AnalyticsEventsKt.logProgrammeDetailVisited(getActivity(),
                        topPicks.get(recyclerView.getChildAdapterPosition(v)).getId(), "HomeScreen");
                Bundle extras = new Bundle();
                extras.putString("programme_id", topPicks.get(recyclerView.getChildAdapterPosition(v)).getId());
                extras.putString("selectedDate", "");
                extras.putString("page", "Explore");
                // The same detail fragment instance is reused for every row. Each accepted tap
                // overwrites its arguments before it is pushed.
                programmeDetailFragment.setArguments(extras);
                fragmentNavigation.pushFragment(programmeDetailFragment);
            }
        });
        return new ViewHolder(itemView);
    }

    /**
     * Binds the top pick at a specified position to its {@link ViewHolder}
     *
     * @param holder   a view holder instance which holds list item views
     * @param position position of the item whose data is being set
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // getEndView() returns the inner view with id top_picks_listing_tab_view, not the row
            // root. Only the last row shows it; the row itself always stays visible.
            if (position == topPicks.size() - 1) {
                holder.getEndView().setVisibility(View.VISIBLE);
            } else {
                holder.getEndView().setVisibility(View.GONE);
            }
            if (!TextUtils.equals(topPicks.get(position).getCategoryType(), "")) {
                holder.getCategoryTextView().setVisibility(View.VISIBLE);
                holder.getCategoryTextView().setText(topPicks.get(position).getCategoryType());
                if (topPicks.get(position).getIsDtdEvent()) {
                    holder.getCategoryTextView().setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPromoFailureDark));
                } else {
                    holder.getCategoryTextView().setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
                }
            } else {
                // INVISIBLE rather than GONE, so the category label keeps its space and rows
                // without a category keep the same layout.
                holder.getCategoryTextView().setVisibility(View.INVISIBLE);
            }
            // A true result hides both the date and the favourite blocks. Otherwise both are
            // shown, and the date text is built below.
            if (AppUtilsKt.areDatesBlank(topPicks.get(position).getStartDate(), topPicks.get(position).getEndDate())) {
                holder.getDateLayout().setVisibility(View.GONE);
                holder.getFavoriteLayout().setVisibility(View.GONE);
            } else {
                holder.getDateLayout().setVisibility(View.VISIBLE);
                holder.getFavoriteLayout().setVisibility(View.VISIBLE);
                // Both dates are cut to yyyy-MM-dd, so the comparison ignores the time of day.
                // Input must match "yyyy-MM-dd HH:mm:ss".
                if (TextUtils.equals(AppUtilsKt.reformatDate(topPicks.get(position).getStartDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"), AppUtilsKt.reformatDate(topPicks.get(position).getEndDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"))) {
                    holder.getDateTextView().setText(" " + AppUtilsKt.reformatDate(topPicks.get(position).getStartDate(), "yyyy-MM-dd HH:mm:ss", "MMM") + " \n " + AppUtilsKt.reformatDate(topPicks.get(position).getStartDate(), "yyyy-MM-dd HH:mm:ss", "dd"));
                } else {
                    // Spans over several days show the start month and both days, for example "
                    // <month> \n 03 - 07". The month is always taken from the start date.
                    holder.getDateTextView().setText(" " + AppUtilsKt.reformatDate(topPicks.get(position).getStartDate(), "yyyy-MM-dd HH:mm:ss", "MMM") + " \n " + AppUtilsKt.reformatDate(topPicks.get(position).getStartDate(), "yyyy-MM-dd HH:mm:ss", "dd") + " - " + AppUtilsKt.reformatDate(topPicks.get(position).getEndDate(), "yyyy-MM-dd HH:mm:ss", "dd"));
                }
            }
            holder.getTitleTextView().setText(topPicks.get(position).getTitle());
            holder.getLocationTextView().setText(topPicks.get(position).getLocation());
            // A null favourite state disables the button. Nothing in this method enables it again.
            if (topPicks.get(position).getIsFavourite() != null) {
                holder.getFavoriteButton().setLiked(topPicks.get(position).getIsFavourite());
            } else {
                holder.getFavoriteButton().setEnabled(false);
            }
            // Only the first URL is loaded, with a 300 ms cross-fade. An empty list leaves the
            // image view untouched.
            if (topPicks.get(position).getImageUrl().size() != 0) {
                RequestBuilder<Drawable> imageRequest = Glide.with(activity).load(topPicks.get(position).getImageUrl().get(0));
                imageRequest.transition(DrawableTransitionOptions.withCrossFade(300));
                imageRequest.into(holder.getImageView());
            }
            holder.getFavoriteButton().setOnLikeListener(new OnLikeListener() {
                /**
                 * Resets the button to not liked and lets the presenter update the favourite.
                 *
                 * @param favoriteButton the like button that has been clicked.
                 */
                @Override
                public void unLiked(final LikeButton favoriteButton) {
                    if (AppUtilsKt.isNetworkConnected(getActivity())) {
                        // The button is set to its new state before the presenter gets it, so the
                        // presenter receives the button in that state. Offline, only a toast is
                        // shown and no request is made.
                        favoriteButton.setLiked(Boolean.FALSE);
                        presenter.markFavoriteWithButton(topPicks.get(position).getId(), favoriteButton, position);
                    } else {
                        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                }

                /**
                 * Resets the button to liked and lets the presenter update the favourite.
                 *
                 * @param favoriteButton the like button that has been clicked.
                 */
                @Override
                public void liked(final LikeButton favoriteButton) {
                    if (AppUtilsKt.isNetworkConnected(getActivity())) {
                        favoriteButton.setLiked(Boolean.TRUE);
                        presenter.markFavoriteWithButton(topPicks.get(position).getId(), favoriteButton, position);
                    } else {
                        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (final IllegalStateException ex) {
            ex.printStackTrace();
        } catch (final NullPointerException ex) {
            ex.printStackTrace();
        } catch (final NumberFormatException ex) {
            ex.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets an item view type
     *
     * @param position position of an item of which view type is required
     * @return an integer representing an item view type
     */
    @Override
    public int getItemViewType(final int position) {
        // Each position gets its own view type, so a holder is only ever reused for the same
        // position. This keeps the position captured by the like listener pointing at the row the
        // holder was bound for.
        return position;
    }

    /**
     * Gets number of items in the list
     *
     * @return an integer number representing the size of the list
     */
    @Override
    public int getItemCount() {
        return topPicks.size();
    }

    /**
     * Class extending {@link RecyclerView.ViewHolder}
     * It holds an item view of {@link RecyclerView} of this adapter
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder so binding avoids repeated findViewById calls.
         */
        private RelativeLayout favoriteLayout;
        private RelativeLayout dateLayout;
        private View endView;
        private TextView categoryTextView;
        private ImageView imageView;
        private TextView dateTextView;
        private TextView titleTextView;
        private TextView locationTextView;
        private LikeButton favoriteButton;

        /**
         * Initializing views from item view to with their ids
         *
         * @param view an item view inflated from layout design to {@link RecyclerView}
         */
        public ViewHolder(final View view) {
            super(view);
            imageView = view.findViewById(R.id.top_picks_listing_tab_imageView);
            categoryTextView = view.findViewById(R.id.top_picks_listing_tab_category_textView);
            dateTextView = view.findViewById(R.id.top_picks_listing_tab_date_textView);
            titleTextView = view.findViewById(R.id.top_picks_listing_tab_title_textView);
            locationTextView = view.findViewById(R.id.top_picks_listing_tab_location_textView);
            endView = view.findViewById(R.id.top_picks_listing_tab_view);
            favoriteButton = view.findViewById(R.id.top_picks_listing_tab_favorite_button);
            dateLayout = view.findViewById(R.id.top_picks_listing_tab_date_relativelayout);
            favoriteLayout = view.findViewById(R.id.top_picks_listing_tab_favorite_relativelayout);
        }

        public final RelativeLayout getDateLayout() {
            return dateLayout;
        }

        public final LikeButton getFavoriteButton() {
            return favoriteButton;
        }

        public final RelativeLayout getFavoriteLayout() {
            return favoriteLayout;
        }

        public final ImageView getImageView() {
            return imageView;
        }

        public final TextView getCategoryTextView() {
            return categoryTextView;
        }

        public final TextView getDateTextView() {
            return dateTextView;
        }

        public final TextView getLocationTextView() {
            return locationTextView;
        }

        public final TextView getTitleTextView() {
            return titleTextView;
        }

        public final View getEndView() {
            return endView;
        }
    }
}
