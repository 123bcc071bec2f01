/*
 * Builds its page view in code rather than from a layout: a black ViewPager whose adapter gets the
 * image urls, opened at the given page.
 */
package app.directions

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject.ProductGallery
import programme.detail.listing.ProductImagePagerAdapter

/**
 * Full-screen gallery: swipes through the "images" argument (a list of ProductGallery), opening on
 * the one at "position". Back closes it.
 */
class FullscreenGalleryDialog : DialogFragment() {

    companion object {
        /**
         * Returns a dialog with no arguments; "images" must be added before it is shown.
         */
        @JvmStatic
        fun newInstance(): FullscreenGalleryDialog {
            return FullscreenGalleryDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A no-title, full-screen black theme, so the pager fills the screen.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws when no arguments were set, and a missing "images" fails the
        // cast.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val images = requireArguments().getSerializable("images") as ArrayList<ProductGallery>
        val viewPager = ViewPager(inflater.context)
        viewPager.setBackgroundColor(Color.BLACK)
        // Glide loads each page's image; an empty url shows the placeholder.
        viewPager.adapter = ProductImagePagerAdapter(inflater.context, ArrayList(images.map { it.url ?: "" }), this)
        // A missing "position" reads as 0, and ViewPager clamps an out-of-range one to the first
        // or last page.
        viewPager.currentItem = requireArguments().getInt("position")
        return viewPager
    }
}
