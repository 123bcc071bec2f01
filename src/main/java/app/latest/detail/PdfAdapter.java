/*
 * Lists a latest item's PDF attachments by title and opens a full-screen viewer for the tapped
 * one. Binding shows each title with ".pdf" removed. The click listener attached at creation
 * resolves the tapped position through the shared RecyclerView and starts PdfFullViewActivity from
 * the host Activity. That Activity gets the original title and the URL as extras.
 */
package app.latest.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject;
import com.velroro.dubaidesignweek.ui.pdf_view.PdfFullViewActivity;

import java.util.ArrayList;

public final class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.PdfViewHolder> {
    
    private final Activity activity;
    private final ArrayList<ExploreAllItemsResponseDataObject.Pdf> items;
    /**
     * Used only to map a clicked row view back to its position in items.
     */
    private final RecyclerView recyclerView;

    public PdfAdapter(Activity activity, ArrayList<ExploreAllItemsResponseDataObject.Pdf> items, RecyclerView recyclerView) {
        this.activity = activity;
        this.items = items;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    @Override
    public void onBindViewHolder(PdfViewHolder holder, int position) {
        // Exceptions while binding, such as a null title, are printed and swallowed, which leaves
        // the title view as it was.
        try {
            ExploreAllItemsResponseDataObject.Pdf pdf = this.items.get(position);
            // String.replace removes every ".pdf", not only a trailing one, and it is
            // case-sensitive. For example, "guide.pdf" becomes "guide", "a.pdf.pdf" becomes "a"
            // and "Guide.PDF" stays unchanged.
            String title = pdf.getTitle().replace(".pdf", "");
            holder.getTitleView().setText(title);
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
    public PdfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_latest_detail_pdf_files, parent, false);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PdfFullViewActivity.class);
                // Suppresses the window transition animation when the viewer opens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                // The extra carries the title exactly as received, with ".pdf" still in it, unlike
                // the bound label.
                intent.putExtra("title", items.get(recyclerView.getChildAdapterPosition(v)).getTitle());
                intent.putExtra("url", items.get(recyclerView.getChildAdapterPosition(v)).getUrl());

                // The request code 117 comes back to the host Activity's onActivityResult when the
                // viewer finishes.
                getActivity().startActivityForResult(intent, 117);
            }
        });

        return new PdfViewHolder(itemView);
    }

    /**
     * Holds the single label view, looked up once when the holder is created.
     */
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
}
