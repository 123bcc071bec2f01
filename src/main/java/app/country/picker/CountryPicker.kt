package app.country.picker

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.velroro.dubaidesignweek.R

/**
 * Dialog listing Country.ALL as "name (dial code)"; a tap reports the country to the listener and
 * closes the dialog.
 */
class CountryPicker : DialogFragment() {
    private var listener: OnCountrySelectedListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val names = Country.ALL.map { it.name + " (" + it.dialCode + ")" }.toTypedArray()
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.country_picker_header)
                .setItems(names) { _, which -> listener?.onSelectCountry(Country.ALL[which]) }
                .create()
    }

    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, "CountryPicker")
    }

    class Builder {
        private var listener: OnCountrySelectedListener? = null

        fun with(context: Context): Builder = this

        fun listener(listener: OnCountrySelectedListener): Builder {
            this.listener = listener
            return this
        }

        fun build(): CountryPicker {
            val picker = CountryPicker()
            picker.listener = listener
            return picker
        }
    }
}
