package app.country.picker

import com.velroro.dubaidesignweek.R

/**
 * A country the picker offers: ISO code, name, international dial code and flag drawable.
 */
data class Country(val code: String, val name: String, val dialCode: String, val flag: Int) {
    companion object {
        /** The countries listed by CountryPicker; every flag is the plain placeholder image. */
        val ALL = listOf(
                Country("AE", "United Arab Emirates", "+971", R.mipmap.img_placeholder),
                Country("SA", "Saudi Arabia", "+966", R.mipmap.img_placeholder),
                Country("OM", "Oman", "+968", R.mipmap.img_placeholder),
                Country("KW", "Kuwait", "+965", R.mipmap.img_placeholder),
                Country("IN", "India", "+91", R.mipmap.img_placeholder),
                Country("GB", "United Kingdom", "+44", R.mipmap.img_placeholder),
                Country("US", "United States", "+1", R.mipmap.img_placeholder))
    }
}
