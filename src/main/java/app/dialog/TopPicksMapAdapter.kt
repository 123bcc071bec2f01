/*
 * Binds a list of top-pick programme items to map-listing rows in a RecyclerView, showing
 * category, start date, title, location, first image and a favourite toggle. onCreateViewHolder
 * inflates each row and attaches a debounced click that opens the shared programme detail fragment
 * for the tapped item. onBindViewHolder fills the views and wires the like button to the favourite
 * presenter. It also wires the directions link to either an external maps search or an in-app
 * directions fragment, chosen by distance from a fixed reference point. Errors raised while
 * binding are caught and only printed, so a failing row can be left partly filled.
 */
package app.dialog

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import ui.callbacks.OnLorlaTraResultListener
import app.common.isNetworkConnected
import app.common.areDatesBlank
import app.common.AnalyticsEventsKt.logProgrammeDetailVisited
import app.core.common.utils.navigation.FragmentNavigation
import app.database.UserDatabaseHelper
import app.ui.dialog.MapFragment
import app.ui.dialog.ProgrammeFavouritePresenter
import app.directions.DirectionsFragment
import app.directions.ProgrammeDetailFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.like.LikeButton
import com.like.OnLikeListener
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The activity serves as Glide context, toast context and intent launcher, and for directions it
 * must also be an AppCompatActivity, since it is cast to one there.
 */
