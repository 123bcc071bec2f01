/*
 * Shows ProgrammeMap entries as rows with a title, an optional location and an optional image, and
 * opens a programme when a row is clicked. onCreateViewHolder inflates a row, gives it a click
 * listener and wraps it in a ClusterViewHolder that caches the child views. onBindViewHolder then
 * fills those views from the list entry at that position. All rows share one lastClickTime, so a
 * click on any row blocks clicks on every row for a second. The chosen programme is opened through
 * the MapFragment that holds the RecyclerView.
 */
package app.cluster.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.MapFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.pojo.map.ProgrammeMap;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class ClusterListAdapter extends RecyclerView.Adapter<ClusterListAdapter.ClusterViewHolder> {
   /**
    * Held by reference, not copied, so later changes by the caller are seen by getItemCount and by
    * the next bind.
    */
   private final ArrayList<ProgrammeMap> programmes;
   private final Activity activity;
   private final RecyclerView recyclerView;
   /**
    * Elapsed-realtime milliseconds of the last accepted click; starting at 0 lets the first click
    * through.
    */
   private long lastClickTime = 0;

   public ClusterListAdapter(Activity activity, ArrayList<ProgrammeMap> programmes, RecyclerView recyclerView) {
      Intrinsics.checkParameterIsNotNull(activity, "activity");
      Intrinsics.checkParameterIsNotNull(programmes, "List");
      Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
      this.activity = activity;
      this.programmes = programmes;
      this.recyclerView = recyclerView;
   }

   @Override
   public int getItemCount() {
      return this.programmes.size();
   }

   /**
    * Using the position as the view type puts each row in its own recycling pool, so a holder is
    * only rebound at the position it was created for.
    */
   @Override
   public int getItemViewType(int position) {
      return position;
   }

   @Override
   public void onBindViewHolder(ClusterViewHolder holder, int position) {
      Intrinsics.checkParameterIsNotNull(holder, "holder");

      try {
         // Only the last row shows the end view: with 3 programmes, position 2 shows it and
         // positions 0 and 1 hide it.
         if (position == this.programmes.size() - 1) {
            holder.getEndView().setVisibility(View.VISIBLE);
         } else {
            holder.getEndView().setVisibility(View.GONE);
         }

         TextView title = holder.getTitleView();
         ProgrammeMap programme = this.programmes.get(position);

         Intrinsics.checkExpressionValueIsNotNull(programme, "List.get(position)");
         title.setText(programme.getTitle());
         // A null location throws here. Like every exception in this block, it is caught below,
         // and the rest of the row is left unbound.
         if (this.programmes.get(position).getLocation().equals("")) {
            holder.getLocationView().setVisibility(View.GONE);
         } else {
            holder.getLocationView().setText(this.programmes.get(position).getLocation());
         }

         // areEqual treats a null URL as different from "", so only an empty string skips the
         // image load.
         if (!Intrinsics.areEqual(this.programmes.get(position).getImageUrl(), "")) {
            // Glide.with(activity) ties the request to the activity's lifecycle; the loaded image
            // fades in over 300 ms.
            RequestBuilder<Drawable> requestBuilder = Glide.with(this.activity).load(this.programmes.get(position).getImageUrl());

            requestBuilder.transition(DrawableTransitionOptions.withCrossFade(300));
            requestBuilder.into(holder.getImage());
         }

      } catch (IllegalStateException e) {
         // Each catch only prints the stack trace; binding stops at the failing step and nothing
         // is rethrown.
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
   public ClusterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_cluster_listing, parent, false);
      itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // Ignore clicks within a second of the previous one
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            } else {
               // Only accepted clicks move lastClickTime. After a click at 5000 ms, one at 5600 ms
               // is ignored (600 < 1000) and one at 6100 ms is accepted. elapsedRealtime does not
               // follow wall-clock changes, so resetting the clock cannot skew the check.
               lastClickTime = SystemClock.elapsedRealtime();
               // The map that lists the cluster opens the programme; a ProgrammeMap's id is its row in the map's list.
               MapFragment map = FragmentManager.findFragment(recyclerView);
               // findFragment looks up the fragment that holds the RecyclerView and throws if
               // there is none. getChildAdapterPosition maps the clicked row view back to its
               // index in programmes.
               map.openProgramme(programmes.get(recyclerView.getChildAdapterPosition(view)).getId());
            }
         }
      });
      Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
      return new ClusterViewHolder(itemView);
   }

   /**
    * Holds the four child views of one row, found once so that binding does not repeat
    * findViewById.
    */
   public final class ClusterViewHolder extends RecyclerView.ViewHolder {
      private ImageView image;
      private TextView titleView;
      private TextView locationView;
      private View endView;

      public ClusterViewHolder(View view) {
         super(view);
         Intrinsics.checkParameterIsNotNull(view, "view");
         // Each lookup is checked, so if the layout lacks any of these ids, building the holder
         // throws.
         View child = view.findViewById(R.id.cluster_programme_img);
         Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.cluster_programme_img)");
         this.image = (ImageView)child;
         child = view.findViewById(R.id.cluster_programme_title_tv);
         Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.cluster_programme_title_tv)");
         this.titleView = (TextView)child;
         child = view.findViewById(R.id.cluster_programme_location_tv);
         Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.c\u2026er_programme_location_tv)");
         this.locationView = (TextView)child;
         child = view.findViewById(R.id.cluster_end_view);
         Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.cluster_end_view)");
         this.endView = child;
      }

      public final ImageView getImage() {
         return this.image;
      }

      public final TextView getLocationView() {
         return this.locationView;
      }

      public final TextView getTitleView() {
         return this.titleView;
      }

      public final View getEndView() {
         return this.endView;
      }
   }
}
