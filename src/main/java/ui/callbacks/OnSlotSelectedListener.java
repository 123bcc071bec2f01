package ui.callbacks;

public interface OnSlotSelectedListener {
    void onSlotPicked(Integer slotId);
    /**
     * Start and end are boxed Integers, so either may arrive null.
     */
    void onRangeSelected(Integer start, Integer end);
}
