package app.plan.visit;

import com.velroro.dubaidesignweek.pojo.plan_visit.Slot;

import g.f_2;
import g.j.b.d_2;

/**
 * Shared stateless slot handler: taps are accepted and ignored, so one instance serves every
 * adapter.
 */
final class NoOpSlotAction extends g.j.b.e_2 implements g.j.a.b_2<Slot, f_2> {
    public static final NoOpSlotAction INSTANCE = new NoOpSlotAction();

    NoOpSlotAction() {
        super(1);
    }

    @Override
    public Object c(Object obj) {
        onSlotClicked((Slot) obj);
        return f_2.a;
    }

    public final void onSlotClicked(Slot slot) {
        d_2.e(slot, "it");
    }
}
