/*
 * Builds the rows of an animated expandable list: each group header is a string, and each child
 * row shows that header's HTML description plus a link that opens a map search. Group rows read
 * their label from headers by position. Child rows use that same header text as the key into
 * children and read its "description" entry. The map link always searches the single latitude and
 * longitude pair given to the constructor, so every row opens the same place. Both row builders
 * reuse convertView when it is supplied and inflate a new layout otherwise.
 */
package app.brimevio

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.utils.extras.AnimatedExpandableListView

/**
 * The children map is keyed by header text, and each value holds named strings for that group.
 */
class BrimeVioAdapter(
    private val context: Context, private val headers: ArrayList<String>,
    private val children: HashMap<String, HashMap<String, String>?>,
    expListView: AnimatedExpandableListView, private val latitude: String, private val longitude: String
) : AnimatedExpandableListView.ExpandableAdapter() {

    override fun getChild(groupPosition: Int, childPosition: Int): Any {

        // Asking for a child runs the onChildSelected hook as a side effect. The return value is
        // Unit, so callers get no child data back.
        onChildSelected(groupPosition, childPosition)

        return Unit
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildType(groupPosition: Int): Int {
        // Every child reports the same view type, so any recycled child view can be reused for any
        // group.
        return 1
    }

    override fun createChildView(
        groupPosition: Int, childPosition: Int, isLastChild: Boolean
        , convertView: View?, parent: ViewGroup
    ): View {

        val holder: ChildViewHolder

        val view: View

        if (convertView == null) {
            val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.tab_getting_here_parent_child, null)
        } else {
            view = convertView
        }
        // The holder is rebuilt on every bind and never stored on the view, so the findViewById
        // lookups repeat each time.
        holder = ChildViewHolder()

        holder.descriptionView = view.findViewById<View>(R.id.getting_here_child_desc_textView) as TextView
        holder.mapsLinkView = view.findViewById<View>(R.id.getting_here_child_google_maps_textView) as TextView

        // childPosition is not used, so every child in a group shows the same description. The !!
        // throws if the header has no entry or its entry is null.
        holder.descriptionView!!.text = Html.fromHtml(children[headers[groupPosition]]!!["description"]).trim()

        holder.mapsLinkView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With latitude "25.2" and longitude "55.3", the query becomes query=25.2,55.3.
                val mapIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.google.com/maps/search/?api=1&query=$latitude,$longitude")
                )
                context.startActivity(mapIntent)
            }
        })

        return view
    }

    override fun getGroup(groupPosition: Int): Any {

        return headers[groupPosition]
    }

    override fun getGroupCount(): Int {
        return headers.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {

        val holder: GroupViewHolder

        val view: View

        if (convertView == null) {
            val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.tab_getting_here_parent, null)
        } else {
            view = convertView
        }

        holder = GroupViewHolder()


        holder.labelView = view.findViewById<View>(R.id.getting_here_parent_label_textView) as TextView
        holder.arrowView = view.findViewById<View>(R.id.getting_here_parent_imageView) as ImageView

        holder.labelView!!.text = headers[groupPosition]
        // An expanded group shows the left arrow and a collapsed group shows the down arrow.
        holder.arrowView!!.setImageResource(if (isExpanded) R.mipmap.ic_left_arrow_black else R.mipmap.ic_arrow_down_black)

        return view

    }

    override fun hasStableIds(): Boolean {
        // Ids are just positions, so they are not stable across data changes.
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    fun onChildSelected(groupPosition: Int, childPosition: Int) {}

    private class GroupViewHolder {
        var labelView: TextView? = null
        var arrowView: ImageView? = null
    }

    private class ChildViewHolder {
        var descriptionView: TextView? = null
        var mapsLinkView: TextView? = null
    }

}
