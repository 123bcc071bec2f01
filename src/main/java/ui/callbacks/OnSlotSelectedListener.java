package ui.callbacks;

public interface OnSlotSelectedListener {
    void requestStatusBarColor(Integer colorId);
    /**
     * Both colour ids are boxed Integers, so either may arrive null.
     */
    void onRangeSelected(Integer tabBarColorId, Integer statusBarColorId);
}
