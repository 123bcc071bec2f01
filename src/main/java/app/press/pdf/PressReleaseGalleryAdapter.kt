/*
 * Shows gallery images in a list and opens a fullscreen slideshow when one is tapped. Each row's
 * picture is loaded with Glide from its url. A tap asks the RecyclerView for the tapped row's
 * position, then passes the whole list and that position to FullscreenGalleryDialog in a Bundle.
 */
package app.press.pdf

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.directions.FullscreenGalleryDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject

class PressReleaseGalleryAdapter(val activity: Activity, private val images: ArrayList<ProgrammeDetailResponseDataObject.ProductGallery>, private val recyclerView: RecyclerView) : RecyclerView.Adapter<PressReleaseGalleryAdapter.GalleryViewHolder>() {

    /**
     * Returning the position gives every row its own view type, so positions 0 to 9 become types 0
     * to 9, and a holder made for one position is never reused for another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        try {
            if (images[position].url != "") {
                // Glide's request is tied to the activity's lifecycle, and the picture fades in
                // over 300 ms once it arrives.
                Glide.with(activity).load(images[position].url)
                    .transition(DrawableTransitionOptions.withCrossFade(300)).into(holder.imageView)
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.tab_press_release_gallery, parent, false)

        // The listener is set when the holder is created, before any position is bound, so the
        // position is looked up at click time rather than captured here.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val args: Bundle = Bundle()
                args.putSerializable("images", images)
                args.putInt("position", recyclerView.getChildAdapterPosition(v!!))

                // The host activity must be an AppCompatActivity; any other Activity makes the
                // click throw ClassCastException.
                val fragmentTransaction = (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit)
                val slideshowDialogFragment = FullscreenGalleryDialog.newInstance()
                slideshowDialogFragment.arguments = args
                slideshowDialogFragment.show(fragmentTransaction, "slideshow")

            }
        })


        return GalleryViewHolder(view)
    }

    inner class GalleryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val imageView: ImageView = view.findViewById(R.id.press_release_imageview)

        init {
            val tabTextView: TextView = view.findViewById(R.id.press_release_gallery_tab_textView)
        }

    }
}
