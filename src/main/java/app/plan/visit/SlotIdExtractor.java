package app.plan.visit;

import com.velroro.dubaidesignweek.pojo.plan_visit.Slot;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Maps a slot to its ID when joining planned slots.
 */
final class SlotIdExtractor extends Lambda<CharSequence> implements Function1<Slot, CharSequence> {
    /**
     * Holds no state, so one shared instance serves every join.
     */
    public static final SlotIdExtractor INSTANCE = new SlotIdExtractor();

    SlotIdExtractor() {
        super(1);
    }

    @Override
    public final CharSequence invoke(Slot it) {
        // The ID becomes the text placed in the joined string.
        return it.getId();
    }
}
