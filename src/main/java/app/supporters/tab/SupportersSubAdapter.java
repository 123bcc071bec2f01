/*
 * Binds each supporter item into a grid cell and opens a web page when a cell is tapped. A cell
 * shows the logo through Glide when a logo URL exists, and otherwise shows the company name as
 * text. It colours its title by the section colour passed in. Taps share one debounce timestamp
 * across the whole adapter, and each accepted tap pushes a WebViewFragment through the navigation,
 * preferring the detail page link over the website.
 */
package app.supporters.tab;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.utils.navigation.FragmentNavigation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.pojo.supporters.SupportersPageResponseDataObject;
import com.velroro.dubaidesignweek.ui.web_view.WebViewFragment;

import java.util.ArrayList;

/**
 * Class : SupportersSubAdapter
 * <p>
 * This adapter class will contains logic to handle each item click,
 * Open the detail page or website of each item tapped
 */

public final class SupportersSubAdapter extends RecyclerView.Adapter<SupportersSubAdapter.SupportersSubViewHolder> {

    private final Activity activity;
    private FragmentNavigation navigation;
    /**
     * Elapsed-realtime millis of the last tap that opened a page; zero lets the first tap through,
     * and it is shared by every cell, so a tap on any cell blocks taps on all cells for one
     * second.
     */
    private long lastClickTime = 0;

    /**
     * Held by reference, not copied, so getItemCount follows later changes to the caller's list.
     */
    private final ArrayList<SupportersPageResponseDataObject.Item> items;

    /**
     * Section background colour as hex digits without a leading hash, compared to 2E2924 to pick
     * the title colour.
     */
    private String sectionColor;

    public SupportersSubAdapter(Activity activity,
                                ArrayList<SupportersPageResponseDataObject.Item> items,
                                FragmentNavigation navigation,
                                String sectionColor) {
        this.activity = activity;
        this.items = items;
        this.navigation = navigation;
        this.sectionColor = sectionColor;
    }

    @Override
    public void onBindViewHolder(final SupportersSubViewHolder holder, final int position) {

        try {
            // An empty heading hides the title; a non-empty one sets the text without touching
            // visibility.
            if (items.get(position).getHeadingTitle() == null || items.get(position).getHeadingTitle().length() == 0) {
                holder.getTitleView().setVisibility(View.GONE);
            } else {
                holder.getTitleView().setText(items.get(position).getHeadingTitle());
            }
            // A null section colour throws here, and the outer catch then skips the logo and click
            // binding below.
            if (sectionColor.equals("2E2924")) {
                holder.getTitleView().setTextColor(ContextCompat.getColor(activity, R.color.colorThemeNine));
            } else {
                holder.getTitleView().setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            }

            // Without a logo the title is forced visible and shows the company name, replacing any
            // heading text set above.
            if (items.get(position).getLogoUrl() == null || items.get(position).getLogoUrl().length() == 0) {
                holder.getLogoView().setVisibility(View.GONE);
                holder.getTitleView().setVisibility(View.VISIBLE);
                holder.getTitleView().setText(items.get(position).getCompanyName());
            } else {
                holder.getLogoView().setVisibility(View.VISIBLE);

                // Loads the logo with a 300 ms cross-fade, tied to the activity's lifecycle.
                Glide.with(activity)
                        .load(items.get(position).getLogoUrl())
                        .transition(DrawableTransitionOptions.withCrossFade(300))
                        .into(holder.getLogoView());


            }

            holder.getContainerLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Worked case: a tap at 1500 ms after one at 800 ms gives 700, under 1000, so
                    // it is ignored.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    try {
                        // A non-empty detail page link wins; the website is used only when that
                        // link is null or empty.
                        if (items.get(position).getDetailPageLink() != null &&
                                !items.get(position).getDetailPageLink().equals("")) {
                            // The timestamp is set only when a page is pushed, so taps that only
                            // show the toast are not debounced.
                            lastClickTime = SystemClock.elapsedRealtime();
                            androidx.fragment.app.Fragment webViewFragment = new WebViewFragment().newInstance();
                            Bundle bundle = new Bundle();
                            bundle.putString("detail_page_link", items.get(position).getDetailPageLink());
                            bundle.putString("company_name", items.get(position).getCompanyName());
                            webViewFragment.setArguments(bundle);
                            navigation.pushFragment(webViewFragment);
                        } else {
                            // A null or empty website shows a toast and pushes nothing.
                            if (items.get(position).getWebsite() == null) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.no_website_link), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (items.get(position).getWebsite().equals("")) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.no_website_link), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                            androidx.fragment.app.Fragment webViewFragment = new WebViewFragment().newInstance();
                            Bundle bundle = new Bundle();
                            // The website goes under the same detail_page_link key, so the web
                            // view reads either link the same way.
                            bundle.putString("detail_page_link", items.get(position).getWebsite());
                            bundle.putString("company_name", items.get(position).getCompanyName());
                            webViewFragment.setArguments(bundle);
                            navigation.pushFragment(webViewFragment);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


        } catch (IllegalStateException e) {
            // Any exception during binding is printed and dropped, leaving the cell with whatever
            // was set before the throw.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public final class SupportersSubViewHolder extends RecyclerView.ViewHolder  {
        private ImageView logoView;

        private TextView titleView;
        private LinearLayout containerLayout;

        /**
         * Looks up the logo, title and clickable container once per holder.
         */
        public SupportersSubViewHolder(final View view) {
            super(view);
            logoView = view.findViewById(R.id.supporters_tab_sub_img);
            titleView = view.findViewById(R.id.supporters_tab_sub_img_title);
            containerLayout = view.findViewById(R.id.supporters_tab_sub_linear);

        }



        public final LinearLayout getContainerLayout() {
            return containerLayout;
        }

        public final ImageView getLogoView() {
            return logoView;
        }


        public final TextView getTitleView() {
            return titleView;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Each position is its own view type, so a pooled holder is only rebound for the position it
     * was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public SupportersSubViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_supporters_sub, parent, false);
        return new SupportersSubViewHolder(view);
    }

    public final Activity getActivity() {
        return activity;
    }


}
