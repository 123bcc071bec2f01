/*
 * Navigation callbacks: save and restore state in a Bundle, switch tabs by index, and run tab
 * transactions.
 */
package fragnav.base;

import android.os.Bundle;

import app.core.common.utils.navigation.TransactionOptions;

public interface FragNavListener {

    void onSaveInstanceState(Bundle outState);

    void restoreState(Bundle savedInstanceState);

    void switchTab(int index);

    boolean onTabTransaction(int index, TransactionOptions transactionOptions);
}
