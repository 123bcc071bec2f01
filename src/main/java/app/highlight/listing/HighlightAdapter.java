/*
 * Binds a list of highlighted programmes into RecyclerView rows. Each row shows a category badge,
 * a formatted start date, a title, a location, the first image and a favourite toggle. Tapping a
 * row logs an analytics visit, then pushes one shared programme detail fragment with that row's id
 * in its arguments. Toggling the favourite goes to HighlightPresenter, which calls the server and
 * reports back through HighlightView with the same button and row position.
 */
package app.highlight.listing;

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
import androidx.recyclerview.widget.RecyclerView;

import app.common.AnalyticsEventsKt;
import app.common.AppUtilsKt;
import app.core.common.utils.navigation.FragmentNavigation;
import app.directions.ProgrammeDetailFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public final class HighlightAdapter extends RecyclerView.Adapter<HighlightAdapter.HighlightViewHolder> {
    private final Activity activity;
    /**
     * The caller's list reference is kept as given, so row count and contents follow whatever that
     * list holds at bind and click time.
     */
    private final ArrayList<ExploreAllItemsResponseDataObject.Highlight> highlights;
    /**
     * Used only to map a clicked item view back to its adapter position.
     */
    private final RecyclerView recyclerView;
    /**
     * One fragment instance serves every click; each click overwrites its arguments just before it
     * is pushed.
     */
    private final ProgrammeDetailFragment programmeDetailFragment;
    private final HighlightPresenter presenter;
    private FragmentNavigation fragmentNavigator;
    /**
     * Elapsed-realtime milliseconds of the last accepted row click, shared by all rows for the
     * click debounce.
     */
    private long lastClickTime = 0;

    public HighlightAdapter(Activity activity, ArrayList<ExploreAllItemsResponseDataObject.Highlight> highlights, RecyclerView recyclerView, String token, FragmentNavigation fragmentNavigation, ProgrammeDetailFragment programmeDetailFragment, HighlightPresenter presenter) {
        this.activity = activity;
        this.highlights = highlights;
        this.recyclerView = recyclerView;
        fragmentNavigator = fragmentNavigation;
        this.programmeDetailFragment = programmeDetailFragment;
        this.presenter = presenter;
    }

    public final Activity getActivity() {
        return activity;
    }

    /**
     * Returning the position makes every row its own view type, so a holder created for one
     * position is only bound again to that same position and never reused for another row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public HighlightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tab_highlight_listing, parent, false);
        itemView.setOnClickListener(v -> {
            // Clicks closer than one second to the last accepted one are dropped: with the last at
            // 5000 ms, a click at 5600 ms (600 < 1000) is ignored, while one at 6100 ms is
            // accepted and becomes the new mark.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            Activity clickActivity = getActivity();
            Objects.requireNonNull(clickActivity);
            // The list index comes from the clicked view's current adapter position at click time,
            // not from a value captured at bind.
            AnalyticsEventsKt.logProgrammeDetailVisited(clickActivity, highlights.get(recyclerView.getChildAdapterPosition(v)).getId(), "HighlightedProgramsListing");
            Bundle bundle = new Bundle();
            bundle.putString("programme_id", highlights.get(recyclerView.getChildAdapterPosition(v)).getId());
            bundle.putString("selectedDate", "");
            bundle.putString("page", "Highlight");
            programmeDetailFragment.setArguments(bundle);
            fragmentNavigator.pushFragment(programmeDetailFragment);
        });
        return new HighlightViewHolder(itemView);
    }

    /**
     * Holds the row's sub-views, looked up once when the holder is created so binding does not
     * search the layout again.
     */
    public final class HighlightViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView categoryTextView;
        private TextView dateTextView;
        private TextView titleTextView;
        private TextView locationTextView;
        private View startView;
        private LikeButton favoriteButton;
        private RelativeLayout dateParent;
        private RelativeLayout favoriteContainer;

        public final RelativeLayout getDateParent() {
            return dateParent;
        }

        public final LikeButton getFavoriteButton() {
            return favoriteButton;
        }

        public final RelativeLayout getFavoriteContainer() {
            return favoriteContainer;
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

        public final View getStartView() {
            return startView;
        }

        public HighlightViewHolder(View view) {
            super(view);

            // find view by id of UI:
            imageView = view.findViewById(R.id.highlight_listing_tab_imageView);
            categoryTextView = view.findViewById(R.id.highlight_listing_tab_category_textView);
            dateTextView = view.findViewById(R.id.highlight_listing_tab_date_textView);
            titleTextView = view.findViewById(R.id.highlight_listing_tab_title_textView);
            locationTextView = view.findViewById(R.id.highlight_listing_tab_location_textView);
            startView = view.findViewById(R.id.highlight_listing_tab_view);
            favoriteButton = view.findViewById(R.id.highlight_listing_tab_favorite_button);
            dateParent = view.findViewById(R.id.highlight_listing_tab_date_parent);
            favoriteContainer = view.findViewById(R.id.highlight_listing_tab_favorite_relativelayout);
        }
    }

    @Override
    public void onBindViewHolder(HighlightViewHolder holder, final int position) {
        // Any exception while binding is printed and swallowed, so a throwing step leaves the row
        // partly filled: steps after it, such as the image load or the like listener, do not run.
        try {
            // Only the first row shows the start spacer.
            if (position == 0) {
                holder.getStartView().setVisibility(View.VISIBLE);
            } else {
                holder.getStartView().setVisibility(View.GONE);
            }
            // An empty category hides the badge with INVISIBLE, which keeps its layout space;
            // otherwise the badge uses the dark promo color when getIsDtdEvent is true and the
            // accent color when it is false.
            if (!"".equals(highlights.get(position).getCategoryType())) {
                holder.getCategoryTextView().setVisibility(View.VISIBLE);
                holder.getCategoryTextView().setText(highlights.get(position).getCategoryType());
                if (highlights.get(position).getIsDtdEvent()) {
                    holder.getCategoryTextView().setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPromoFailureDark));
                } else {
                    holder.getCategoryTextView().setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
                }
            } else {
                holder.getCategoryTextView().setVisibility(View.INVISIBLE);
            }
            // When areDatesBlank holds, both the date block and the favourite control are
            // hidden. Otherwise the formatted start date is shown.
            if (AppUtilsKt.areDatesBlank(highlights.get(position).getStartDate(), highlights.get(position).getEndDate())) {
                holder.getDateParent().setVisibility(View.GONE);
                holder.getFavoriteContainer().setVisibility(View.GONE);
            } else {
                holder.getDateParent().setVisibility(View.VISIBLE);
                holder.getFavoriteContainer().setVisibility(View.VISIBLE);
                // The start date is parsed as year-month-day with 24-hour time and shown as the
                // abbreviated month, a line break, then day and two-digit year; a string that does
                // not match throws ParseException, which the catch below absorbs.
                holder.getDateTextView().setText(formatDate(highlights.get(position).getStartDate(), "yyyy-MM-dd HH:mm:ss", "MMM\ndd-yy"));
            }
            holder.getTitleTextView().setText(highlights.get(position).getTitle());
            holder.getLocationTextView().setText(highlights.get(position).getLocation());

            //check if the reference is null
            if (highlights.get(position).getIsFavourite() != null) {
                holder.getFavoriteButton().setLiked(highlights.get(position).getIsFavourite());
            } else {
                // An unknown favourite state leaves the button disabled instead of showing it as
                // liked or not liked.
                holder.getFavoriteButton().setEnabled(false);
            }
            // Only the first image URL is loaded, with a 300 ms cross-fade; an empty list leaves
            // the image view as it is.
            if (highlights.get(position).getImageUrl().size() != 0) {
                RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(highlights.get(position).getImageUrl().get(0)).transition(DrawableTransitionOptions.withCrossFade(300));
                requestBuilder.into(holder.getImageView());
            }
            // Each bind sets a new listener that captures this bind's position, which is passed to
            // the presenter and comes back to the view with the result.
            holder.getFavoriteButton().setOnLikeListener(new OnLikeListener() {
                @Override
                public void unLiked(LikeButton favoriteButton) {
                    // Offline, a toast is shown and no request is sent.
                    if (!AppUtilsKt.isNetworkConnected(activity)) {
                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Liking and unliking both call the same toggleFavorite request; only the
                    // local liked state set here differs.
                    favoriteButton.setLiked(false);
                    presenter.toggleFavorite(highlights.get(position).getId(), favoriteButton, position);
                }

                @Override
                public void liked(LikeButton favoriteButton) {
                    if (!AppUtilsKt.isNetworkConnected(activity)) {
                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    favoriteButton.setLiked(true);
                    presenter.toggleFavorite(highlights.get(position).getId(), favoriteButton, position);
                }
            });
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return highlights.size();
    }

    /**
     * Both formatters are built on each call with the default locale; parse reads from the start
     * of dateStr and throws ParseException when no leading part matches currentPattern.
     */
    private String formatDate(String dateStr, String currentPattern, String desiredPattern) throws ParseException {
        SimpleDateFormat desiredFormat = new SimpleDateFormat(desiredPattern);
        SimpleDateFormat currentFormat = new SimpleDateFormat(currentPattern);
        Date currentDate;
        currentDate = currentFormat.parse(dateStr);
        return desiredFormat.format(currentDate);
    }
}
