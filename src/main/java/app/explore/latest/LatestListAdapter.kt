/*
 * Binds Latest items to the same upcoming-programme card layout the highlight list uses, and
 * pushes a fresh LatestDetailFragment for each tap. The listener is attached once per inflated
 * view and looks up its item through the given recyclerView's child position when tapped, so that
 * list must be the one this adapter drives. Unlike the highlight list, this adapter keeps no tap
 * guard and logs no analytics event.
 */
package app.explore.latest

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.reformatDate
import app.core.common.utils.navigation.FragmentNavigation
import app.latest.detail.LatestDetailFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject.Latest

/**
 * The Explore page's horizontal latest-news cards, drawn with the upcoming-programme card. A tap
 * opens LatestDetailFragment with the item's id under "latest_id".
 */
class LatestListAdapter(private val activity: Activity, private val latest: ArrayList<Latest>, private val recyclerView: RecyclerView,
                        private val fragmentNavigation: FragmentNavigation) : RecyclerView.Adapter<LatestListAdapter.LatestViewHolder>() {

    /**
     * Only five views are looked up, so the layout's location text keeps whatever it was inflated
     * with.
     */
    inner class LatestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.explore_upcoming_programme_listing_tab_imageView)
        val categoryTextView: TextView = view.findViewById(R.id.explore_upcoming_programme_listing_tab_category_textView)
        val dateTextView: TextView = view.findViewById(R.id.explore_upcoming_programme_listing_tab_date_textView)
        val titleTextView: TextView = view.findViewById(R.id.explore_upcoming_programme_listing_tab_title_textView)
        val startView: View = view.findViewById(R.id.explore_upcoming_programme_listing_tab_start_view)
    }

    override fun getItemCount(): Int {
        return latest.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LatestViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tab_explore_upcoming_programme_listing, parent, false)
        view.setOnClickListener {
            // Each tap builds a new fragment, so every pushed detail keeps its own arguments.
            val fragment = LatestDetailFragment().newInstance()
            val bundle = Bundle()
            // The position is resolved when tapped, since a recycled view shows a different item
            // after each bind.
            bundle.putString("latest_id", latest[recyclerView.getChildAdapterPosition(view)].id)
            fragment.arguments = bundle
            fragmentNavigation.pushFragment(fragment)
        }
        return LatestViewHolder(view)
    }

    override fun onBindViewHolder(holder: LatestViewHolder, position: Int) {
        val item = latest[position]
        try {
            holder.startView.visibility = if (position == 0) View.VISIBLE else View.GONE
            // A null or empty category is hidden, but INVISIBLE keeps its space, so the titles
            // line up across cards.
            holder.categoryTextView.visibility = if (item.categoryType.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            // Unlike the highlights, the whole category string is shown, commas included.
            holder.categoryTextView.text = item.categoryType
            holder.titleTextView.text = item.title
            // Only a non-empty header image is loaded; otherwise this bind leaves the ImageView
            // untouched.
            if (!item.headerImageUrl.isNullOrEmpty()) {
                Glide.with(activity).load(item.headerImageUrl).transition(DrawableTransitionOptions.withCrossFade(300)).into(holder.imageView)
            }
            // Only the start date is shown, as day, short month and year ("dd MMM, yyyy").
            holder.dateTextView.text = reformatDate(item.startDate, "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy")
        } catch (e: Exception) {
            // A failed bind is printed, not rethrown, so one bad item does not stop the rest of
            // the list from binding.
            e.printStackTrace()
        }
    }
}
