/*
 * Shows a list of programme or promotion entries in a RecyclerView, each row inflated from one
 * layout and filled from a shared list of Datum items. Tapping a row opens a detail screen through
 * the navigation object. Tapping the heart asks the presenter to add the entry to, or take it off,
 * the schedule for the selected date. The isFavorite string picks the mode: "3" treats rows as
 * promotions and hides the heart, "2" marks a programme detail as opened from the schedule, and
 * any other value means the plain programme list. Both actions check the network first and show a
 * short toast when it is down.
 */
package app.programme.listing;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ui.callbacks.OnLorlaTraResultListener;
import app.core.common.utils.navigation.FragmentNavigation;
import app.database.UserDatabaseHelper;
import app.promotion.detail.PromotionDetailFragment;
import app.directions.ProgrammeDetailFragment;
import app.programme.first.ProgrammeListPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject.Datum;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import static app.common.AnalyticsEventsKt.logProgrammeDetailVisited;
import static app.common.AppUtilsKt.isNetworkConnected;
import static app.common.AppUtilsKt.areDatesBlank;
import static app.common.AppUtilsKt.reformatDate;

public final class ProgrammeListingAdapter extends RecyclerView.Adapter<ProgrammeListingAdapter.ProgrammeViewHolder> {

    private final Activity activity;
    /**
     * The constructor stores this reference as given. getItemCount and every bind read whatever
     * the caller later puts in this same list.
     */
    private final ArrayList<Datum> programmes;
    /**
     * One detail fragment instance serves every programme row, and each click replaces its
     * arguments before pushing it.
     */
    private final ProgrammeDetailFragment programmeDetailFragment;
    private final UserDatabaseHelper dataBaseHelper;
    private final ProgrammeListPresenter presenter;
    private final RecyclerView recyclerView;
    /**
     * selectedDate is the day whose scheduled state the heart shows, and it is the date sent when
     * the heart is tapped.
     */
    private String isFavorite, selectedDate;
    /**
     * Holds the SystemClock.elapsedRealtime of the last accepted row click. There is one value for
     * the whole adapter, so a tap on any row blocks taps on every row for a second.
     */
    private long lastClickTime = 0;
    private FragmentNavigation fragmentNavigation;

    /**
     * recyclerView must be the list that shows this adapter, because row clicks map their view
     * back to a position through it.
     */
    public ProgrammeListingAdapter(Activity activity, ArrayList<Datum> List, String token,
                                   String isFavorite,
                                   RecyclerView recyclerView, TextView textviewNoDataFound,
                                   OnLorlaTraResultListener updateProgrammeListingListener,
                                   UserDatabaseHelper dataBaseHelper,
                                   FragmentNavigation fragmentNavigation, String selectedDate, ProgrammeDetailFragment programmeDetailFragment, ProgrammeListPresenter presenter) {
        this.activity = activity;
        this.selectedDate = selectedDate;
        this.programmes = List;
        this.isFavorite = isFavorite;
        this.recyclerView = recyclerView;
        this.dataBaseHelper = dataBaseHelper;
        this.fragmentNavigation = fragmentNavigation;
        this.programmeDetailFragment = programmeDetailFragment;
        this.presenter = presenter;
    }

    public final Activity getActivity() {
        return activity;
    }

