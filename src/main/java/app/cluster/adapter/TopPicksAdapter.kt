/*
 * Shows a list of top-pick programmes as RecyclerView rows, each with a category, start date,
 * title, location, first image and favourite toggle. onCreateViewHolder attaches a debounced row
 * tap that opens the shared ProgrammeDetailFragment through fragmentNavigation, and
 * onBindViewHolder fills the row and wires its favourite and directions controls. Favourite
 * changes go to the presenter with the programme id, the button and the position. The directions
 * control measures the distance from the GPS tracker's position to a fixed point and either opens
 * an external map search or pushes a DirectionsFragment. The topPicks list is read on bind and
 * again on every tap, so it must stay in step with what the RecyclerView shows.
 */
package app.cluster.adapter

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import app.ui.dialog.MapFragment
import app.ui.dialog.ProgrammeFavouritePresenter
import app.directions.DirectionsFragment
import app.directions.ProgrammeDetailFragment
import app.database.UserDatabaseHelper
import app.common.isNetworkConnected
import app.common.areDatesBlank
import app.common.AnalyticsEventsKt.logProgrammeDetailVisited
import ui.callbacks.OnLorlaTraResultListener
import app.core.common.utils.navigation.FragmentNavigation

import com.like.LikeButton
import com.like.OnLikeListener
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class TopPicksAdapter(
    val activity: Activity,
    private val topPicks: ArrayList<ExploreAllItemsResponseDataObject.TopPick>,
    token: String,
    private val recyclerView: RecyclerView,
    private var fragmentNavigation: FragmentNavigation,
    updateProgrammeListingListener: OnLorlaTraResultListener,
    private val dataBaseHelper: UserDatabaseHelper,
    private val programmeDetailFragment: ProgrammeDetailFragment,
    private val presenter: ProgrammeFavouritePresenter,
    private var gpsTracker: MapFragment.GpsTracker

) : RecyclerView.Adapter<TopPicksAdapter.TopPicksViewHolder>(){

    /**
     * Filled from gpsTracker on each directions tap and used only for that distance check; one
     * pair is shared by all rows.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    /**
     * elapsedRealtime of the last accepted row tap, shared by all rows, so a tap on any row within
     * 1000 ms of the last accepted one is ignored.
     */
    private var lastClickTime: Long = 0
    /**
     * Holds the last "lat, lng" string built by a directions tap; it is rebuilt on every tap
     * before use.
     */
    private var coordinates = ""
    /**
     * Reparses a string in one pattern and reprints it in another, both in the default locale;
     * text that does not match inputPattern makes parse throw ParseException, which the catch-all
     * in onBindViewHolder absorbs, skipping the rest of that bind.
     */
    private fun formatDate(sDate: String, inputPattern: String, outputPattern: String): String {
        val inputFormat = SimpleDateFormat(inputPattern)
        val outputFormat = SimpleDateFormat(outputPattern)
        val parsedDate = inputFormat.parse(sDate)
        return outputFormat.format(parsedDate)
    }

    /**
     * Looks up each child view once per inflated row, so binding sets fields directly without
     * repeated findViewById calls.
     */
    inner class TopPicksViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView

        val categoryText: TextView
        val dateText: TextView
        val titleText: TextView
        val locationText: TextView
        val tabView: View
        val favoriteButton: LikeButton
        val directionsText: TextView
        val dateLayout: RelativeLayout
        val favoriteLayout: RelativeLayout

        init {
            imageView = view.findViewById(R.id.top_picks_listing_tab_imageView)
            categoryText = view.findViewById(R.id.top_picks_listing_tab_category_textView)
            dateText = view.findViewById(R.id.top_picks_listing_tab_date_textView)
            titleText = view.findViewById(R.id.top_picks_listing_tab_title_textView)
            locationText = view.findViewById(R.id.top_picks_listing_tab_location_textView)
            tabView = view.findViewById(R.id.top_picks_listing_tab_view)
            favoriteButton = view.findViewById(R.id.top_picks_listing_tab_favorite_button)
            directionsText = view.findViewById(R.id.map_get_directions)
            dateLayout = view.findViewById(R.id.top_picks_listing_tab_date_relativelayout)
            favoriteLayout = view.findViewById(R.id.top_picks_listing_tab_favorite_relativelayout)
        }
    }

    /**
     * Fills the row from topPicks[position]; the listeners set here capture this bind-time
     * position, and any exception thrown while binding is only printed, leaving the row partly
     * filled.
     */
    override fun onBindViewHolder(holder: TopPicksViewHolder, position: Int) {
        try {
            // Only the last row shows tabView; every other row hides it explicitly, so the state
            // is set on each bind either way.
            if (position == topPicks.size - 1) {
                holder.tabView.visibility = View.VISIBLE
            } else {
                holder.tabView.visibility = View.GONE
            }
            val topPicksObject = topPicks[position]
            // An empty category uses INVISIBLE rather than GONE, so the label keeps its space and
            // the row layout does not shift.
            if (topPicksObject.categoryType != "") {
                holder.categoryText.visibility = View.VISIBLE
                holder.categoryText.text = topPicksObject.categoryType
            } else {
                holder.categoryText.visibility = View.INVISIBLE
            }
            val startDate = topPicksObject.startDate
            val endDate = topPicksObject.endDate
            // When areDatesBlank holds, the favourite area is removed together with the date, so
            // such a programme cannot be favourited from this row; otherwise the start date is
            // reprinted as the month on one line and day-year on the next.
            if (areDatesBlank(startDate, endDate)) {
                holder.dateLayout.visibility = View.GONE
                holder.favoriteLayout.visibility = View.GONE
            } else {
                holder.dateText.text = formatDate(startDate, "yyyy-MM-dd HH:mm:ss", "MMM\ndd-yy")
            }

            holder.titleText.text = topPicksObject.title
            holder.locationText.text = topPicksObject.location
            // A null favourite flag disables the button instead of showing either state.
            if (topPicksObject.isFavourite != null) {
                val isFavourite = topPicksObject.isFavourite
                holder.favoriteButton.isLiked = isFavourite
            } else {
                holder.favoriteButton.isEnabled = false
            }

            // Only the first URL is loaded, with a 300 ms cross-fade; an empty list leaves the
            // view with whatever image it already had.
            if (topPicksObject.imageUrl.size != 0) {
                val imageUrl: String = topPicksObject.imageUrl[0]
                Glide.with(activity).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade(300)).into(holder.imageView)
            }
            // Both callbacks look up the id by the bound position and pass the toggle to the
            // presenter; when offline, only a toast is shown and the presenter is not called.
            holder.favoriteButton.setOnLikeListener(object : OnLikeListener {
                override fun unLiked(likeButton: LikeButton) {
                    if (isNetworkConnected(activity)) {
                        likeButton.isLiked = false
                        val programmeId = topPicks[position].id
                        presenter.toggleFavourite(programmeId, likeButton, position)
                    } else {
                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun liked(likeButton: LikeButton) {
                    if (isNetworkConnected(activity)) {
                        likeButton.isLiked = true
                        val programmeId = topPicks[position].id
                        presenter.toggleFavourite(programmeId, likeButton, position)
                    } else {
                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                    }
                }
            })

            // Reads the tracker's position at tap time, not at bind time.
            holder.directionsText.setOnClickListener {
                val meterDistance = FloatArray(2)
                val dzLatitude = 25.188678
                val dzLongitude = 55.297517
                latitude = gpsTracker.getLatitude()
                longitude = gpsTracker.getLongitude()
                // Distance in metres from the current position to the fixed reference point
                Location.distanceBetween(latitude, longitude, dzLatitude, dzLongitude, meterDistance)
                // US symbols give Latin digits and a dot whatever the device's locale, as toFloat
                // needs: it runs on click, outside the try block in onBindViewHolder.
                val df = DecimalFormat("##.##", DecimalFormatSymbols(Locale.US)).format(meterDistance[0])
                // The distance is rounded to at most two decimals, so 1234.567 m formats as
                // "1234.57" (the pattern has no grouping) and parses back to 1234.57.
                val distance = df.toFloat()
                Log.e("distance - ", distance.toString() + "")
                // Beyond 1000 m (for example 1500.0), the programme's coordinates go to an
                // external map search through ACTION_VIEW; at 1000 m or less (for example 800.0),
                // the in-app DirectionsFragment is pushed instead.
                if (distance > 1000) {
                    coordinates = topPicks[position].latitude.toString() + ", " + topPicks[position].longitude.toString()
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/search/?api=1&query=$coordinates"))
                    activity.startActivity(intent)
                }else{
                    coordinates = topPicks[position].latitude.toString() + ", " + topPicks[position].longitude.toString()
                    val fragmentTransactionDirections = (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
                    fragmentTransactionDirections.setCustomAnimations(
                        R.anim.enter,
                        R.anim.exit,
                        R.anim.pop_enter,
                        R.anim.pop_exit)
                    val bundleDirections = Bundle()
                    // The fragment gets the coordinate string under "location" and the area name
                    // under "area_location", with the latitude and longitude keys set to 0.0.
                    val nextfragmentDirections = DirectionsFragment().newInstance()
                    bundleDirections.putString("location", coordinates)
                    bundleDirections.putDouble("latitude", 0.0)
                    bundleDirections.putDouble("longitude", 0.0)
                    bundleDirections.putString("area_location", topPicks[position].location)
                    nextfragmentDirections.arguments = bundleDirections
                    fragmentNavigation.pushFragment(nextfragmentDirections)
                }

            }
        } catch (e: IllegalStateException) {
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
     * Inflates tab_map_listing and attaches the tap handler once per holder; the handler finds its
     * item from the view's adapter position at tap time rather than from a captured index.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopPicksViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tab_map_listing, parent, false)
        view.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // A tap less than 1000 ms after the last accepted one (for example 400 ms later)
                // returns without doing anything; lastClickTime changes only for accepted taps.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return
                } else {
                    lastClickTime = SystemClock.elapsedRealtime()
                    val topPicksObject = topPicks[recyclerView.getChildAdapterPosition(view!!)]
                    val programmeId = topPicksObject.id
                    // The visit is logged with the source label "ProgramsOnMap" before navigating.
                    logProgrammeDetailVisited(activity, programmeId, "ProgramsOnMap")
                    val programmeDetailsBundle = Bundle()
                    programmeDetailsBundle.putString("programme_id", topPicksObject.id)
                    programmeDetailsBundle.putString("selectedDate", "")
                    programmeDetailsBundle.putString("page", "Map")
                    // The same programmeDetailFragment instance is reused for every tap; its
                    // arguments are replaced each time with the tapped id, an empty selectedDate
                    // and page "Map".
                    programmeDetailFragment.arguments = programmeDetailsBundle
                    fragmentNavigation.pushFragment(programmeDetailFragment)
                }
            }
        })
        return TopPicksViewHolder(view)
    }

    override fun getItemCount(): Int {
        return topPicks.size
    }

    /**
     * Each position becomes its own view type, so RecyclerView never reuses a holder from one
     * position at another; onCreateViewHolder ignores viewType and inflates the same layout
     * regardless.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
