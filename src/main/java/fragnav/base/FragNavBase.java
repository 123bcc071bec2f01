package fragnav.base;

public abstract class FragNavBase {

    private FragNavBase() {}

    /**
     * The argument is ignored; every subclass shown here passes null.
     */
    public FragNavBase(g.j.b.b_2 marker) {
        this();
    }
}
