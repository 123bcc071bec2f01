/*
 * Callback interface with a boxed Boolean email query and a tab-display request.
 */
package ui.callbacks;

public interface OnSlotsLoadedListener {
    public Boolean hasUserEmail();
    public void showTab(Integer tabIndex, Integer colorId);
}