    @NotNull
    @Override
    public ProgrammeViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {

        // attachToRoot is false so that the RecyclerView adds the row itself. The click listener
        // is set once per inflated row and looks up the position only when a click happens.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_programme_listing, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignore clicks that follow the previous one within a second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                // The time is recorded before the position and network checks, so even a tap that
                // goes offline or finds no position starts a new one-second window.
                lastClickTime = SystemClock.elapsedRealtime();
                // A row being removed or rebound has no position, and nothing to open.
                int position = recyclerView.getChildAdapterPosition(v);
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Nothing opens while offline, and the toast is the only response.
                if (isNetworkConnected(activity)) {
                    Fragment fragment;
                    // "3" lists promotions rather than programmes
                    if (Intrinsics.areEqual(isFavorite, "3")) {
                        // Promotion rows send only their id, under promotion_id, and log no
                        // analytics event.
                        fragment = new PromotionDetailFragment().newInstance();
                        Bundle bundle = new Bundle();
                        bundle.putString("promotion_id", programmes.get(position).getId());
                        fragment.setArguments(bundle);
                        fragmentNavigation.pushFragment(fragment);


                    } else {
                        String id = programmes.get(position).getId();
                        logProgrammeDetailVisited(activity, id, "ProgramListing");
                        Bundle bundle = new Bundle();
                        bundle.putString("programme_id", programmes.get(position).getId());
                        bundle.putString("selectedDate", selectedDate);
                        // "page" records which screen opened the detail: MyScheduleDetails in mode
                        // "2", and Programme for any other value that is not "3".
                        bundle.putString("page", Intrinsics.areEqual(isFavorite, "2") ? "MyScheduleDetails" : "Programme");
                        programmeDetailFragment.setArguments(bundle);
                        fragmentNavigation.pushFragment(programmeDetailFragment);
                    }
                } else
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        });
        return new ProgrammeViewHolder(view);
    }

    /**
     * Fills one row from programmes[position]. An exception stops the fill at that step and is
     * printed, and the views after that step keep their old state, including the like listener.
     */
    @Override
    public void onBindViewHolder(@NotNull ProgrammeViewHolder holder, int position) {
        try {
            // Only the last row swaps lineView for lineTwoView. With five items, position 4 shows
            // lineTwoView and positions 0 to 3 show lineView.
            if (position + 1 == programmes.size()) {
                holder.getLineView().setVisibility(View.GONE);
                holder.getLineTwoView().setVisibility(View.VISIBLE);
            } else {
                holder.getLineView().setVisibility(View.VISIBLE);
                holder.getLineTwoView().setVisibility(View.GONE);
            }


            holder.getTitleTextView().setText(programmes.get(position).getTitle());

            // An empty category hides the label but keeps its space. Otherwise only the text
            // before the first comma is shown, so "Talks,Workshops" becomes "Talks", and a value
            // with no comma is shown whole.
            if (!Intrinsics.areEqual(programmes.get(position).getCategoryType(), "")) {
                holder.getCategoryTextView().setVisibility(View.VISIBLE);
                holder.getCategoryTextView().setText(StringsKt.substringBefore(programmes.get(position).getCategoryType(), ",", programmes.get(position).getCategoryType()));
                // A null flag leaves the label background as the layout or an earlier bind set it.
                // true and false each pick one of the two colours.
                if (programmes.get(position).getIs_dtd_event() != null)
                    if (programmes.get(position).getIs_dtd_event()) {
                        holder.getCategoryTextView().setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPromoFailureDark));
                    } else {
                        holder.getCategoryTextView().setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
                    }


            } else {
                holder.getCategoryTextView().setVisibility(View.INVISIBLE);
            }


            if (programmes.get(position).getLocation() != null) {
                // The location is shown with "at " in front of it. A null location hides the view
                // but keeps its space.
                holder.getLocationTextView().setText("at " + programmes.get(position).getLocation());
            } else {
                holder.getLocationTextView().setVisibility(View.INVISIBLE);
            }


            // When areDatesBlank returns true, both the date and the like layout are hidden;
            // otherwise both are shown.
            if (areDatesBlank(programmes.get(position).getStartDate(), programmes.get(position).getEndDate())) {
                holder.getDateTextView().setVisibility(View.GONE);
                holder.getLikeLayout().setVisibility(View.GONE);

            } else {
                holder.getDateTextView().setVisibility(View.VISIBLE);
                holder.getLikeLayout().setVisibility(View.VISIBLE);
                // Start and end are parsed from yyyy-MM-dd HH:mm:ss and compared by day only. A
                // single day shows just the end in dd MMM, yyyy form. A span shows the start day,
                // a dash and the full end, so the 8th to the 12th reads 08-12 followed by the
                // month and year. Only the end's month is printed, so a span across two months
                // shows the start day with no month.
                if (Intrinsics.areEqual(reformatDate(programmes.get(position).getStartDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"), reformatDate(programmes.get(position).getEndDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"))) {
                    holder.getDateTextView().setText(reformatDate(programmes.get(position).getEndDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy"));
                } else {
                    holder.getDateTextView().setText(reformatDate(programmes.get(position).getStartDate(), "yyyy-MM-dd HH:mm:ss", "dd") + "-" + reformatDate(programmes.get(position).getEndDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy"));
                }
            }

            if (!Intrinsics.areEqual(isFavorite, "3")) {

                // getMultipleDates is read without a null check. A null list throws here, and the
                // outer catch then ends the fill for this row.
                int sizeLoop = programmes.get(position).getMultipleDates().size();

                for (int i = 0; i < sizeLoop; i++) {

                    // The liked state is the matching entry's for selectedDate. With dates [A not
                    // scheduled, B scheduled], selecting A or C shows unliked and selecting B
                    // liked. An empty list leaves the button as it was.
                    if (Intrinsics.areEqual(selectedDate, programmes.get(position).getMultipleDates().get(i).getDate())) {

                        holder.getFavoriteButton().setLiked(programmes.get(position).getMultipleDates().get(i).getIsScheduled());

                        break;

                    } else {
                        holder.getFavoriteButton().setLiked(false);

                    }
                }


            } else {
                // Promotion rows hide the heart, but the like listener is still attached below.
                holder.getFavoriteButton().setVisibility(View.GONE);
            }

            // Only the first image URL is loaded, with a 300 ms cross-fade. With no URLs no
            // request is made, and the image view keeps what it already shows.
            if (programmes.get(position).getImageUrl().size() != 0) {
                RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(programmes.get(position).getImageUrl().get(0));
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade(300));
                requestBuilder.into(holder.getImageView());
            }
            // The listener keeps the position from this bind and uses it to index programmes when
            // the tap comes. The list must therefore keep its order until the row is bound again.
            holder.getFavoriteButton().setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton favoriteButton) {
                    try {
                        if (isNetworkConnected(activity)) {
                            // The library has already turned the heart on. It is switched back at
                            // once, so the tap alone does not change what is shown. The button and
                            // the position then go to the presenter with true. When offline, the
                            // heart keeps the state the library gave it and only the toast
                            // appears.
                            favoriteButton.setLiked(false);
                            presenter.addToSchedule(ProgrammeListingAdapter.this.programmes.get(position).getId(), selectedDate, "", "", favoriteButton, true, position);
                        } else {
                            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void unLiked(LikeButton favoriteButton) {
                    try {
                        if (isNetworkConnected(activity)) {
                            // This mirrors liked: the heart is set back on, and addToSchedule gets
                            // false in place of true.
                            favoriteButton.setLiked(true);
                            presenter.addToSchedule(ProgrammeListingAdapter.this.programmes.get(position).getId(), selectedDate, "", "", favoriteButton, false, position);
                        } else {
                            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IllegalStateException | NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the row at
        // that same position. As a result, a view hidden on one row is never carried into another
        // row.
        return position;

    }

    @Override
    public int getItemCount() {
        // This counts the shared list directly, so after the caller changes the list a notify call
        // is needed for the rows to match.
        return programmes.size();
    }


    /**
     * Looks up every row view once, when the holder is created, so binding does not search the
     * view tree each time. The getters only return these references.
     */
    public final class ProgrammeViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView categoryTextView;
        private TextView dateTextView;
        private TextView locationTextView;
        private TextView titleTextView;
        private LikeButton favoriteButton;
        private View lineView, lineTwoView;
        private RelativeLayout likeLayout;


        public LikeButton getFavoriteButton() {
            return favoriteButton;
        }

        public RelativeLayout getLikeLayout() {
            return likeLayout;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public TextView getCategoryTextView() {
            return categoryTextView;
        }

        public TextView getDateTextView() {
            return dateTextView;
        }

        public TextView getLocationTextView() {
            return locationTextView;
        }

        public TextView getTitleTextView() {
            return titleTextView;
        }

        public View getLineView() {
            return lineView;
        }

        public View getLineTwoView() {
            return lineTwoView;
        }

        /**
         * Each id must exist in tab_programme_listing. A missing one leaves its field null, and
         * its first use during binding throws and ends that row's fill.
         */
        public ProgrammeViewHolder(@NotNull View view) {
            super(view);
            imageView = view.findViewById(R.id.programme_listing_tab_imageView);
            categoryTextView = view.findViewById(R.id.programme_listing_tab_category_textView);
            dateTextView = view.findViewById(R.id.programme_listing_tab_date_textView);
            titleTextView = view.findViewById(R.id.programme_listing_tab_title_textView);
            locationTextView = view.findViewById(R.id.programme_listing_tab_location_textView);

            lineView = view.findViewById(R.id.programme_tab_line);
            lineTwoView = view.findViewById(R.id.programme_tab_line_two);


            favoriteButton = view.findViewById(R.id.programme_listing_tab_favorite_button);

            likeLayout = view.findViewById(R.id.programme_listing_tab_like_rl);
        }
    }


}
