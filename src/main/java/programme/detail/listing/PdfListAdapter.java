/*
 * Lists a programme's PDF files in a RecyclerView, with each row showing the file title without
 * its .pdf text, and opens PdfFullViewActivity for the tapped file. The click listener is set once
 * for each created row and finds its item by asking the RecyclerView for the row's adapter
 * position at click time. It then reads pdfList, which is held by reference and not copied.
 */
package programme.detail.listing;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject;
import com.velroro.dubaidesignweek.ui.pdf_view.PdfFullViewActivity;

import java.util.ArrayList;

public final class PdfListAdapter extends RecyclerView.Adapter<PdfListAdapter.PdfViewHolder> {

    private final Activity activity;
    private final ArrayList<ProgrammeDetailResponseDataObject.Pdf> pdfList;
    private final RecyclerView recyclerView;

    public PdfListAdapter(Activity activity, ArrayList<ProgrammeDetailResponseDataObject.Pdf> List,
                          RecyclerView recyclerView) {
        this.activity = activity;
        this.pdfList = List;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return this.pdfList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a row only for the same
        // position; onCreateViewHolder ignores the type.
        return position;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    @Override
    public void onBindViewHolder(PdfViewHolder pdfViewHolder, int position) {
        try {
            TextView titleView = pdfViewHolder.getTitleView();
            String title = this.pdfList.get(position).getTitle();
            // replace drops every .pdf occurrence, so "Guide.pdf" becomes "Guide" and "a.pdf.pdf"
            // becomes "a"; a null title throws NullPointerException, which is caught below and
            // leaves the row's text unset.
            titleView.setText(title.replace(".pdf", ""));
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
    public PdfViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tab_programme_detail_pdf_files, viewGroup, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(PdfListAdapter.this.getActivity(), PdfFullViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The position is looked up at click time instead of being captured when the row
                // is created, so it follows rows that move.
                intent.putExtra("title", PdfListAdapter.this.pdfList.get(PdfListAdapter.this.recyclerView.getChildAdapterPosition(view)).getTitle());
                intent.putExtra("url", PdfListAdapter.this.pdfList.get(PdfListAdapter.this.recyclerView.getChildAdapterPosition(view)).getUrl());
                // The activity receives the result in onActivityResult under request code 117.
                PdfListAdapter.this.getActivity().startActivityForResult(intent, 117);
            }
        });
        return new PdfViewHolder(itemView);
    }

    public final class PdfViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public PdfViewHolder(View view) {
            super(view);
            View labelView = view.findViewById(R.id.pdf_label_textView);
            this.titleView = (TextView) labelView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }
    }
}
