package ui.callbacks;

public interface OnLorlaTraResultListener {
    public void onSubmit(String listName, String id, Boolean isFavorite, String date);
    /**
     * The argument order differs from onSubmit: the page the change came from comes before the id.
     */
    public void onSubmitWithNote(String layoutName, String previousPage, String id, Boolean isFavorite, String date);
    public void onToggle(Boolean scheduleLoaded);
    public void onScheduleChanged(String screen);
}
