/*
 * Combines a downloaded content image with a photo of the user's own and returns the result to the
 * caller. After a one-second delay a background task downloads the image at CT_URL.
 * downloadImage02 then scales it to the layout, wraps it in a MoveObject added to the layout,
 * enables the buttons and opens AImageCrop. The cropped photo comes back through onActivityResult
 * and becomes the layout's background, which the flip button can mirror. OK runs TUploadImage01,
 * which saves and uploads that background and returns the result code, the layout size and the
 * MoveObject's MU values in the "res" extra.
 */
package com.prironix.mfun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prironix.lib.TProgress;
import com.prironix.lib.TUtil;
import com.prironix.lib.image.MoveObject;
import com.prironix.mfun.a_lib.AImageCrop;
import com.prironix.mfun.a_lib.TItemImageCropReq;
import com.prironix.mfun.a_lib.TItemImageCropRes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

public class AGetImgMask extends Activity {

	/**
	 * Application context, used for Toasts and for the Intent to the crop screen; the progress
	 * dialogs get the activity itself.
	 */
	public Context 		m_Context 		= null;
	
	/**
	 * Canvas of the screen: the user's photo is its background and the content image is added as
	 * its child. Its size sets the scaling, the blank fallback and USER_W/USER_H.
	 */
	public RelativeLayout 	m_rl 			= null;
	public ImageButton 	m_btnGetPhoto 	= null;
	public ImageButton 	m_btnFlipH = null;
	public ImageView       m_imgUser = null;
	/**
	 * Created in downloadImage02; its MU fields X, Y, Width, Height and m_fRot are copied into the
	 * result when uploading.
	 */
	public MoveObject		m_imgBrain		= null;
	public Button			m_btnOk			= null;
	public Button			m_btnCancel		= null;
	
