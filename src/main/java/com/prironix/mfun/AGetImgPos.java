/*
 * Lets the user place a downloaded overlay image over a picked photo, then uploads the photo.
 * onCreate reads the crop request, and a second later TDownloadImage01 fetches the overlay off the
 * UI thread. downloadImage02 scales the overlay to m_rl, adds it in a MoveObject on top of the
 * layout and opens AImageCrop. The cropped photo returned to onActivityResult becomes m_rl's
 * background, which setFlipH can mirror. On OK, TUploadImage01 writes that background as a JPEG,
 * uploads it and returns a TItemImageCropRes with the outcome code, the layout size and the
 * overlay's placement before finishing.
 */
package com.prironix.mfun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.View.OnClickListener;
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

public class AGetImgPos extends Activity
{
	public Context m_Context = null;
	public RelativeLayout m_rl = null;
	public ImageButton m_btnGetPhoto = null;
	public ImageButton m_btnFlipH = null;
	public ImageView m_imgUser = null;
	/**
	 * Null until downloadImage02 runs; TUploadImage01 reads the overlay placement values from it.
	 */
	public MoveObject m_imgBrain = null;
	public Button m_btnOk = null;
	public Button m_btnCancel = null;
	/**
	 * Parcel passed by the caller under "req"; it supplies the download URL, upload URL, upload
	 * field name and CID, and is forwarded to AImageCrop.
	 */
	public TItemImageCropReq m_tItemImageCropReq = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_get_img_pos);
		
		m_Context = getApplicationContext();
		
		m_tItemImageCropReq = getIntent().getParcelableExtra("req");
		
		TextView tv = findViewById(R.id.txtHelp);
		tv.setText(getString(R.string.ct_get_img_pos_help));
		
		m_rl = findViewById(R.id.rlImage);
		// A black ColorDrawable is not a BitmapDrawable, so until a photo is picked setFlipH does
		// nothing and an upload falls back to a white image.
		m_rl.setBackgroundColor(Color.BLACK);
		
		m_btnGetPhoto = findViewById(R.id.btnGetPhoto);
		// Photo, flip and OK stay disabled until downloadImage02 has built m_imgBrain, which the
		// upload reads.
		m_btnGetPhoto.setEnabled(false);
		m_btnGetPhoto.setOnClickListener(clickBtnGetPhoto);
		
		m_btnFlipH = findViewById(R.id.btnFlipH);
		m_btnFlipH.setEnabled(false);
		
		m_btnFlipH.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setFlipH(m_rl);
			}
		});

		m_btnOk = findViewById(R.id.btnOk);
		m_btnOk.setText(getString(R.string.btn_ok));
		m_btnOk.setEnabled(false);
		
		m_btnOk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				uploadImage01();
			}
		});
		
		m_btnCancel = findViewById(R.id.btnCancle);
		m_btnCancel.setText(getString(R.string.btn_cancel));
		m_btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// The download waits a second because downloadImage02 sizes the image from m_rl, whose
		// width and height are zero until layout has run.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				downloadImage01();
			}
		}, 1000);
	}
	
	/**
	 * Converts dp to pixels; at a display density of 2.0, 10 dp gives 20 px.
	 */
	public float dipToPixels(Context context, float dipValue)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}

	/**
	 * Reverses dipToPixels using densityDpi over the 160 dpi baseline: at 320 dpi the divisor is
	 * 2, so 20 px gives 10 dp.
	 */
	public float pixelsToDip(Context context, float pixelValue)
	{
		float density = context.getResources().getDisplayMetrics().densityDpi;
		return pixelValue / (density / 160);
	}
	
	public void downloadImage01()
	{
		new TDownloadImage01(this).execute();
	}
	
	/**
	 * Runs on the UI thread from TDownloadImage01.onPostExecute; a null bitmap means the download
	 * failed, so a toast is shown and the activity closes.
	 */
	public void downloadImage02(Bitmap bitmap)
	{
		if(bitmap != null)
		{
			m_imgBrain = new MoveObject(this);
			
			// The overlay is stretched to the layout's pixel size without keeping its aspect
			// ratio: a 600x400 image in a 1080x1500 layout becomes 1080x1500.
			final int WID = m_rl.getWidth();
			final int HEI = m_rl.getHeight();
			
			Bitmap tMaskBitmap = null;
			
			// createScaledBitmap throws when either size is zero or less; tMaskBitmap is then null
			// and is still handed to setSelectedImage.
			try
			{
				tMaskBitmap = Bitmap.createScaledBitmap(bitmap, WID, HEI, true);
			}
			catch(Exception e)
			{
				Log.d("drag", "Exception:" + e.toString());
				tMaskBitmap = null;
			}
			
			m_imgBrain.setSelectedImage(tMaskBitmap, WID, HEI);
			m_rl.addView(m_imgBrain);
			
			m_btnGetPhoto.setEnabled(true);
			m_btnFlipH.setEnabled(true);
			m_btnOk.setEnabled(true);
			
			// Opens the crop screen at once, so picking a photo follows right after the overlay
			// appears.
			m_btnGetPhoto.performClick();
		}
		else
		{
			Toast.makeText(m_Context, getString(R.string.ct_download_fail), Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	public void uploadImage01()
	{
		new TUploadImage01(this).execute();
	}
	
	/**
	 * A scale of -1 on x mirrors the bitmap left to right, and createBitmap keeps its width and
	 * height. A null background makes the cast give null, and the initial color background makes
	 * it throw, so in both cases nothing changes. The old bitmap is recycled only after the new
	 * drawable is in place.
	 */
	public void setFlipH(RelativeLayout _rl)
	{
		BitmapDrawable drawable = null;
		
		try
		{
			drawable = (BitmapDrawable)_rl.getBackground();
		}
		catch(Exception e)
		{
			drawable = null;
		}
		
		if(drawable != null)
		{
			Bitmap b = drawable.getBitmap();
			
			Matrix m = new Matrix();
			m.setScale(-1, 1);
			Bitmap bmpFlip = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);
			_rl.setBackgroundDrawable(new BitmapDrawable(bmpFlip));
			b.recycle();
		}
	}
	
	public void setFlipH(ImageView _img)
	{
		BitmapDrawable drawable = null;
		
		try
		{
			drawable = (BitmapDrawable)_img.getBackground();
		}
		catch(Exception e)
		{
			drawable = null;
		}
		
		if(drawable != null)
		{
			Bitmap b = drawable.getBitmap();
			
			Matrix m = new Matrix();
			m.setScale(-1, 1);
			Bitmap bmpFlip = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);
			
			_img.setImageBitmap(bmpFlip);
			b.recycle();
		}
	}
	
	/**
	 * Writes the bitmap as a full-quality JPEG to captured_Bitmap.jpg at the external storage
	 * root, then uploads that file with the request's URL, field name and CID; errors in either
	 * step are only printed.
	 */
	protected void saveImage(Bitmap bitmap)
	{
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		
		File file = new File(extStorageDirectory, "captured_Bitmap.jpg");
		
		try
		{
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			TUtil.doHttpUpload(
					m_tItemImageCropReq.UPLOAD_URL,
					m_tItemImageCropReq.PARAM_NAME,
					m_tItemImageCropReq.CID,
					TUtil.readFile(file.getPath()));
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	OnClickListener clickBtnGetPhoto = new OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			// The crop screen gets the same request, and its answer comes back in onActivityResult
			// under AGetImg.PICK_USER_IMAGE.
			Intent intent = new Intent(m_Context, AImageCrop.class);
			intent.putExtra("req", m_tItemImageCropReq);
			startActivityForResult(intent, AGetImg.PICK_USER_IMAGE);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled crop leaves this screen open with the overlay in place, so the photo button
		// can be pressed again.
		if (resultCode != RESULT_OK) return;
		
		if (requestCode == AGetImg.PICK_USER_IMAGE)
		{
			TItemImageCropRes imageCropRes = data.getExtras().getParcelable("res");
			
			Bitmap picture = null;
			
			File file = new File(imageCropRes.PHOTO_FILE);
			if(file.exists())
			{
				picture = BitmapFactory.decodeFile(file.getAbsolutePath()); // 이미지가 Java 의 메모리에 저장됨
				
				m_rl.setBackgroundDrawable(new BitmapDrawable(picture)); // Java -> View
			}
			else
			{
				// A missing photo file is marked as failure RC -1 so the check below closes the
				// activity.
				imageCropRes.RC = -1;
				imageCropRes.RM = "";
			}
			
			// Any nonzero RC ends this activity without setResult, so the caller receives
			// RESULT_CANCELED.
			if(imageCropRes.RC != 0)
			{
				Toast.makeText(m_Context, getString(R.string.crop_upload_photo_fail) + " " + getString(R.string.ct_download_fail), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
	
	// Params, Progress, Result
	public class TDownloadImage01 extends AsyncTask<Void, Integer, Bitmap>
	{
		TProgress m_loadingBar = null;
		
		TDownloadImage01(Context context)
		{
			m_loadingBar = new TProgress(context);
		}
		
		@Override
		protected void onPreExecute()
		{
			m_loadingBar.showProgress();
		}
		
		@Override
		protected Bitmap doInBackground(Void... arg0)
		{
			// Runs off the UI thread. A null result is handled in downloadImage02.
			return TUtil.doHttpDownload(m_tItemImageCropReq.CT_URL);
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			m_loadingBar.hideProgress();
			m_loadingBar.free();
			
			downloadImage02(bitmap);
		}
	}
	
	// Params, Progress, Result
	public class TUploadImage01 extends AsyncTask<Void, Integer, Void>
	{
		TProgress m_loadingBar = null;
		
		TUploadImage01(Context context)
		{
			m_loadingBar = new TProgress(context);
		}
		
		@Override
		protected void onPreExecute()
		{
			m_loadingBar.showProgress();
		}
		
		/**
		 * RC and RM start as success. A non-200 reply keeps the HTTP status as RC with a "[-1]"
		 * message; a 500 reply gives RC 500. RC is -3 when no file was written and -2 when the
		 * upload throws IOException.
		 */
		@Override
		protected Void doInBackground(Void... arg0)
		{
			Bitmap b = null;
			BitmapDrawable drawable = null;
			
			int RC = 0;
			String RM = getString(R.string.crop_upload_photo_success);
			
			try
			{
				// The black ColorDrawable makes the cast throw, and a null background makes
				// getBitmap throw; both end with drawable null.
				drawable = (BitmapDrawable)m_rl.getBackground();
				b = drawable.getBitmap();
			} catch(Exception e)
			{
				drawable = null;
			}
			
			// No usable background: upload a plain white image instead
			if(drawable == null)
			{
				b = Bitmap.createBitmap(m_rl.getWidth(), m_rl.getHeight(), Bitmap.Config.ARGB_8888);
				b.eraseColor(Color.WHITE);
			}
			
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			File file = new File(extStorageDirectory, "captured_Bitmap.jpg");
			
			try
			{
				// createNewFile leaves an existing file alone and FileOutputStream truncates it,
				// so each upload overwrites the same path.
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				// only the white fallback: the picked photo stays the layout's background until finish
				if(drawable == null)
				{
					b.recycle();
				}
			} catch(Exception e)
			{
				e.printStackTrace();
				// a part-written file is not uploaded: RC -3
				file.delete();
			}
			
			try
			{
				if(file.exists())
				{
					RC = TUtil.doHttpUpload(
							m_tItemImageCropReq.UPLOAD_URL,
							m_tItemImageCropReq.PARAM_NAME,
							m_tItemImageCropReq.CID,
							TUtil.readFile(file.getPath()));
					if(RC != HttpURLConnection.HTTP_OK)
					{
						RM = getString(R.string.crop_upload_photo_fail) + "[-1]";
					}
					else
					{
						RC = 0;
					}
				}
				else
				{
					RC = -3;
					RM = getString(R.string.crop_upload_photo_fail) + "[" + String.valueOf(RC) + "]";
				}
			}
			catch(IOException e)
			{
				RC = -2;
				RM = getString(R.string.crop_upload_photo_fail) + "[" + String.valueOf(RC) + "]";
			}
			
			TItemImageCropRes tItemImageCropRes = new TItemImageCropRes();
			
			tItemImageCropRes.RC = RC;
			tItemImageCropRes.RM = RM;
			
			// The result is filled in even when the upload failed; the caller has to check RC.
			tItemImageCropRes.USER_W = String.valueOf(Math.round(m_rl.getWidth()));
			tItemImageCropRes.USER_H = String.valueOf(Math.round(m_rl.getHeight()));
			
			// Placement values are rounded to whole numbers, so 10.5 becomes "11"; the angle keeps
			// two decimals in Locale.US, so the decimal mark is always a dot and 30.456 gives
			// "30.46".
			tItemImageCropRes.CT_X = String.valueOf(Math.round(m_imgBrain.MU.X));
			tItemImageCropRes.CT_Y = String.valueOf(Math.round(m_imgBrain.MU.Y));
			tItemImageCropRes.CT_W = String.valueOf(Math.round(m_imgBrain.MU.Width));
			tItemImageCropRes.CT_H = String.valueOf(Math.round(m_imgBrain.MU.Height));
			tItemImageCropRes.CT_AG = String.format(Locale.US, "%.2f", m_imgBrain.MU.m_fRot);
			
			Intent intent = new Intent();
			intent.putExtra("res", tItemImageCropRes);
			// The result is set before onPostExecute calls finish, so the caller receives
			// RESULT_OK whatever RC is.
			setResult(RESULT_OK, intent);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			m_loadingBar.hideProgress();
			m_loadingBar.free();
			finish();
		}
	}
}
