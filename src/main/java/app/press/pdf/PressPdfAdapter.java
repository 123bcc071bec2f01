/*
 * Shows press PDF entries as title rows and opens the tapped entry in PdfFullViewActivity.
 * onCreateViewHolder inflates each row and attaches a click listener. At click time, that listener
 * finds the row's adapter position in the shared recyclerView and passes the matching item's title
 * and url as extras. onBindViewHolder fills the label from the same items list. The list is kept
 * by reference, so later changes to the caller's list show up in getItemCount and binding.
 */
package app.press.pdf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.pojo.press.PressResponseDataObject;
import com.velroro.dubaidesignweek.ui.pdf_view.PdfFullViewActivity;

import java.util.ArrayList;

import kotlin.text.StringsKt;

public final class PressPdfAdapter extends RecyclerView.Adapter<PressPdfAdapter.PdfViewHolder> {

    private final Activity activity;
    private final ArrayList<PressResponseDataObject.Pdf> items;
    /**
     * Used only to map a clicked row view back to its adapter position.
     */
    private final RecyclerView recyclerView;

    public PressPdfAdapter(Activity activity, ArrayList<PressResponseDataObject.Pdf> list, RecyclerView recyclerView) {
        this.activity = activity;
        this.items = list;
        this.recyclerView = recyclerView;
    }

    public final class PdfViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        public PdfViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.pdf_label_textView);
        }

        public final TextView getTitleView() {
            return this.titleView;
        }
    }

    /**
     * RecyclerView pools holders by view type, so returning the position gives every row its own
     * type, and a holder is reused only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public PdfViewHolder onCreateViewHolder(ViewGroup parent,
                                            int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_latest_detail_pdf_files, parent, false);
        itemView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // The position is looked up when the row is clicked, because the listener is
                // attached when the row is inflated, before any position is bound to it.
                Intent intent = new Intent(activity, PdfFullViewActivity.class);
                // The viewer opens without a transition.
                // Its result goes to the activity's onActivityResult with request code 117.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("title", items.get(recyclerView.getChildAdapterPosition(v)).getTitle());
                intent.putExtra("url", items.get(recyclerView.getChildAdapterPosition(v)).getUrl());
                activity.startActivityForResult(intent, 117);
            }
        });
        return new PdfViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final Activity getActivity() {
        return this.activity;
    }

    @Override
    public void onBindViewHolder(PdfViewHolder holder, int position) {
        try {
            TextView titleView = holder.getTitleView();
            String title = items.get(position).getTitle();
            // The ".pdf" match is case-sensitive and removes every occurrence, so "Report.pdf"
            // shows as "Report" while "Report.PDF" stays unchanged.
            titleView.setText(StringsKt.replace(title, ".pdf", "", false));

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
}
