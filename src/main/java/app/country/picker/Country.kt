/*
 * A data class, so two entries are equal when code, name and flag all match. dialCode asks
 * libphonenumber on every read, and a region it does not know gives 0, so "+0".
 */
package app.country.picker

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.velroro.dubaidesignweek.R
import java.util.Locale

/**
 * A country the picker offers: ISO code, English name and flag drawable.
 */
data class Country(val code: String, val name: String, val flag: Int) {
    /** The international dialling code, e.g. "+971" for AE. */
    val dialCode: String
        get() = "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(code)

    /**
     * ALL is built once, when the companion is first used.
     */
    companion object {
        /** Every ISO country, by name; every flag is the plain placeholder image. */
        val ALL: List<Country> = Locale.getISOCountries()
                .map { Country(it, Locale("", it).getDisplayCountry(Locale.ENGLISH), R.mipmap.img_placeholder) }
                .sortedBy { it.name }
    }
}
