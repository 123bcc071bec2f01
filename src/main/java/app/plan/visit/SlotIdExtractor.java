package app.plan.visit;

import com.velroro.dubaidesignweek.pojo.plan_visit.Slot;

import g.j.a.b_2;
import g.j.b.e_2;

/**
 * Maps a slot to its ID when joining planned slots.
 */
final class SlotIdExtractor extends e_2 implements b_2<Slot, CharSequence> {
    /**
     * Holds no state, so one shared instance serves every join.
     */
    public static final SlotIdExtractor INSTANCE = new SlotIdExtractor();

    SlotIdExtractor() {
        super(1);
    }

    @Override
    public final CharSequence c(Slot it) {
        // The ID becomes the text placed in the joined string.
        return it.getId();
    }
}
