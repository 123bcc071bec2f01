/*
 * Immutable value holding a supporter's name, image resource id and page URL. Equality, hashing
 * and the text form are all defined over those three fields, so equal entries always hash alike.
 */
package app.common;

import java.util.Objects;

public final class Supporter {
    private final String name;
    private final int imageRes;
    private final String url;

    public Supporter(String name, int imageRes, String url) {
        this.name = name;
        this.imageRes = imageRes;
        this.url = url;
    }

    public final int getImageRes() {
        return this.imageRes;
    }

    public final String getName() {
        return this.name;
    }

    public final String getUrl() {
        return this.url;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference is equal at once. Otherwise the object must be a Supporter and all
        // three fields must match, with name and url compared null-safely through Objects.equals.
        if (this != obj) {
            if (obj instanceof Supporter) {
                Supporter supporter = (Supporter) obj;
                if (Objects.equals(this.name, supporter.name)) {
                    if (this.imageRes == supporter.imageRes) {
                        if (Objects.equals(this.url, supporter.url)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String name = this.name;
        int urlHash = 0;
        // The hash is (nameHash * 31 + imageRes) * 31 + urlHash, where a null field counts as 0.
        // For example, a null name, imageRes 2 and a null url give (0 * 31 + 2) * 31 + 0 = 62.
        int hashCode = (((name != null ? name.hashCode() : 0) * 31) + this.imageRes) * 31;
        String url = this.url;
        if (url != null) {
            urlHash = url.hashCode();
        }
        return hashCode + urlHash;
    }

    @Override
    public String toString() {
        return "Supporter(name=" + this.name + ", image=" + this.imageRes + ", url=" + this.url + ")";
    }
}