	/**
	 * Request read from the "req" extra; it supplies CT_URL, UPLOAD_URL, PARAM_NAME and CID, and
	 * is passed on unchanged to AImageCrop.
	 */
	public TItemImageCropReq 	m_tItemImageCropReq = null;
	/**
	 * Starts as an empty instance so the upload can fill it even when no crop result arrived;
	 * onActivityResult replaces it with the crop screen's "res".
	 */
	public TItemImageCropRes	m_tItemImageCropRes = new TItemImageCropRes();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_get_img_mask);
		
		m_Context = getApplicationContext();
		
		m_tItemImageCropReq = getIntent().getParcelableExtra("req");
		
		// help
		TextView txtHelp = findViewById(R.id.txtHelp);
		txtHelp.setText(getString(R.string.ct_get_img_mask_help));

		// etx image
		m_rl = findViewById(R.id.rlImage);
		// A plain colour background is not a BitmapDrawable, so until a photo is picked the flip
		// does nothing and the upload sends a white image.
		m_rl.setBackgroundColor(Color.BLACK);
		
		// btn get photo
		m_btnGetPhoto = findViewById(R.id.btnGetPhoto);
		// These buttons stay disabled until downloadImage02 has placed the content image.
		m_btnGetPhoto.setEnabled(false);
		m_btnGetPhoto.setOnClickListener(clickBtnGetPhoto);
		// btn flip
		m_btnFlipH = findViewById(R.id.btnFlipH);
		m_btnFlipH.setEnabled(false);
		m_btnFlipH.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setFlipH(m_rl);
			}
		});
		
		// btn ok
		m_btnOk = findViewById(R.id.btnOk);
		m_btnOk.setText(getString(R.string.btn_ok));
		m_btnOk.setEnabled(false);
		m_btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uploadImage01();
			}
		});
		// btn cancel
		m_btnCancel = findViewById(R.id.btnCancle);
		m_btnCancel.setText(getString(R.string.btn_cancel));
		m_btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// image initialize
		final Handler handler = new Handler();
		// downloadImage02 scales to m_rl's width and height, which are 0 before layout. The
		// one-second delay lets layout run first.
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	downloadImage01();
		    }
		}, 1000); // Do in 1 Seconds

    }
	
	/**
	 * float 값 만큼 픽셀을 반환.
	 */
	public float dipToPixels(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Multiplies dp by the display density; for example, 10 dp at 480 dpi (density 3) gives 30
        // px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;
    }
	/**
	 * float 값 만큼 dip를 반환. (역순, 픽셀 값을 dip로 반환)
	 */
	public float pixelsToDip(Context context, float pixels) {
		 Resources resources = context.getResources();
		 DisplayMetrics dm = resources.getDisplayMetrics();
		 // densityDpi / 160 is the scale factor, so 300 px at 480 dpi gives 300 / 3 = 100 dp.
		 float dp = pixels / (dm.densityDpi / 160f);
	     return dp;
	}
	
	View.OnClickListener clickBtnGetPhoto  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent in = new Intent(m_Context, AImageCrop.class); 
			in.putExtra("req", m_tItemImageCropReq);
			
			// The result comes back to onActivityResult under the same request code.
			startActivityForResult(in, AGetImg.PICK_USER_IMAGE);	// 자체 엔진 사용
		}
		
	};
	
	public void downloadImage02(Bitmap bmpNew)
	{
		if(bmpNew != null) {
        	int width =m_rl.getWidth();
        	int height=m_rl.getHeight();
			m_imgBrain = new MoveObject(this);
			Bitmap bmpNew2 = null;
			try {
				// 100%, 100% 주의 요망.. 아니면 배경의 드로어블 사이즈를 줘야 한다는..
				bmpNew2 = Bitmap.createScaledBitmap(bmpNew, width, height, true);
			} catch(Exception ex) {
				// A zero width or height makes scaling throw; bmpNew2 then stays null and is still
				// passed to setSelectedImage.
				Log.d("drag", "Exception:"+ex.toString());
			}

			m_imgBrain.setSelectedImage(bmpNew2, width, height);
			m_rl.addView(m_imgBrain);
			
			m_btnGetPhoto.setEnabled(true);
			m_btnFlipH.setEnabled(true);
			m_btnOk.setEnabled(true);
			// Opens the crop screen right away, as if the user had tapped the photo button.
			m_btnGetPhoto.performClick();
		}
		else {
			// A null bitmap means the download failed; the screen closes without setting a result.
			Toast.makeText(m_Context, getString(R.string.ct_download_fail), Toast.LENGTH_LONG).show();
			finish();	// close activity / Dialog	
		}
	}

	public void setFlipH(RelativeLayout img)
	{
		BitmapDrawable obj = null;
		// A failed cast is caught and treated as no bitmap, so a non-bitmap background is left as
		// is.
		try { obj = (BitmapDrawable)img.getBackground(); } catch(Exception ex) {obj = null;}
		if(obj!=null) {
			Bitmap b = obj.getBitmap();
			Matrix m=new Matrix();
			// Scale (-1, 1) mirrors only along x; createBitmap applies it over the full source, so
			// the size stays the same.
			m.setScale(-1,1);
			Bitmap bmpFlip = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);
			img.setBackgroundDrawable(new BitmapDrawable(bmpFlip));
			// The layout now holds the mirrored copy, so the old pixels are freed.
			b.recycle();
		}
	}
	
	public void setFlipH(ImageView img)
	{
		BitmapDrawable obj = null;
		try { obj = (BitmapDrawable)img.getBackground(); } catch(Exception ex) {obj = null;}
		if(obj!=null) {
			Bitmap b = obj.getBitmap();
			Matrix m=new Matrix();
			m.setScale(-1,1);
			Bitmap bmpFlip = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);
			img.setImageBitmap(bmpFlip);
			b.recycle();
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 to captured_Bitmap.jpg in external storage, then
	 * uploads that file. A failed write is only printed, and the upload is still tried.
	 * TUploadImage01 uses the same path.
	 */
	protected void saveImage(Bitmap bitmapImage)
	{
	    String root = Environment.getExternalStorageDirectory().toString();
	    String filePath = root + "/captured_Bitmap.jpg";
	    
	    File file = new File(filePath);
	    try {
	        file.createNewFile();
	        FileOutputStream oStream;
	        oStream = new FileOutputStream(file);
	        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
	        oStream.flush();
	        oStream.close();
	     } catch (Exception e) {
	        e.printStackTrace();
	     }
	    
        String httpUrl 		= m_tItemImageCropReq.UPLOAD_URL;
		String paramName 	= m_tItemImageCropReq.PARAM_NAME;
		String paramVal 	= m_tItemImageCropReq.CID;
		String fStorage 	= "";
		try {
			fStorage 		= TUtil.readFile(filePath);
			TUtil.doHttpUpload(httpUrl, paramName, paramVal, fStorage);
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed crop leaves the screen as it was, with the content image still
		// placed.
		if (resultCode != RESULT_OK) {
			return;
		}

        switch(requestCode)
        {
     	// 자체 사진 크롭 엔진 전용.
     	case AGetImg.PICK_USER_IMAGE:
     	{
			// The returned RC decides the outcome; a missing photo file forces it to -1 so the
			// branch below closes the screen.
			m_tItemImageCropRes = data.getExtras().getParcelable("res");
			File imgFile = new File(m_tItemImageCropRes.PHOTO_FILE);
			if(imgFile.exists()){
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				m_rl.setBackgroundDrawable(new BitmapDrawable(myBitmap));
			}else{
				m_tItemImageCropRes.RC = -1;
				m_tItemImageCropRes.RM = "";
			}
			// Any non-zero code closes the screen with no result set.
			if(m_tItemImageCropRes.RC != 0) {
				Toast.makeText(m_Context, getString(R.string.crop_upload_photo_fail)+ " " + getString(R.string.ct_download_fail), Toast.LENGTH_LONG).show();
				finish();	// close activity / Dialog
			}
     	}
     	break;
        }
	}

	/**
	 * Downloads CT_URL off the UI thread while a progress dialog is shown. The result, null on
	 * failure, goes to downloadImage02.
	 */
	public class TDownloadImage01 extends AsyncTask<Void, Integer, Bitmap> {
		TProgress m_loadingBar = null;	
		
		TDownloadImage01(Context context) {
			m_loadingBar = new TProgress(context);
		}
		@Override
		protected void onPreExecute() {
			m_loadingBar.showProgress();		// Dialog!
		}
		@Override
		protected Bitmap doInBackground(Void... voids) {
	        return TUtil.doHttpDownload(m_tItemImageCropReq.CT_URL);
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			m_loadingBar.hideProgress();
			m_loadingBar.free();
			// Runs on the UI thread, so downloadImage02 may add views and enable buttons.
			downloadImage02(result);
		}
	}
	public void downloadImage01() { new TDownloadImage01(this).execute(); }

	/**
	 * Service of Image Upload
	 *   - Uploads the background image, or a blank white one when none is set.
	 */
	public class TUploadImage01 extends AsyncTask<Void, Integer, Void> {
		TProgress m_loadingBar = null;	

		TUploadImage01(Context context) {
			m_loadingBar = new TProgress(context);
		}
		@Override
		protected void onPreExecute() {
			m_loadingBar.showProgress();		// Dialog!
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			BitmapDrawable bmp_tmp;
	        Bitmap myBitmap=null;
			try {
				// A colour background fails the cast and a null one fails on getBitmap; both land
				// in the catch and select the white fallback.
				bmp_tmp = (BitmapDrawable) m_rl.getBackground();
				myBitmap = bmp_tmp.getBitmap();
			} catch(Exception ex) { bmp_tmp = null; }

			if(bmp_tmp==null) {
				// Same size as the layout in ARGB_8888, at 4 bytes per pixel, so a 1080 x 1440
				// layout needs 6,220,800 bytes.
				myBitmap = Bitmap.createBitmap(m_rl.getWidth(),m_rl.getHeight(),Bitmap.Config.ARGB_8888);
		        myBitmap.eraseColor(Color.WHITE);
			}
	        
	        String fFile = Environment.getExternalStorageDirectory() + "/" + "captured_Bitmap.jpg";
	        File file = new File(fFile);
	        
	        //	저장
	        try {
	        	// Overwrites any earlier capture at the same path; quality 100 is the highest JPEG
	        	// setting.
	        	file.createNewFile();
	        	FileOutputStream fos = new FileOutputStream(file);
	        	myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		        fos.flush();
		        fos.close();
		        // only the white fallback: the picked photo stays the layout's background until finish
		        if(bmp_tmp==null) { myBitmap.recycle(); }
	        } catch (Exception ex) { ex.printStackTrace(); file.delete(); }
	        
	        // The result code is 0 on success, -2 on a connection error and -3 when the saved file is
	        // missing (a failed write deletes it). A non-OK HTTP status is kept as returned. -1
	        // appears only inside the message text.
	        final int RC_SUCC = 0;
	        final int RC_FAIL = -1;
	        final int RC_CONN = -2;
	        final int RC_FILE = -3;
	        int nRC = RC_SUCC;
	        String errMsg = getString(R.string.crop_upload_photo_success);
	        try {
				if(file.exists()) { 
			        String httpUrl 		= m_tItemImageCropReq.UPLOAD_URL;
					String paramName 	= m_tItemImageCropReq.PARAM_NAME;
					String paramVal 	= m_tItemImageCropReq.CID;
					String fStorage 	= TUtil.readFile(fFile);
					// doHttpUpload's return value is compared with HTTP_OK, and an IOException
					// from it or from readFile maps to RC_CONN.
					nRC = TUtil.doHttpUpload(httpUrl, paramName, paramVal, fStorage);
			        // on a non-OK status the HTTP code itself is kept as the result code
			        if(nRC != HttpURLConnection.HTTP_OK) { errMsg = getString(R.string.crop_upload_photo_fail) + "[" + RC_FAIL + "]"; }
			        else { nRC = RC_SUCC; }
				} else { nRC = RC_FILE; errMsg = getString(R.string.crop_upload_photo_fail) + "[" + RC_FILE + "]"; }
	        } catch (IOException e) {nRC = RC_CONN; errMsg = getString(R.string.crop_upload_photo_fail) + "[" + RC_CONN + "]";}
	        
	        // Example: status 200 ends as RC 0 with the success text, while status 500 is stored
	        // as 500 with failure text ending in [-1].
	        m_tItemImageCropRes.RC = nRC;
	        m_tItemImageCropRes.RM = errMsg;
	        // Width and height in pixels are stored as strings, e.g. "1080".
	        m_tItemImageCropRes.USER_W = String.valueOf(Math.round(m_rl.getWidth()));
	        m_tItemImageCropRes.USER_H = String.valueOf(Math.round(m_rl.getHeight()));
	        // Copied from m_imgBrain's MU fields as they stand when OK is pressed; all are rounded
	        // to whole numbers except m_fRot.
	        m_tItemImageCropRes.CT_X = String.valueOf(Math.round(m_imgBrain.MU.X));
	        m_tItemImageCropRes.CT_Y = String.valueOf(Math.round(m_imgBrain.MU.Y));
	        m_tItemImageCropRes.CT_W = String.valueOf(Math.round(m_imgBrain.MU.Width));
	        m_tItemImageCropRes.CT_H = String.valueOf(Math.round(m_imgBrain.MU.Height));
	        // Locale.US keeps a dot as the decimal separator on every device, so a value of 1.5
	        // becomes "1.50".
	        m_tItemImageCropRes.CT_AG = String.format(Locale.US, "%.2f",m_imgBrain.MU.m_fRot); 
	        
			Intent returnIntent = new Intent();
			returnIntent.putExtra("res",m_tItemImageCropRes);
			// RESULT_OK is set whatever nRC is, so the caller must check RC; setting it here,
			// before finish, is what delivers the "res" extra.
			setResult(RESULT_OK,returnIntent); 
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			m_loadingBar.hideProgress();
			m_loadingBar.free();
            // Closes only after the dialog is dismissed and freed, returning the result set in
            // doInBackground.
            finish();
		}
	}
	public void uploadImage01() { new TUploadImage01(this).execute(); }
}
