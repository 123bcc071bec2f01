/*
 * Lists supporter sections, each drawn as a coloured block with a title and a three-column grid of
 * its items. Binding a section with items shows its block and sets the background from its hex
 * colour. It uses a white title on the dark 2E2924 colour and hides the divider on the last row.
 * It then installs a fresh SupportersSubAdapter that gets the same activity, navigation and
 * colour. A section with no items is collapsed.
 */
package app.supporters.tab;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.utils.navigation.FragmentNavigation;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.pojo.supporters.SupportersLocalDataObject;

import java.util.ArrayList;

/**
 * Class : SupportersTabAdapter
 * <p>
 * This adapter creates a grid view of category with parent
 */
public final class SupportersTabAdapter extends RecyclerView.Adapter<SupportersTabAdapter.SupportersTabViewHolder> {
    private final Activity activity;
    private FragmentNavigation navigation;
    /**
     * Held by reference; each entry supplies title, hex colour and the item list handed to the
     * nested adapter.
     */
    private final ArrayList<SupportersLocalDataObject> tabs;


    public SupportersTabAdapter(Activity activity,
                                ArrayList<SupportersLocalDataObject> tabs,
                                FragmentNavigation navigation) {
        this.activity = activity;
        this.tabs = tabs;
        this.navigation = navigation;
    }

    @Override
    public void onBindViewHolder(final SupportersTabViewHolder holder, final int position) {

        try {

            // Empty sections are collapsed with GONE so they take no space; a null item list
            // throws and is swallowed below.
            if (tabs.get(position).getItems().size() != 0) {
                // Example: with four sections, position 3 gives 4 == 3 + 1, so the last divider is
                // made INVISIBLE, keeping its space.
                if (tabs.size() == position + 1) {
                    holder.getDivider().setVisibility(View.INVISIBLE);
                } else {
                    holder.getDivider().setVisibility(View.VISIBLE);
                }
                holder.getContainerLayout().setVisibility(View.VISIBLE);
                holder.getTitleView().setText(tabs.get(position).getTitle());

                // The stored colour lacks the hash; parseColor throws on an unreadable value,
                // which the catch below swallows, leaving the block without its title colour and
                // nested grid.
                holder.getContainerLayout().setBackgroundColor(Color.parseColor("#" + tabs.get(position).getBgColor()));
                if (tabs.get(position).getBgColor().equals("2E2924")) {
                    holder.getTitleView().setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
                } else {
                    holder.getTitleView().setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                }

                // A new child adapter is built on every bind; the grid layout manager was already
                // set once in the holder.
                SupportersSubAdapter supportersSubAdapter = new SupportersSubAdapter(activity, tabs.get(position).getItems(), navigation, tabs.get(position).getBgColor());
                holder.getRecyclerView().setAdapter(supportersSubAdapter);
            } else {
                holder.getContainerLayout().setVisibility(View.GONE);
            }

        } catch (IllegalStateException e) {
            // Every binding failure is printed and dropped rather than rethrown.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public final class SupportersTabViewHolder extends RecyclerView.ViewHolder  {

        private LinearLayout containerLayout;
        private RecyclerView recyclerView;
        private TextView titleView;
        private View divider;



        public SupportersTabViewHolder(final View view) {
            super(view);

            containerLayout = view.findViewById(R.id.supporters_tab_linearlayout);
            recyclerView = view.findViewById(R.id.supporters_tab_grid_recyclerView);

            // Three spans with vertical orientation give rows of three logos that grow downward.
            LinearLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 3);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            titleView = view.findViewById(R.id.supporters_tab_section_title);
            divider = view.findViewById(R.id.supporters_tab_divider);

        }

        public final View getDivider() {
            return divider;
        }

        public final LinearLayout getContainerLayout() {
            return containerLayout;
        }

        public final RecyclerView getRecyclerView() {
            return recyclerView;
        }


        public final TextView getTitleView() {
            return titleView;
        }


    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    /**
     * Returning the position makes each section its own view type, so holders are never shared
     * between sections.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    @Override
    public SupportersTabViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_supporters_tab, parent, false);
        return new SupportersTabViewHolder(view);
    }


}
