/*
 * Final subclass of FragNavBase that adds no state or behaviour.
 */
package fragnav.base;

public final class FragNavPopHelper extends FragNavBase {

    public FragNavPopHelper() {
        super(null);
    }
}
