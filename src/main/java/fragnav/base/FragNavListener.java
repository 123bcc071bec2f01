package fragnav.base;

import android.os.Bundle;

import c.f.a.e.i.FragNavTransaction;

/**
 * Callbacks for saving and restoring state and switching tabs by index.
 */
public interface FragNavListener {

    void onSaveInstanceState(Bundle outState);

    void restoreState(Bundle savedInstanceState);

    void switchTab(int index);

    boolean onTabTransaction(int index, FragNavTransaction ft);
}
