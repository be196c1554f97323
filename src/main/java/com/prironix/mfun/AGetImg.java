package com.prironix.mfun;

/**
 * Request codes for startActivityForResult. Each value must be distinct so onActivityResult can
 * tell the results apart.
 */
public class AGetImg {

	public static final int PICK_USER_IMAGE = 0; 		// 사진 찾기
	public static final int PICK_USER_IMAGE_EDIT = 1; 	// 사진 편집
	public static final int PICK_USER_IMAGE_MASK = 2; 	// 사진 편집 (마스크)

}
