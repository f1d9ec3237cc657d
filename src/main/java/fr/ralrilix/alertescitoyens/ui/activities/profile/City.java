/*
 * Carries a chosen city's id, name and coordinates between screens as a Parcelable. writeToParcel
 * and CREATOR must handle the four fields in the same order, two strings then two doubles, or a
 * received City gets its values swapped.
 */
package fr.ralrilix.alertescitoyens.ui.activities.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The chosen city, handed between screens as the "city" extra.
 */
public class City implements Parcelable {
	private String id;
	private String name;
	private double latitude;
	private double longitude;

	public City(String id, String name, double latitude, double longitude) {
		this.id = id;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		@Override
		public City createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these reads follow the write order: id,
			// name, latitude, longitude.
			return new City(in.readString(), in.readString(), in.readDouble(), in.readDouble());
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
