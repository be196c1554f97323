/*
 * Result of the crop step, carried as a Parcelable: a result code and message, the photo as both a
 * file path and a Uri, the user's size and the crop box values. writeToParcel and the private
 * Parcel constructor handle the same fields in the same order: one int, two strings, the Uri, then
 * seven strings. Size and crop values are kept as text with defaults such as "10" and "0", so code
 * that reads them has to parse them into numbers itself.
 */
package com.prironix.mfun.a_lib;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

//=============================================================================
public class TItemImageCropRes implements Parcelable {
	//[*] -------------------------------------------------------------
	public int RC = 0;
	public String RM = "";
	public String PHOTO_FILE = "";
	public Uri PHOTO_URI = null;
	
	/**
	 * Stored as strings, not numbers; callers must parse them before doing any arithmetic.
	 */
	public String USER_W = "10";
	public String USER_H = "10";	
	public String CT_X = "0";
	public String CT_Y = "0";
	public String CT_W = "0";
	public String CT_H = "0";
	public String CT_AG = "0";
	
	//[*] -------------------------------------------------------------
	public TItemImageCropRes() {
	}
	
	//---------------------------------------------------------------------
	private TItemImageCropRes(Parcel in) {
		RC                		= in.readInt();
		RM                		= in.readString();
		PHOTO_FILE        		= in.readString();
		// Uri's class loader is passed so the stored Uri can be rebuilt when the Parcel is read; a
		// null Uri written by writeParcelable reads back as null.
		PHOTO_URI         		= in.readParcelable(Uri.class.getClassLoader());
		
		USER_W            	= in.readString();
		USER_H            	= in.readString();
		CT_X              	= in.readString();
		CT_Y              	= in.readString();
		CT_W              	= in.readString();
		CT_H              	= in.readString();
		CT_AG             	= in.readString();
	}
	
	//---------------------------------------------------------------------
	@Override	public int describeContents() { return 0; }
	@Override	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(RC);
		dest.writeString(RM);
		dest.writeString(PHOTO_FILE);
		// The incoming flags are passed on to the nested Uri.
		dest.writeParcelable(PHOTO_URI, flags);
		
		dest.writeString(USER_W);
		dest.writeString(USER_H);
		dest.writeString(CT_X);
		dest.writeString(CT_Y);
		dest.writeString(CT_W);
		dest.writeString(CT_H);
		dest.writeString(CT_AG);
	}
	
	//---------------------------------------------------------------------
	public static final Parcelable.Creator<TItemImageCropRes> CREATOR 
	= new Parcelable.Creator<TItemImageCropRes>() {
		// Fields are read back in the order writeToParcel wrote them.
		public TItemImageCropRes createFromParcel(Parcel in) {
			return new TItemImageCropRes(in);
		}
		
		public TItemImageCropRes[] newArray(int size) {
			return new TItemImageCropRes[size];
		}
	};
}
