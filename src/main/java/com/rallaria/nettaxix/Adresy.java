/*
 * Holds one trip's pickup and drop-off address fields plus a description and a time stamp, all as
 * strings that start empty rather than null. Instances cross Android component boundaries as
 * Parcelables. writeToParcel emits a marker followed by the eight strings in a fixed order, and
 * the private Parcel constructor reads them back in that same order only when the marker matches.
 * Compare gives field-wise equality and CopyFrom gives field-wise assignment.
 */
package com.rallaria.nettaxix;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Adresy implements Serializable, Parcelable {
	public String pick_city;
	public String pick_address;
	public String pick_address_no;
	public String drop_city;
	public String drop_address;
	public String drop_address_no;
	public String descr;
	public String timeStamp;
	//----------------------------------------
	public Adresy() {
		pick_city="";
		pick_address="";
		pick_address_no="";
		drop_city="";
		drop_address="";
		drop_address_no="";
		descr = "";
		timeStamp="";
	}
	//---------------------------------------- Implement the Parcelable interface
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Adresy> CREATOR = new Parcelable.Creator<Adresy>() 
	{
		public Adresy createFromParcel(Parcel in) 
		{
			return new Adresy(in);
		}

		public Adresy[] newArray(int size)
		{
			return new Adresy[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeInt(1);// format marker, checked when reading
		// The write order here must match the read order in the Parcel constructor exactly;
		// reordering or adding a field on one side only shifts every later string into the wrong
		// field.
		out.writeString(pick_city); 
		out.writeString(pick_address);
		out.writeString(pick_address_no); 
		out.writeString(drop_city); 
		out.writeString(drop_address); 
		out.writeString(drop_address_no); 
		out.writeString(descr); 
		out.writeString(timeStamp); 
	}

	private Adresy(Parcel in) 
	{
		// Runs the default constructor first, so if the marker is not 1 every field stays an empty
		// string instead of null.
		this();
		if (in.readInt() == 1) {
			pick_city =in.readString(); 
			pick_address =in.readString();
			pick_address_no=in.readString();

			drop_city = in.readString(); 
			drop_address = in.readString();
			drop_address_no=in.readString();
			descr = in.readString();
			timeStamp=in.readString();
		}
	}
	//----------------------------------------
	boolean Compare(Adresy rhs) {
		boolean res = true;
		// Only the six address fields are compared, ignoring case; descr and timeStamp never
		// affect the result. A null field in rhs just makes that check false.
		if ( !pick_city.equalsIgnoreCase(rhs.pick_city) )
			res = false;
		if ( !pick_address.equalsIgnoreCase(rhs.pick_address) )
			res = false;
		if ( !pick_address_no.equalsIgnoreCase(rhs.pick_address_no) )
			res = false;

		if ( !drop_city.equalsIgnoreCase(rhs.drop_city) )
			res = false;
		if ( !drop_address.equalsIgnoreCase(rhs.drop_address) )
			res = false;
		if ( !drop_address_no.equalsIgnoreCase(rhs.drop_address_no) )
			res = false;

		return res;
	}
	//----------------------------------------
	void CopyFrom(Adresy rhs) {
		// All eight fields are taken, including descr and timeStamp, which Compare ignores.
		pick_city=rhs.pick_city;
		pick_address=rhs.pick_address;
		pick_address_no=rhs.pick_address_no;
		drop_city=rhs.drop_city;
		drop_address=rhs.drop_address;
		drop_address_no=rhs.drop_address_no;
		descr = rhs.descr;
		timeStamp=rhs.timeStamp;
	}
}
