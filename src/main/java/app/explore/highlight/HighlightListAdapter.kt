/*
 * Binds Highlight items from the Explore response to the shared upcoming-programme card layout,
 * and turns a card tap into a push of the programme detail fragment. The click listener is
 * attached once per inflated view in onCreateViewHolder. It finds its item when tapped through
 * recyclerView.getChildAdapterPosition, so the recyclerView passed in must be the list this
 * adapter drives. Every tap reuses the single programmeDetailFragment given to the constructor and
 * replaces its arguments before the push. A tap on any card starts the one-second block for all
 * cards.
 */
package app.explore.highlight

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.AnalyticsEventsKt.logProgrammeDetailVisited
import app.common.reformatDate
import app.core.common.utils.navigation.FragmentNavigation
import app.directions.ProgrammeDetailFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject.Highlight

/**
 * The Explore page's horizontal highlight cards, drawn with the upcoming-programme card. A tap opens
 * the shared programme detail fragment for that highlight, as the other Explore cards do.
 */
class HighlightListAdapter(private val activity: Activity, private val highlights: ArrayList<Highlight>, private val recyclerView: RecyclerView,
                           private val fragmentNavigation: FragmentNavigation, private val programmeDetailFragment: ProgrammeDetailFragment) :
        RecyclerView.Adapter<HighlightListAdapter.HighlightViewHolder>() {

    /**
     * Shared by every card, so one tap guard covers the whole list.
     */
    private var lastClickTime = 0L

    /**
     * Looks up the card's views once per inflated view, so rebinding does not search the view tree
     * again.
     */
    inner class HighlightViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.explore_upcoming_programme_listing_tab_imageView)
        val categoryTextView: TextView = view.findViewById(R.id.explore_upcoming_programme_listing_tab_category_textView)
        val dateTextView: TextView = view.findViewById(R.id.explore_upcoming_programme_listing_tab_date_textView)
        val titleTextView: TextView = view.findViewById(R.id.explore_upcoming_programme_listing_tab_title_textView)
        val locationTextView: TextView = view.findViewById(R.id.explore_upcoming_programme_listing_tab_location_textView)
        val startView: View = view.findViewById(R.id.explore_upcoming_programme_listing_tab_start_view)
    }

    override fun getItemCount(): Int {
        return highlights.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HighlightViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tab_explore_upcoming_programme_listing, parent, false)
        view.setOnClickListener {
            // Taps within a second of the last one are ignored.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return@setOnClickListener
            // The time is stamped before the navigation work, so a second tap during the push is
            // also dropped.
            lastClickTime = SystemClock.elapsedRealtime()
            // The position is read at tap time rather than captured here, because a recycled view
            // shows a different item after each bind.
            val id = highlights[recyclerView.getChildAdapterPosition(view)].id
            logProgrammeDetailVisited(activity, id, "HomeScreen")
            val bundle = Bundle()
            // These are the same keys MapFragment.openProgramme sends, with page "Explore" here
            // and "Map" there.
            bundle.putString("programme_id", id)
            bundle.putString("selectedDate", "")
            bundle.putString("page", "Explore")
            // The arguments are replaced on the one shared instance, so the detail fragment sees
            // the id from the latest tap.
            programmeDetailFragment.arguments = bundle
            fragmentNavigation.pushFragment(programmeDetailFragment)
        }
        return HighlightViewHolder(view)
    }

    override fun onBindViewHolder(holder: HighlightViewHolder, position: Int) {
        val highlight = highlights[position]
        // An exception while binding is printed and not rethrown, so fields set before it keep
        // their new values and the rest keep the recycled view's old ones.
        try {
            // The start view appears before the first card only.
            holder.startView.visibility = if (position == 0) View.VISIBLE else View.GONE
            // An empty category keeps its space, so the titles stay aligned.
            holder.categoryTextView.visibility = if (highlight.categoryType == "") View.INVISIBLE else View.VISIBLE
            // Only the first of comma-separated categories is shown, so "Design,Talks" shows
            // "Design".
            holder.categoryTextView.text = highlight.categoryType.substringBefore(",")
            // isDtdEvent picks the category background: colorPromoFailureDark when true,
            // colorAccent otherwise.
            holder.categoryTextView.setBackgroundColor(ContextCompat.getColor(activity, if (highlight.isDtdEvent) R.color.colorPromoFailureDark else R.color.colorAccent))
            holder.titleTextView.text = highlight.title
            holder.locationTextView.text = highlight.location
            // With no image URL nothing is loaded into the ImageView on this bind.
            if (highlight.imageUrl.size != 0) {
                // Only the first URL is used, faded in over 300 ms.
                Glide.with(activity).load(highlight.imageUrl[0]).transition(DrawableTransitionOptions.withCrossFade(300)).into(holder.imageView)
            }
            // One day shows "05 Mar", several "05-07 Mar".
            val end = reformatDate(highlight.endDate, "yyyy-MM-dd HH:mm:ss", "dd MMM")
            val start = reformatDate(highlight.startDate, "yyyy-MM-dd HH:mm:ss", "dd MMM")
            // Both dates are compared after reformatting to "dd MMM", so times of day don't
            // matter. When they differ, the start is cut to its day alone, and a span across
            // months keeps only the end month, as "28-02 Apr".
            holder.dateTextView.text = if (start == end) end else reformatDate(highlight.startDate, "yyyy-MM-dd HH:mm:ss", "dd") + "-" + end
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
