/*
 * Binds a list of voice items to RecyclerView rows that show an image, title, formatted date and
 * short description, and opens a details screen when a row is tapped. onCreateViewHolder inflates
 * each row and attaches the click handler, onBindViewHolder fills the row from the voice at its
 * position, and VoiceViewHolder caches the row's child views. The list, RecyclerView and
 * FragmentNavigation are kept by reference, so both clicks and binding read the caller's current
 * list.
 */
package app.voice.listing;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.utils.navigation.FragmentNavigation;
import app.voice.listing.detail.VoiceDetailsFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject.Voice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class is responsible to display the voices.
 */
public final class VoiceListingAdapter extends RecyclerView.Adapter<VoiceListingAdapter.VoiceViewHolder> {

    /**
     * Used as the Glide context, so image loads follow this activity's lifecycle.
     */
    private final Activity activity;
    /**
     * Not copied; if the caller changes it, the adapter must be notified before positions here
     * match again.
     */
    private final ArrayList<Voice> voices;
    /**
     * Needed only to map a tapped row view back to its adapter position.
     */
    private final RecyclerView recyclerView;

    private FragmentNavigation fragmentNavigation;

    public VoiceListingAdapter(Activity activity, ArrayList<Voice> list, RecyclerView recyclerView, int detailFragmentId, FragmentNavigation mFragmentNavigation) {
        this.activity = activity;
        this.voices = list;
        this.recyclerView = recyclerView;
        this.fragmentNavigation = mFragmentNavigation;
    }

    /**
     * Parses with inputPattern and reprints with outputPattern, both using the default locale and
     * time zone; text that doesn't match inputPattern throws ParseException.
     */
    private String formatDate(String date, String inputPattern, String outputPattern) throws ParseException {

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date parsed = inputFormat.parse(date);

        String displayDate = outputFormat.format(parsed);

        return displayDate;

    }

    @Override
    public VoiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tab_voice_listing, viewGroup, false);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                    Fragment fragment = new VoiceDetailsFragment().newInstance();
                    Bundle bundle = new Bundle();

                    // The tapped row's adapter position selects the voice, and its id travels to
                    // the details fragment under the key "voice_id".
                    bundle.putString("voice_id", voices.get(recyclerView.getChildAdapterPosition(view)).getId());
                    fragment.setArguments(bundle);

                    fragmentNavigation.pushFragment(fragment);


            }
        });

        return new VoiceViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return voices.size();
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only ever reused
     * for the same position.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(VoiceViewHolder viewHolder, final int position) {
        // Any exception while binding is printed and swallowed, so the row keeps whatever was set
        // before the failing step.
        try {

            viewHolder.getTitleView().setText(voices.get(position).getTitle());

            // Turns "yyyy-MM-dd HH:mm:ss" text into day, abbreviated month and year; a null or
            // mismatched date throws here, which skips the description, image and divider steps
            // for this row.
            String date = formatDate(voices.get(position).getDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy");
            viewHolder.getDateView().setText(date);

            viewHolder.getContentView().setText(voices.get(position).getShort_description());


            // Only an exactly empty URL skips loading; the image view then keeps its earlier
            // content.
            if (!"".equals(voices.get(position).getImage_url())) {
                RequestBuilder<Drawable> builder = Glide.with(activity).load(voices.get(position).getImage_url());
                // Fades the loaded image in over 300 ms.
                builder.transition(DrawableTransitionOptions.withCrossFade(300));
                builder.into(viewHolder.getImageView());
            }

            // The divider is hidden on the last row only; INVISIBLE keeps its space. With five
            // voices, index 4 hides it and indexes 0 to 3 show it; the else branch restores it
            // when an old last row is rebound after the list grows.
            if (position == voices.size() - 1) {
                viewHolder.getTabView().setVisibility(View.INVISIBLE);
            } else {
                viewHolder.getTabView().setVisibility(View.VISIBLE);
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
     * Looks up the row's child views once by id and casts them, so the layout must give these ids
     * an ImageView and TextViews.
     */
    public final class VoiceViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView dateView;
        private TextView titleView;
        private TextView contentView;
        private View tabView;

        public VoiceViewHolder(View view) {
            super(view);

            View imageView = view.findViewById(R.id.voice_listing_tab_imageView);
            this.imageView = (ImageView) imageView;

            View dateView = view.findViewById(R.id.voice_listing_tab_date_textView);
            this.dateView = (TextView) dateView;

            View titleView = view.findViewById(R.id.voice_listing_tab_title_textView);
            this.titleView = (TextView) titleView;

            View contentView = view.findViewById(R.id.voice_listing_tab_content_textView);
            this.contentView = (TextView) contentView;

            View tabView = view.findViewById(R.id.voice_listing_tab_view);
            this.tabView = tabView;


        }

        public final ImageView getImageView() {
            return imageView;
        }

        public final TextView getContentView() {
            return contentView;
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
    }
}
