/*
 * Abstract base whose public constructor ignores its Kotlin marker argument.
 */
package fragnav.base;

public abstract class FragNavBase {

    private FragNavBase() {}

    public FragNavBase(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }
}
