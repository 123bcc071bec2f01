/*
 * Binds product gallery entries to rows that show a title and an image, and opens a full-screen
 * gallery dialog when a row is tapped. The tap handler is attached once for each created row. It
 * passes the whole product list plus the row's adapter position at tap time, so the dialog can
 * start at the tapped product. Binding only fills the visible fields.
 */
package programme.detail.listing

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject.ProductGallery
import app.directions.FullscreenGalleryDialog

class ProductListingAdapter(val activity: Activity, private val products: ArrayList<ProductGallery>, private val recyclerView : RecyclerView) : RecyclerView.Adapter<ProductListingAdapter.ProductViewHolder>() {

    /**
     * Returning the position makes each row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return products.size
    }
    inner class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.product_listing_tab_imageView)
        val textView: TextView = view.findViewById(R.id.product_listing_tab_textView)
        val startView: View = view.findViewById(R.id.product_listing_tab_start_view)
        val endView: View = view.findViewById(R.id.product_listing_tab_end_view)

    }

    @Suppress("NAME_SHADOWING")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tab_prog_detail_product_listing, parent, false)
        view.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("images", products)
            // The index is looked up when the tap happens rather than captured earlier, so it
            // matches the row's adapter position at the moment of the click.
            bundle.putInt("position",recyclerView.getChildAdapterPosition(view))
            // The host activity must be an AppCompatActivity; any other Activity throws
            // ClassCastException here when a row is tapped.
            val fragmentTransaction = (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit)
            // Create and show the dialog.
            val newFragment = FullscreenGalleryDialog.newInstance()
            newFragment.arguments = bundle
            newFragment.show(fragmentTransaction, "slideshow")

        }
        return ProductViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        // Any exception while binding is printed and ignored, and the rest of this row stays
        // unbound.
        try {

            // Only the first row shows the leading spacer view.
            if (position == 0) {
                holder.startView.visibility = View.VISIBLE
            } else {
            holder.startView.visibility = View.GONE
        }

            // Strips every '.jpg' occurrence, so 'chair.jpg' becomes 'chair'.
            holder.textView.text = products[position].title.replace(".jpg", "")
            // An empty url leaves the image view as the layout inflated it.
            if (products[position].url != "") {
                val requestBuilder = Glide
                        .with(activity)
                        .load(products[position].url)
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade(300))
                requestBuilder.into(holder.imageView)

            }
        }catch (exception: IllegalStateException){exception.printStackTrace()
        }catch (exception: NullPointerException){exception.printStackTrace()
        }catch (exception: NumberFormatException){exception.printStackTrace()
        }catch (exception: java.lang.Exception){exception.printStackTrace()
        }

    }
}
