/*
 * Gives Google Maps an info window made only of the current-location marker image. A single
 * ImageView is built once in the constructor and returned for every marker. That view replaces the
 * whole default window.
 */
package com.velroro.dubaidesignweek.utils.extras;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.velroro.dubaidesignweek.R;

public class LocationMarkerAdapter implements GoogleMap.InfoWindowAdapter {


    ImageView imageView;

    public LocationMarkerAdapter(Context context){

        imageView=new ImageView(context);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setBackground(ContextCompat.getDrawable(context,
                (R.mipmap.your_location_marker)));

    }
    @Override
    public View getInfoWindow(Marker marker) {
        // Every marker shares this one view, so a change made to it would show on all of them.
        return imageView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
