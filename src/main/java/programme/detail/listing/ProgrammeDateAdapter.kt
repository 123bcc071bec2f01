/*
 * Lists the dates on which a programme runs, one row per date. Each row shows the month, the
 * weekday with the day, and the start-to-end time, and its style depends on whether the date is
 * already scheduled. When the network is up, tapping a row's inner layout shows its progress bar
 * and passes the programme id, date, times, layout, progress bar and position to the presenter's
 * addToSchedule. Dates are expected as yyyy-MM-dd strings and are reformatted on every bind.
 */
package programme.detail.listing

import android.app.Activity
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.isNetworkConnected
import app.database.UserDatabaseHelper
import app.directions.ProgrammeDetailPresenter
import com.like.LikeButton
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject.MultipleDate
import java.text.SimpleDateFormat
import ui.callbacks.OnLorlaTraResultListener

internal class ProgrammeDateAdapter(val activity: Activity, private val dates: ArrayList<MultipleDate>, recyclerView: RecyclerView, token: String,private val programmeId: String,private val dataBaseHelper: UserDatabaseHelper,previousPage: String,updateProgrammeListingListener: OnLorlaTraResultListener,selectedDate: String,favoriteButton: LikeButton, private var presenter: ProgrammeDetailPresenter) : RecyclerView.Adapter<ProgrammeDateAdapter.DateViewHolder>() {

    inner class DateViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val monthTextView: TextView = view.findViewById(R.id.programme_detail_listing_tab_month_textView)
        val dateTextView: TextView = view.findViewById(R.id.programme_detail_listing_tab_date_textView)
        val timeTextView: TextView = view.findViewById(R.id.programme_detail_listing_tab_time_textView)
        val startView: View = view.findViewById(R.id.personal_calendar_tab_start_view)
        val linearLayout: LinearLayout = view.findViewById(R.id.personal_calendar_linearlayout)
        val progressBar: ProgressBar = view.findViewById(R.id.add_to_calendar_progress_bar)

    }
    @Suppress("SpellCheckingInspection")
    private  fun formatDate(dateString: String, inputFormat: String,outputFormat: String) : String {

        // Both formats use the default locale, so month and weekday names follow the device
        // language.
        val original = SimpleDateFormat(inputFormat)
        val formatted = SimpleDateFormat(outputFormat)
        // A string that does not match inputFormat throws ParseException, which the catch in
        // onBindViewHolder absorbs.
        val defaultDate = original.parse(dateString)
        return formatted.format(defaultDate)

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.programme_detail_listing_tab_personal_calendar, parent, false)
        // Makes the whole row clickable with no action; only the inner layout schedules a date.
        view.setOnClickListener (NoOpClickListener);
        return DateViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dates.size
    }

    /**
     * Each position is its own view type, so holders are never shared between positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    override fun onBindViewHolder(holder: DateViewHolder, position: Int) {
        // Any failure, such as an unparsable date, is printed and stops binding this row, so the
        // later steps, including setting the click handler, are skipped.
        try {
            if (position == 0) {
                holder.startView.visibility = View.VISIBLE
            } else {
                holder.startView.visibility = View.GONE
            }
            // A date already in the schedule gets the solid background, and any other date gets
            // the holo background.
            if (dates[position].isScheduled) {
                holder.linearLayout.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.personal_calendar_solid_background))
            } else {
                holder.linearLayout.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.personal_calendar_holo_background))
            }
            holder.monthTextView.text = formatDate(dates[position].date, "yyyy-MM-dd", "MMM")
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            // For a yyyy-MM-dd string whose day 05 falls on a Thursday, weekday is 'Thu' and the
            // date text becomes 'Thu 05'.
            val weekday = DateFormat.format("EEE", sdf.parse(dates[position].date)) as String
            holder.dateTextView.text = weekday + " " + formatDate(dates[position].date, "yyyy-MM-dd", "dd")
            // Times are shown as given, for example '10:00 - 12:00'.
            holder.timeTextView.text = dates[position].start + " - " +dates[position].end

            // The listener captures the bound position, so it schedules the date this holder was
            // bound to.
            holder.linearLayout.setOnClickListener {
                if (isNetworkConnected(activity)) {
                    // The progress bar is shown before the call, and both it and the layout are
                    // passed to the presenter.
                    holder.progressBar.visibility = View.VISIBLE
                    presenter.addToSchedule(programmeId, dates[position].date, dates[position].start, dates[position].end, holder.linearLayout, holder.progressBar, position)
                } else {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                }
            }



        }catch (exception: IllegalStateException){exception.printStackTrace()
        }catch (exception: NullPointerException){exception.printStackTrace()
        }catch (exception: NumberFormatException){exception.printStackTrace()
        }catch (exception: java.lang.Exception){exception.printStackTrace()
        }
    }
}
