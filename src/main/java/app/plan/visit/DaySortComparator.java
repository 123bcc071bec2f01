package app.plan.visit;

import java.util.Comparator;

/**
 * Orders {@link VisitDay} items by their date.
 *
 * @param <T> the compared type, cast to VisitDay.
 */
public final class DaySortComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t1) {
        // Both arguments must be VisitDay, or the casts throw ClassCastException.
        return kotlin.comparisons.ComparisonsKt.compareValues(((VisitDay) t).getDate(), ((VisitDay) t1).getDate());
    }
}
