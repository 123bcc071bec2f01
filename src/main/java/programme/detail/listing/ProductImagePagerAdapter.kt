/*
 * Supplies a ViewPager with one page per image string. Each page inflates an image layout and
 * loads its image with Glide. Pages are built on demand in instantiateItem and removed in
 * destroyItem. The inflated view itself is the page key.
 */
package programme.detail.listing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.velroro.dubaidesignweek.R

class ProductImagePagerAdapter(private var context: Context, private var images: ArrayList<String>, fragment: Fragment) : PagerAdapter() {

    override fun getCount(): Int {
        return images.size
    }

    /**
     * instantiateItem returns the page view as its key, so identity against that view is enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView = inflater.inflate(R.layout.tab_programme_detail_viewpager, container, false)
        val imageView: ImageView = itemView.findViewById(R.id.image_display)
        // An empty string loads the bundled placeholder instead of a remote image.
        val requestBuilder = if (images[position] != "") {
            Glide.with(context)
                    .load(images[position])
        }else{
            Glide.with(context)
                    .load(R.mipmap.img_placeholder)
        }
        // The image cross-fades in over 300 ms when it arrives.
        requestBuilder.transition(DrawableTransitionOptions.withCrossFade(300))
        requestBuilder.into(imageView)
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
