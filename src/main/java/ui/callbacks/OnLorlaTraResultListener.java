package ui.callbacks;

public interface OnLorlaTraResultListener {
    public void onSubmit(String selectedTime, String note, Boolean slotsEnabled, String selectedDate);
    /**
     * The argument order differs from onSubmit: selectedDate comes before slotsEnabled here.
     */
    public void onSubmitWithNote(String selectedTime, String note, String selectedDate, Boolean slotsEnabled, String selectedDateRaw);
    public void onToggle(Boolean slotsEnabled);
    public void onError(String message);
}
