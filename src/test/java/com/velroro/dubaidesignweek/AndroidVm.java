/*
 * A JUnit run listener that does nothing per test; constructing it renames the running VM through
 * a system property.
 */
package com.velroro.dubaidesignweek;

import org.junit.runner.notification.RunListener;

/**
 * Registered with surefire before any test runs: names the VM as a device's, so that Retrofit
 * delivers its callbacks on the main looper as it does on a phone.
 */
public class AndroidVm extends RunListener {
    public AndroidVm() {
        System.setProperty("java.vm.name", "Dalvik");
    }
}
