package app.plan.visit;

import com.velroro.dubaidesignweek.pojo.plan_visit.Slot;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Model class used to form a list of days with a list of slots matched with their respective day.
 */
public final class VisitDay {
    private final String date;
    private final List<Slot> slots;

    public VisitDay(String date, List<Slot> slots) {
        this.date = date;
        // Stored as passed, not copied, so later changes to that list show through getSlots.
        this.slots = slots;
    }

    /**
     * Returns the date of this day.
     */
    public final String getDate() {
        return date;
    }

    /**
     * Returns a list of [Slot] added for this day.
     */
    public final List<Slot> getSlots() {
        return slots;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof VisitDay) {
                VisitDay other = (VisitDay) o;
                // Equality uses only date and slots. hashCode uses the same two fields, so keep
                // them in step.
                if (Intrinsics.areEqual(date, other.date) && Intrinsics.areEqual(slots, other.slots)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String date = this.date;
        // A null field contributes 0, so with both fields null the hash is 0.
        int result = (date != null ? date.hashCode() : 0) * 31;
        List<Slot> slots = this.slots;
        return result + (slots != null ? slots.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "VisitDay(date=" + date + ", slots=" + slots + ")";
    }
}
