/*
 * Holds one category's numeric id and display name, neither of which can change, and can be
 * carried in a Bundle or Intent as a Parcelable. toString returns the name, so an ArrayAdapter
 * shows it directly.
 */
package net.evberen.app.reggiotv.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A filter entry of the spinner, which shows it through toString.
 */
public class Category implements Parcelable {

    private final int id;
    private final String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR reads the id and then the name, so this write order must stay the same as that
        // read order.
        dest.writeInt(id);
        dest.writeString(name);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source.readInt(), source.readString());
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
