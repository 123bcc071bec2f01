/*
 * Shows one row per VisitDay, with a month and day label above a flowing set of tappable slot
 * chips. onBindViewHolder rebuilds the chips on each bind and gives each chip a SlotClickListener.
 * The listener toggles the chip's selected state, writes it into the Slot's planned flag and
 * reports the slot through onSlotSelected. The adapter never changes the items list, so the Slot
 * objects carry the selection between binds.
 */
package app.plan.visit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.formatMonthDay
import app.remoteconfig.RemoteConfigManager
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.plan_visit.Slot
import org.apmem.tools.layouts.FlowLayout

class LorlaTraAdapter(
    private val items: List<VisitDay>,
    private val onSlotSelected: ((slot: Slot) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class VisitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val visitDay = items[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.monthDayTv).text = formatMonthDay(visitDay.date)
        val flowLayout = view.findViewById<FlowLayout>(R.id.slotFlowLayout)
        // a recycled holder still carries the slots of the day it showed before
        flowLayout.removeAllViews()
        visitDay.slots.forEach { slot ->
            val textView = LayoutInflater.from(holder.itemView.context)
                .inflate(R.layout.item_plan_slot, null) as TextView
            textView.text = slot.title
            textView.isSelected = slot.planned
            textView.setOnClickListener(SlotClickListener(textView, slot, flowLayout, this, visitDay, holder))
            // Slots whose id is in the remote config hidden list are disabled and made INVISIBLE
            // rather than GONE, so they still hold their place in the flow.
            val isVisible = !RemoteConfigManager.Companion.getInstance().planYourVisitHiddenSlotIds.contains(slot.id)
            textView.isEnabled = isVisible
            textView.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
            flowLayout.addView(textView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_plan_visit, parent, false)
        return VisitViewHolder(view)
    }

    internal class SlotClickListener(
        private val textView: TextView,
        private val slot: Slot,
        private val flowLayout: FlowLayout,
        private val adapter: LorlaTraAdapter,
        private val visitDay: VisitDay,
        private val holder: RecyclerView.ViewHolder
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The view's selected state is flipped first and then copied into slot.planned, so the
            // chip and the slot always agree after a tap.
            textView.isSelected = !textView.isSelected
            slot.planned = textView.isSelected
            adapter.onSlotSelected?.invoke(slot)
        }
    }
}
