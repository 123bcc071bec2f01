/*
 * Map marker data that the clustering library reads through ClusterItem. The position comes from
 * mPosition, the title is name, and no snippet is supplied.
 */
package com.velroro.dubaidesignweek.pojo.map

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/**
 * Data object that represents a programme map marker on the map.
 */
data class ProgrammeMap(
        private val mPosition: LatLng,
        val name: String,
        val profilePhoto: Int,
        val id: Int,
        val isActive: Boolean,
        val location: String,
        val imageUrl: String) : ClusterItem {
    /**
     * Exposes isActive under the explicit getter name getActive.
     */
    fun getActive(): Boolean {
        return isActive
    }

    override fun getPosition(): LatLng {
        return mPosition
    }

    override fun getTitle(): String {
        return name
    }

    override fun getSnippet(): String? {
        return null
    }
}
