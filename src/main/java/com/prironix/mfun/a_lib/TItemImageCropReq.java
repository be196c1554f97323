/*
 * Request settings passed between screens as a Parcelable: what to do after cropping, a temp
 * folder, an upload URL and form field name, and target crop sizes in dp and px. writeToParcel
 * writes the fields in a fixed order and the private Parcel constructor reads them back in that
 * same order: one int, five strings, then four ints. A field added to one side has to be added at
 * the same position on the other, or every later field is read as the wrong value. CREATOR is what
 * the Android runtime uses to rebuild the object, for example from an Intent extra.
 */
package com.prironix.mfun.a_lib;

import android.os.Parcel;
import android.os.Parcelable;

//=============================================================================
public class TItemImageCropReq implements Parcelable {
	//[*] -------------------------------------------------------------
	static public final int TYPE_UPLOAD = 0;
	/**
	 * The allowed values for CROP_AFTER_TYPE.
	 */
	static public final int TYPE_GET_FILE = 1;
	
	//[*] -------------------------------------------------------------
	public int CROP_AFTER_TYPE = TYPE_UPLOAD;
	public String TEMP_PATH = "";//저장할 임시 폴더 위치
	public String UPLOAD_URL = "";//실제 파일을 업로드할 URL
	public String PARAM_NAME = "";//ex) "file1" 
	
	public String CID = "";
	public String CT_URL = "";
	
	/**
	 * The defaults 240x320 dp and 300x400 px both keep a 3:4 width-to-height ratio.
	 */
	public int DP_W = 240;
	public int DP_H = 320;
	public int PX_W = 300;
	public int PX_H = 400;
		
	//[*] -------------------------------------------------------------
	public TItemImageCropReq() {		
	}
	
	//---------------------------------------------------------------------
	private TItemImageCropReq(Parcel in) {
		// This order must match writeToParcel exactly.
		CROP_AFTER_TYPE	= in.readInt();
		TEMP_PATH		= in.readString();
    	UPLOAD_URL		= in.readString();
        PARAM_NAME		= in.readString();
        
        CID				= in.readString();
        CT_URL			= in.readString();
        
    	DP_W 			= in.readInt();
    	DP_H 			= in.readInt();
    	PX_W 			= in.readInt();
    	PX_H			= in.readInt();
	}
	
	//---------------------------------------------------------------------
	@Override	public int describeContents() { return 0; }
	/**
	 * Any reordering here must also be made in the Parcel constructor.
	 */
	@Override	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(CROP_AFTER_TYPE);
		dest.writeString(TEMP_PATH);
		dest.writeString(UPLOAD_URL);
		dest.writeString(PARAM_NAME);
		
		dest.writeString(CID);
		dest.writeString(CT_URL);
		
		dest.writeInt(DP_W);
		dest.writeInt(DP_H);
		dest.writeInt(PX_W);
		dest.writeInt(PX_H);
	}
	
	//---------------------------------------------------------------------
	public static final Parcelable.Creator<TItemImageCropReq> CREATOR 
	= new Parcelable.Creator<TItemImageCropReq>() {
		// Rebuilds the request through the private constructor, which reads the fields back in
		// write order.
		public TItemImageCropReq createFromParcel(Parcel in) {
			return new TItemImageCropReq(in);
		}
		
		public TItemImageCropReq[] newArray(int size) {
			return new TItemImageCropReq[size];
		}
	};
}
