/*
 * Slot-click callback handed to the plan-visit list adapter. invoke checks that the slot is not
 * null and returns Unit with no other effect. The single INSTANCE is shared, and arity 1 is passed
 * to Lambda.
 */
package app.plan.visit;

import com.velroro.dubaidesignweek.pojo.plan_visit.Slot;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NoOpSlotAction extends Lambda<Unit> implements Function1<Slot, Unit> {
    public static final NoOpSlotAction INSTANCE = new NoOpSlotAction();

    NoOpSlotAction() {
        super(1);
    }

    @Override
    public Unit invoke(Slot slot) {
        onSlotClicked(slot);
        return Unit.INSTANCE;
    }

    public final void onSlotClicked(Slot slot) {
        Intrinsics.checkParameterIsNotNull(slot, "it");
    }
}
