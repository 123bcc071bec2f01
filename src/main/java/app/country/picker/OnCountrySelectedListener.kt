/*
 * CountryPicker calls it with the tapped country, then closes itself.
 */
package app.country.picker

interface OnCountrySelectedListener {
    fun onSelectCountry(country: Country)
}
