/*
 * Adapter that fills a RecyclerView list of programme entries from a list supplied by the caller.
 * onCreateViewHolder inflates each row, attaches a click listener and wraps the row in a
 * ProgrammeViewHolder, which looks up the child views once. onBindViewHolder then fills that
 * holder from the entry at the same position: title, category badge, location, a shortened date
 * range and the first image. Because getItemViewType returns the position itself, RecyclerView
 * treats every row as its own view type and only reuses a holder for the same position. All rows
 * share one click timestamp held by the adapter.
 */
package app.programme.list;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtilsKt;
import com.bumptech.glide.Glide;

import com.like.LikeButton;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject;

import java.util.ArrayList;
import java.util.Objects;

public final class ProgrammeListingAdapter extends RecyclerView.Adapter<ProgrammeListingAdapter.ProgrammeViewHolder> {

  private final Activity activity;
  /**
   * Entries shown in order; the list is held as passed in, so the row count follows its current
   * size.
   */
  private final ArrayList<ProgrammeDetailResponseDataObject.Datum> items;

  public ProgrammeListingAdapter(
      final Activity activity,
      final ArrayList<ProgrammeDetailResponseDataObject.Datum> items
  ) {
    super();

    this.activity = activity;
    this.items = items;
  }

  /**
   * Time of the last accepted row click, in milliseconds since boot, shared by every row's
   * listener.
   */
  private long lastClickTime;

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Each position is a distinct view type, so holders are pooled per position rather than shared
    // across rows.
    return position;
  }

  @Override
  public void onBindViewHolder(
      final ProgrammeViewHolder holder,
      final int position
  ) {
    // Any exception during binding is only printed, leaving the row with whatever was set before
    // the failure.
    try {
      // The last row shows the second line view instead of the first; every other row shows the
      // first.
      if (position + 1 == this.items.size()) {
        holder.getLineView().setVisibility(View.GONE);
        holder.getLineTwoView().setVisibility(View.VISIBLE);
      } else {
        holder.getLineView().setVisibility(View.VISIBLE);
        holder.getLineTwoView().setVisibility(View.GONE);
      }

      holder.getTitleTextView().setText(items.get(position).getTitle());
      // A non-empty category is shown as a badge; an empty one is hidden but still takes up its
      // space.
      if (!Objects.equals(items.get(position).getCategoryType(), "")) {
        holder.getCategoryTextView().setVisibility(View.VISIBLE);
        holder.getCategoryTextView().setText(items.get(position).getCategoryType());

        // With no event flag the badge keeps its current background; true and false choose between
        // two colours.
        if (items.get(position).getIs_dtd_event() != null) {
          if (items.get(position).getIs_dtd_event()) {
            holder
                .getCategoryTextView()
                .setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPromoFailureDark));
          } else {
            holder
                .getCategoryTextView()
                .setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
          }
        }
      } else {
        holder.getCategoryTextView().setVisibility(View.INVISIBLE);
      }

      if (items.get(position).getLocation() != null) {
        holder.getLocationTextView().setText("at " + items.get(position).getLocation());
      } else {
        // A missing location hides the text view while keeping its space in the layout.
        holder.getLocationTextView().setVisibility(View.INVISIBLE);
      }

      // Shorten the date range depending on which parts the start and end dates share
      final String startDate = AppUtilsKt.reformatDate(items.get(position).getStartDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
      // Both ends are first cut to the day so that entries on the same day are compared by date
      // alone, ignoring the time.
      final String endDate = AppUtilsKt.reformatDate(items.get(position).getEndDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
      // A single-day entry shows one date as dd MMM, yyyy.
      if (Objects.equals(startDate, endDate)) {
        holder.getDateTextView().setText(AppUtilsKt.reformatDate(items.get(position).getEndDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy"));
      } else if (Objects.equals(AppUtilsKt.reformatDate(items.get(position).getStartDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM"),
          AppUtilsKt.reformatDate(items.get(position).getEndDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM"))) {
        // Same month and year: only the start day is shown before the full end date, as dd-dd MMM,
        // yyyy.
        holder.getDateTextView().setText(AppUtilsKt.reformatDate(items.get(position).getStartDate(), "yyyy-MM-dd HH:mm:ss", "dd")
            + "-" + AppUtilsKt.reformatDate(items.get(position).getEndDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy"));
      } else if (Objects.equals(AppUtilsKt.reformatDate(items.get(position).getStartDate(), "yyyy-MM-dd HH:mm:ss", "yyyy"),
          AppUtilsKt.reformatDate(items.get(position).getEndDate(), "yyyy-MM-dd HH:mm:ss", "yyyy"))
          && !Objects.equals(AppUtilsKt.reformatDate(items.get(position).getStartDate(), "yyyy-MM-dd HH:mm:ss", "MM"),
          AppUtilsKt.reformatDate(items.get(position).getEndDate(), "yyyy-MM-dd HH:mm:ss", "MM"))) {
        // Same year but a different month: the start shows day and month, as dd MMM-dd MMM, yyyy.
        holder.getDateTextView().setText(AppUtilsKt.reformatDate(items.get(position).getStartDate(), "yyyy-MM-dd HH:mm:ss",
            "dd MMM") + "-" + AppUtilsKt.reformatDate(items.get(position).getEndDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy"));
      } else {
        // Different years: both ends are written in full.
        holder.getDateTextView().setText(AppUtilsKt.reformatDate(items.get(position).getStartDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy")
            + "-" + AppUtilsKt.reformatDate(items.get(position).getEndDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy"));
      }

      // The favourite button is hidden on every row.
      holder.getFavoriteButton().setVisibility(View.GONE);

      // Only the first image URL is loaded, with a 300 ms cross-fade; with no URLs the image view
      // is left as it was.
      if (items.get(position).getImageUrl().size() != 0) {
        Glide.with(activity)
            .load(items.get(position).getImageUrl().get(0))
            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300))
            .into(holder.getImageView());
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

  @Override
  public ProgrammeViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    // The row is inflated against the parent for its layout params but not attached, since
    // RecyclerView attaches it itself.
    final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_programme_listing, parent, false);
    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // Ignore clicks that come within a second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
        // Only an accepted click updates the timestamp, so a stream of rapid taps is measured from
        // the first accepted one.
        lastClickTime = SystemClock.elapsedRealtime();
      }
    });

    return new ProgrammeViewHolder(itemView);
  }

  /**
   * Holds the row's child views so that binding does not search the view tree again for each row.
   */
  public final class ProgrammeViewHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;
    private TextView categoryTextView;
    private TextView dateTextView;
    private TextView titleTextView;
    private TextView locationTextView;
    private View lineView;
    private View lineTwoView;
    private LikeButton favoriteButton;

    public ProgrammeViewHolder(final View view) {
      super(view);

      // Each lookup is cast to the type the adapter expects, so the layout must use these types
      // for these ids.
      View imageViewView = view.findViewById(R.id.programme_listing_tab_imageView);
      imageView = (ImageView) imageViewView;
      View categoryView = view.findViewById(R.id.programme_listing_tab_category_textView);

      categoryTextView = (TextView) categoryView;
      View dateView = view.findViewById(R.id.programme_listing_tab_date_textView);

      dateTextView = (TextView) dateView;

      View titleView = view.findViewById(R.id.programme_listing_tab_title_textView);
      titleTextView = (TextView) titleView;
      View locationView = view.findViewById(R.id.programme_listing_tab_location_textView);

      locationTextView = (TextView) locationView;

      View lineView = view.findViewById(R.id.programme_tab_line);
      this.lineView = lineView;
      View lineTwo = view.findViewById(R.id.programme_tab_line_two);
      this.lineTwoView = lineTwo;

      View favoriteView = view.findViewById(R.id.programme_listing_tab_favorite_button);

      favoriteButton = (LikeButton) favoriteView;
    }

    public final LikeButton getFavoriteButton() {
      return favoriteButton;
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

    public final View getLineView() {
      return lineView;
    }

    public final View getLineTwoView() {
      return lineTwoView;
    }
  }
}
