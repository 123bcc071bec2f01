/*
 * Callback interface with one no-argument method, onFinished, that returns nothing.
 */
package ui.callbacks;

public interface OnCompleteListener {
    void onFinished();
}
