/*
 * A DialogFragment whose single `shown` list backs the adapter. filter rebuilds that list in
 * place, and the search watcher then calls notifyDataSetChanged, so rows and taps always index the
 * current matches. The listener is set only by Builder.build, which throws when none was given.
 * show adds the dialog under a fixed tag.
 */
package app.country.picker

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.velroro.dubaidesignweek.R

/**
 * Dialog listing Country.ALL (flag and name) under a search field that keeps the countries whose
 * name contains the typed text; a tap reports the country to the listener and closes the dialog.
 */
class CountryPicker : DialogFragment() {
    /**
     * A picker made without the Builder has no listener, and a tap just closes it.
     */
    private var listener: OnCountrySelectedListener? = null
    private val shown = ArrayList<Country>()

    private fun filter(text: String) {
        shown.clear()
        // Matches anywhere in the name, ignoring case and surrounding spaces: "uni" keeps both
        // "United Arab Emirates" and "Tunisia", and empty text keeps every country.
        shown.addAll(Country.ALL.filter { it.name.contains(text.trim(), ignoreCase = true) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.country_picker, container, false)
        // Starts from the full list each time the view is created.
        filter("")
        val list = view.findViewById<ListView>(R.id.country_picker_list)
        list.emptyView = view.findViewById(R.id.country_picker_empty)
        val adapter = object : BaseAdapter() {
            override fun getCount() = shown.size
            override fun getItem(position: Int) = shown[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Recycled rows are reused, and both flag and name are reset so no old values
                // remain.
                val row = convertView ?: inflater.inflate(R.layout.country_picker_row, parent, false)
                row.findViewById<ImageView>(R.id.country_picker_row_flag).setImageResource(shown[position].flag)
                row.findViewById<TextView>(R.id.country_picker_row_name).text = shown[position].name
                return row
            }
        }
        list.adapter = adapter
        // position indexes the filtered list, so the country reported is the one in the tapped
        // row.
        list.setOnItemClickListener { _, _, position, _ ->
            listener?.onSelectCountry(shown[position])
            dismiss()
        }
        view.findViewById<EditText>(R.id.country_picker_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                filter(s.toString())
                adapter.notifyDataSetChanged()
            }
        })
        return view
    }

    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, "CountryPicker")
    }

    class Builder {
        private var context: Context? = null
        private var listener: OnCountrySelectedListener? = null

        fun with(context: Context): Builder {
            this.context = context
            return this
        }

        fun listener(listener: OnCountrySelectedListener): Builder {
            this.listener = listener
            return this
        }

        fun build(): CountryPicker {
            val picker = CountryPicker()
            // context is used only for this message; without with() the exception has no message.
            picker.listener = listener ?: throw IllegalStateException(context?.getString(R.string.error_listener_not_set))
            return picker
        }
    }
}