class TopPicksMapAdapter(
    val activity: Activity,
    private val topPicks: ArrayList<ExploreAllItemsResponseDataObject.TopPick>,
    token: String,
    private val recyclerView: RecyclerView,
    private var mFragmentNavigation: FragmentNavigation,
    updateProgrammeListingListener: OnLorlaTraResultListener,
    private val dataBaseHelper: UserDatabaseHelper,
    private val programmeDetailFragment: ProgrammeDetailFragment,
    private val presenter: ProgrammeFavouritePresenter,
    private var gpsTracker: MapFragment.GpsTracker
) :
    RecyclerView.Adapter<TopPicksMapAdapter.TopPickViewHolder>() {
    /**
     * Time of the last accepted row click, from SystemClock.elapsedRealtime. It is a single value
     * for the whole adapter, so a click on any row blocks clicks on every row for one second.
     */
    private var lastClickTime: Long = 0
    /**
     * Holds "latitude, longitude" text for the item whose directions link was tapped last. It is
     * rewritten on each tap before it is read.
     */
    private var coordinates = ""

    /**
     * Both formatters use the default locale. Input that does not match providedDateFormat makes
     * parse throw, and the catch in onBindViewHolder handles it.
     */
    private fun formatDate(date: String, providedDateFormat: String, expectedDateFormat: String): String {

        val dateFormatter = SimpleDateFormat(providedDateFormat)
        val dateObj = dateFormatter.parse(date)

        var expectedDateFormatFormatter = SimpleDateFormat(expectedDateFormat)
        return expectedDateFormatFormatter.format(dateObj)

    }

    override fun onBindViewHolder(holder: TopPickViewHolder, position: Int) {

        try {

            // Only the last row shows cardView; every other row hides it.
            if (position == (topPicks.size - 1)) {
                holder.cardView.visibility = View.VISIBLE
            } else {
                holder.cardView.visibility = View.GONE
            }

            // An empty category makes the text INVISIBLE, so it keeps its space in the layout,
            // unlike the GONE used for the date views.
            if (topPicks[position].categoryType != "") {
                holder.categoryTextView.visibility = View.VISIBLE
                holder.categoryTextView.text = topPicks[position].categoryType
            } else {
                holder.categoryTextView.visibility = View.INVISIBLE
            }

            val startDate = topPicks[position].startDate
            val endDate = topPicks[position].endDate
            val datesBlank = areDatesBlank(startDate, endDate)
            // When areDatesBlank returns true, the date and favourite layouts are hidden.
            // Otherwise only the date text is filled in.
            if (datesBlank) {
                holder.dateLayout.visibility = View.GONE
                holder.favoriteLayout.visibility = View.GONE
            } else {
                val startdate = topPicks[position].startDate
                // Turns the stored timestamp into a month abbreviation on one line, then the
                // two-digit day, a dash and the two-digit year on the next. The time of day is
                // dropped.
                var neededFormat = "MMM\ndd-yy"
                val originalFormat = "yyyy-MM-dd HH:mm:ss"
                holder.dateTextView.text = formatDate(startdate, originalFormat, neededFormat)
            }

            holder.titleTextView.text = topPicks[position].title
            holder.locationTextView.text = topPicks[position].location


            // A null flag disables the like button; otherwise the flag sets its liked state.
            if (topPicks[position].isFavourite != null) {
                holder.likeButton.isLiked =  topPicks[position].isFavourite
            } else {
                holder.likeButton.isEnabled = false
            }

            // Only the first URL is loaded, with a 300 ms cross-fade. With an empty list the
            // ImageView is left as it is.
            if (topPicks[position].imageUrl.size != 0) {

                Glide.with(activity).load(topPicks[position].imageUrl[0])
                    .transition(DrawableTransitionOptions.withCrossFade(300)).into(holder.imageView)
            }

            // Both callbacks check connectivity first: offline, they show a toast and return
            // without calling the presenter. Online, they set the button state and pass the item
            // id, the button and the bind-time position to toggleFavourite.
            holder.likeButton.setOnLikeListener(object : OnLikeListener {
                override fun unLiked(favoriteButton: LikeButton) {


                    if (!isNetworkConnected(activity)) {
                        Toast.makeText(
                            activity,
                            R.string.no_internet,
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }

                    favoriteButton.isLiked = false
                    presenter.toggleFavourite(topPicks[position].id, favoriteButton, position)

                }

                override fun liked(favoriteButton: LikeButton) {

                    if (!isNetworkConnected(activity)) {
                        Toast.makeText(
                            activity,
                            R.string.no_internet,
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }


                    favoriteButton.isLiked = true
                    presenter.toggleFavourite(topPicks[position].id, favoriteButton, position)

                }
            })

            // Far from the fixed reference point: open Google Maps, otherwise show the in-app directions screen
            holder.directionsTextView.setOnClickListener  {
                // Distance between the current location and the fixed reference point
                val results = FloatArray(2)
                // distanceBetween writes the distance in meters into results[0] and the initial
                // bearing into results[1]. Only the distance is used below.
                Location.distanceBetween(
                    gpsTracker.getLatitude(),
                    gpsTracker.getLongitude(),
                    25.188678,
                    55.297517,
                    results
                )
                // Rounds to at most two decimals with US symbols (Latin digits and a dot, which
                // toFloat needs, whatever the device's locale), e.g. 1234.567 becomes "1234.57".
                val formattedDistance = DecimalFormat("##.##", DecimalFormatSymbols(Locale.US)).format(results[0])
                var distance =
                    formattedDistance.toFloat()
                // For example, 1500.4 m formats to "1500.4", which is above 1000 and opens the
                // maps search. 850.27 m stays under the threshold and opens the in-app directions
                // screen.
                if (distance > 1000f) {
                    coordinates =
                        topPicks[position].latitude.toString() + ", " + topPicks[position].longitude.toString()
                    // The coordinates text, including its comma and space, is placed unencoded
                    // into the query parameter.
                    val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/search/?api=1&query=$coordinates"))
                    activity.startActivity(intent)
                } else {

                    coordinates =
                        topPicks[position].latitude.toString() + ", " + topPicks[position].longitude.toString()

                    // The cast requires an AppCompatActivity host.
                    val fragmentManager = (activity as AppCompatActivity).supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    fragmentTransaction.setCustomAnimations(
                        R.anim.enter,
                        R.anim.exit,
                        R.anim.pop_enter,
                        R.anim.pop_exit
                    )

                    val bundle = Bundle()
                    val directionsFragment = DirectionsFragment().newInstance()

                    // The place travels as the "location" string, and the latitude and longitude
                    // keys are set to zero. "area_location" carries the item's location text.
                    bundle.putString("location", coordinates)
                    bundle.putDouble("latitude", 0.00)
                    bundle.putDouble("longitude", 0.00)

                    bundle.putString("area_location", topPicks[position].location)

                    directionsFragment.arguments = bundle
                    mFragmentNavigation.pushFragment(directionsFragment)
                }
            }

        } catch (e: IllegalStateException) {
            // These catches cover only the binding itself. The click listener bodies run later,
            // after onBindViewHolder has returned, so they are outside this try.
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * Returning the position gives every row its own view type. RecyclerView then pools holders
     * per position instead of sharing them between positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopPickViewHolder {
        // create a new view
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.tab_map_listing, parent, false)
        // The listener is attached once per created view and resolves its item at click time with
        // getChildAdapterPosition. This differs from the bind-time position captured by the like
        // and directions listeners.
        view.setOnClickListener {

            // Ignore repeated clicks within one second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return@setOnClickListener
            }
            lastClickTime = SystemClock.elapsedRealtime()
            val programmePosition = recyclerView.getChildAdapterPosition(it)
            // The visit is logged with the "FavoriteProgramsOnMap" source label before navigating.
            logProgrammeDetailVisited(
                activity,
                topPicks[programmePosition].id,
                "FavoriteProgramsOnMap"
            )
            val bundle = Bundle()
            bundle.putString(
                "programme_id",
                topPicks[recyclerView.getChildAdapterPosition(it)].id
            )
            bundle.putString("selectedDate", "")
            bundle.putString("page",  "Map")
            // programmeDetailFragment is the one instance passed to the constructor. Each accepted
            // click replaces its arguments bundle and pushes that same instance again.
            programmeDetailFragment.arguments = bundle
            mFragmentNavigation.pushFragment(programmeDetailFragment)

        }

        return TopPickViewHolder(view)
    }

    /**
     * The count follows topPicks directly, so changes to that list need a matching notify call
     * from whoever owns it.
     */
    override fun getItemCount(): Int {
        return topPicks.size
    }

    /**
     * All child views are looked up once, when the holder is created. Binding then only reads
     * these fields.
     */
    inner class TopPickViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.top_picks_listing_tab_imageView)
        val categoryTextView: TextView =
            view.findViewById(R.id.top_picks_listing_tab_category_textView)
        val dateTextView: TextView =
            view.findViewById(R.id.top_picks_listing_tab_date_textView)
        val titleTextView: TextView =
            view.findViewById(R.id.top_picks_listing_tab_title_textView)
        val locationTextView: TextView =
            view.findViewById(R.id.top_picks_listing_tab_location_textView)
        val cardView: View = view.findViewById(R.id.top_picks_listing_tab_view)
        val likeButton: LikeButton = view.findViewById(R.id.top_picks_listing_tab_favorite_button)
        val directionsTextView: TextView = view.findViewById(R.id.map_get_directions)
        val dateLayout: RelativeLayout = view.findViewById(R.id.top_picks_listing_tab_date_relativelayout)
        val favoriteLayout: RelativeLayout = view.findViewById(R.id.top_picks_listing_tab_favorite_relativelayout)
    }
}
