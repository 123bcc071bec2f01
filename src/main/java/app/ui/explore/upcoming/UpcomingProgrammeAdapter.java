/*
 * RecyclerView adapter that shows upcoming programmes as cards with an image, a category tag, a
 * date range and a title, and opens a detail screen when a card is tapped. On a tap, the card
 * looks up its current position through the RecyclerView and logs an analytics visit. It then
 * fills the arguments of the single shared detail fragment and pushes that fragment through the
 * fragment navigation. Binding reads every value from the programme list at the bound position.
 * Any exception during binding is printed and swallowed, which leaves that card partly filled.
 */
package app.ui.explore.upcoming;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import app.directions.ProgrammeDetailFragment;
import app.common.AnalyticsEventsKt;
import app.common.AppUtilsKt;
import app.core.common.utils.navigation.FragmentNavigation;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class UpcomingProgrammeAdapter extends RecyclerView.Adapter<UpcomingProgrammeAdapter.UpcomingViewHolder> {
    private final Activity activity;
    /**
     * Backing list, read by position in both binding and clicks; it is held by reference, so
     * changes to it show only after a RecyclerView notify call.
     */
    private final ArrayList<ExploreAllItemsResponseDataObject.UpcomingProgramme> programmes;
    private FragmentNavigation fragmentNavigation;
    /**
     * One fragment instance is reused for every tap; each tap replaces its arguments before it is
     * pushed.
     */
    private final ProgrammeDetailFragment programmeDetailFragment;
    /**
     * Time of the last accepted tap on the elapsed-realtime clock; it is shared by all cards, so
     * the one-second guard covers the whole list rather than each card.
     */
    private long lastClickTime = 0L;
    /**
     * Used to turn a tapped card view into its adapter position.
     */
    private final RecyclerView recyclerView;


    /**
     * Holds the card's child views, which are looked up once when the card is inflated.
     */
    public final class UpcomingViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView categoryTextView;
        private TextView dateTextView;
        private TextView titleTextView;
        private View startView;

        public UpcomingViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            // Each lookup is null-checked, so a layout that lacks one of these ids fails here at
            // creation rather than later during binding.
            View findViewById = view.findViewById(R.id.explore_upcoming_programme_listing_tab_imageView);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.e\u2026me_listing_tab_imageView)");
            this.imageView = (ImageView) findViewById;
            View findViewById2 = view.findViewById(R.id.explore_upcoming_programme_listing_tab_category_textView);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.e\u2026ng_tab_category_textView)");
            this.categoryTextView = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.explore_upcoming_programme_listing_tab_date_textView);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.e\u2026isting_tab_date_textView)");
            this.dateTextView = (TextView) findViewById3;
            View findViewById4 = view.findViewById(R.id.explore_upcoming_programme_listing_tab_title_textView);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.e\u2026sting_tab_title_textView)");
            this.titleTextView = (TextView) findViewById4;
            View findViewById5 = view.findViewById(R.id.explore_upcoming_programme_listing_tab_location_textView);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.e\u2026ng_tab_location_textView)");
            TextView locationTextView = (TextView) findViewById5;
            View findViewById6 = view.findViewById(R.id.explore_upcoming_programme_listing_tab_view);
            Intrinsics.checkNotNullExpressionValue(findViewById6, "view.findViewById(R.id.e\u2026ogramme_listing_tab_view)");
            View findViewById69 = view.findViewById(R.id.explore_upcoming_programme_listing_tab_start_view);
            Intrinsics.checkNotNullExpressionValue(findViewById69, "view.findViewById(R.id.e\u2026e_listing_tab_start_view)");
            this.startView = findViewById69;
        }


        public final ImageView getImageView() {
            return this.imageView;
        }

        public final TextView getCategoryTextView() {
            return this.categoryTextView;
        }

        public final TextView getDateTextView() {
            return this.dateTextView;
        }

        public final TextView getTitleTextView() {
            return this.titleTextView;
        }

        public final View getStartView() {
            return this.startView;
        }
    }

    public UpcomingProgrammeAdapter(Activity activity, ArrayList<ExploreAllItemsResponseDataObject.UpcomingProgramme> list, RecyclerView recyclerView, FragmentNavigation fragmentNavigation, ProgrammeDetailFragment programmeDetailFragment) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(list, "List");
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(fragmentNavigation, "mFragmentNavigation");
        Intrinsics.checkNotNullParameter(programmeDetailFragment, "programmeDetailFragment");
        this.activity = activity;
        this.programmes = list;
        this.recyclerView = recyclerView;
        this.fragmentNavigation = fragmentNavigation;
        this.programmeDetailFragment = programmeDetailFragment;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    /**
     * Returning the position as the view type gives every position its own type, so RecyclerView
     * only reuses a holder at the position it was created for.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public UpcomingProgrammeAdapter.UpcomingViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tab_explore_upcoming_programme_listing, viewGroup, false);
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Ignore clicks that come within a second of the previous one
                if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {

                    // Only accepted taps move the reference time. For example, a tap 400 ms after
                    // an accepted one is dropped and later taps are still measured from that
                    // accepted one, while a tap 1200 ms after it passes.
                    lastClickTime = SystemClock.elapsedRealtime();
                    // The same programme id, looked up from the tapped view, is sent both to
                    // analytics with the "HomeScreen" source and to the detail screen.
                    AnalyticsEventsKt.logProgrammeDetailVisited(activity, programmes.get(recyclerView.getChildAdapterPosition(view)).getId(), "HomeScreen");
                    Bundle bundle = new Bundle();
                    bundle.putString("programme_id", programmes.get(recyclerView.getChildAdapterPosition(view)).getId());
                    bundle.putString("selectedDate", "");
                    bundle.putString("page", "Explore");
                    // The arguments are replaced on the shared fragment before the push, so the
                    // detail screen shows the tapped programme.
                    programmeDetailFragment.setArguments(bundle);
                    fragmentNavigation.pushFragment(programmeDetailFragment);
                }
            }
        });
        Intrinsics.checkNotNullExpressionValue(inflate, "itemView");
        return new UpcomingViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return this.programmes.size();
    }

    @Override
    public void onBindViewHolder(UpcomingProgrammeAdapter.UpcomingViewHolder upcomingViewHolder, int i) {
        Intrinsics.checkNotNullParameter(upcomingViewHolder, "holder");
        try {
            // Only position 0 shows the start view; the other positions hide it with GONE, so it
            // takes no space.
            if (i == 0) {
                upcomingViewHolder.getStartView().setVisibility(View.VISIBLE);
            } else {
                upcomingViewHolder.getStartView().setVisibility(View.GONE);
            }
            // The full category string is set first and is replaced below when it is non-empty.
            upcomingViewHolder.getCategoryTextView().setText(programmes.get(i).getCategoryType());
            if (!Intrinsics.areEqual(programmes.get(i).getCategoryType(), "")) {
                upcomingViewHolder.getCategoryTextView().setVisibility(View.VISIBLE);
                TextView categoryTextView = upcomingViewHolder.getCategoryTextView();
                String categoryType = programmes.get(i).getCategoryType();
                Intrinsics.checkNotNullExpressionValue(categoryType, "List[position].categoryType");
                // Only the part before the first comma is shown, so "Talks,Workshops" becomes
                // "Talks". A value without a comma is shown whole because it is its own fallback.
                categoryTextView.setText(StringsKt.substringBefore(categoryType, ",", categoryType));
                if (programmes.get(i).getIsDtdEvent()) {
                    upcomingViewHolder.getCategoryTextView().setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPromoFailureDark));
                } else {
                    upcomingViewHolder.getCategoryTextView().setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
                }
            } else {
                // INVISIBLE hides the tag but keeps its space in the layout.
                upcomingViewHolder.getCategoryTextView().setVisibility(View.INVISIBLE);
            }
            // Start and end are cut to their calendar day to choose the label. A one-day programme
            // shows the end in "dd MMM" form; a longer one shows the start's day number, a hyphen,
            // and then the end in "dd MMM" form.
            String reformatDate = AppUtilsKt.reformatDate(programmes.get(i).getStartDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            String reformatDate2 = AppUtilsKt.reformatDate(programmes.get(i).getEndDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            if (Intrinsics.areEqual(reformatDate, reformatDate2)) {
                upcomingViewHolder.getDateTextView().setText(AppUtilsKt.reformatDate(programmes.get(i).getEndDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM"));
            } else {
                upcomingViewHolder.getDateTextView().setText(AppUtilsKt.reformatDate(programmes.get(i).getStartDate(), "yyyy-MM-dd HH:mm:ss", "dd") + '-' + AppUtilsKt.reformatDate(programmes.get(i).getEndDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM"));
            }
            upcomingViewHolder.getTitleTextView().setText(programmes.get(i).getTitle());
            // Only the first image URL is loaded, with a 300 ms cross-fade; when there are no
            // URLs, the image view keeps whatever it already shows.
            if (programmes.get(i).getImageUrl().size() != 0) {
                Glide.with(activity).load(programmes.get(i).getImageUrl().get(0)).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300)).into(upcomingViewHolder.getImageView());
            }
        } catch (IllegalStateException illegalStateException) {
            // Any exception while binding is printed and skipped, so the steps after the failing
            // one are not run for this card.
            illegalStateException.printStackTrace();
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        } catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
