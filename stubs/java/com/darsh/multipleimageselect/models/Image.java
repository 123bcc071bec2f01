// Stand-in for MultipleImageSelect (com.darsh.multipleimageselect), which is not served here: one
// picked image (media id, display name, file path), parcelable so the picker can return a list.
package com.darsh.multipleimageselect.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike the library's Image, it has no isSelected flag, and its constructor takes none.
 */
public class Image implements Parcelable {
    public final long id;
    public final String name;
    public final String path;

    public Image(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source.readLong(), source.readString(), source.readString());
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
