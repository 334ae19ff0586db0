/*
 * Carries one ad's seven string fields between components as a Parcelable; AdRepository builds it
 * from the stored JSON. writeToParcel and the private Parcel constructor must use the same field
 * order, because strings are read back from the parcel by position.
 */
package objects;

import android.os.Parcel;
import android.os.Parcelable;

public class AdObject implements Parcelable {

    private String userId;
    private String packageName;
    private String name;
    private String description;
    private String icon;
    private String country;
    private String type;

    public AdObject(String userId, String packageName, String name, String description, String icon, String country, String type) {
        this.userId = userId;
        this.packageName = packageName;
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.country = country;
        this.type = type;
    }

    private AdObject(Parcel in) {
        // Java evaluates arguments left to right, so the seven reads follow the order in which
        // writeToParcel writes. Adding a field means changing both methods together.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(packageName);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeString(country);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * The creator the platform uses to rebuild an AdObject from a parcel and to make typed arrays.
     */
    public static final Creator<AdObject> CREATOR = new Creator<AdObject>() {
        @Override
        public AdObject createFromParcel(Parcel in) {
            return new AdObject(in);
        }

        @Override
        public AdObject[] newArray(int size) {
            return new AdObject[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getCountry() {
        return country;
    }

    public String getType() {
        return type;
    }
}
