/*
 * Lets the user rotate, pan and zoom a photo behind a frame with a fixed 128:175 ratio, then
 * returns the framed region as a JPEG no larger than 61440 bytes. Decoding waits until the image
 * view reports its maximum bitmap size. initImageIfCan then decodes a downsampled, oriented copy.
 * refreshImageIfCan sizes and centers the frame, and loadImageIfCan, posted afterwards, hands the
 * bitmap to the zoom view. The rotate buttons change exifOrientationUsed and clear bitmap to force
 * a new decode. Confirm maps the view matrix back to bitmap pixels to crop, scale and encode the
 * result.
 */
package com.bellenor.cd.app.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.CommonClasses$IntMutableWrp;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.LogUtils;

import cz.cd.mujvlak.an.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IkEditPhotoActivity extends BaseActivityWithActionBar {

	private final static String TAG = "IkEditPhotoActivity";

	/**
	 * Launch parameter. The write order in save must match the read order in the input
	 * constructor: isEdit, imageUri, exifOrientation.
	 */
	public static class IkEditPhotoActivityParam extends ApiBase$ApiParcelable {

		public final boolean isEdit;
		public final String imageUri;
		public final int exifOrientation;

		public IkEditPhotoActivityParam(boolean isEdit, String imageUri, int exifOrientation) {
			this.isEdit = isEdit;
			this.imageUri = imageUri;
			this.exifOrientation = exifOrientation;
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput output, int flags) {
			output.write(isEdit);
			output.write(imageUri);
			output.write(exifOrientation);
		}

		/**
		 * Reads fields in the same order save writes them; changing one side alone misaligns every
		 * later field.
		 */
		public IkEditPhotoActivityParam(ApiDataIO$ApiDataInput input) {
			isEdit = input.readBoolean();
			imageUri = input.readString();
			exifOrientation = input.readInt();
		}

		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public IkEditPhotoActivityParam create(ApiDataIO$ApiDataInput input) {
				return new IkEditPhotoActivityParam(input);
			}
			public IkEditPhotoActivityParam[] newArray(int size) {
				return new IkEditPhotoActivityParam[size];
			}
		};

	}	

	/**
	 * Result returned to the caller, echoing the launch parameter alongside the encoded JPEG
	 * bytes.
	 */
	public static class IkEditPhotoActivityResult extends ApiBase$ApiParcelable {

		public final IkEditPhotoActivityParam activityParam;
		public final byte[] photoInJpg;

		public IkEditPhotoActivityResult(IkEditPhotoActivityParam activityParam, byte[] photoInJpg) {
			this.activityParam = activityParam;
			this.photoInJpg = photoInJpg;
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput output, int flags) {
			output.write(activityParam, flags);
			output.write(photoInJpg);
		}

		public IkEditPhotoActivityResult(ApiDataIO$ApiDataInput input) {
			// Decodes the nested parameter through its own CREATOR, mirroring the write in save.
			activityParam = input.readObject(IkEditPhotoActivityParam.CREATOR);
			photoInJpg = input.readBytes();
		}

		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			public IkEditPhotoActivityResult create(ApiDataIO$ApiDataInput input) {
				return new IkEditPhotoActivityResult(input);
			}
			public IkEditPhotoActivityResult[] newArray(int size) {
				return new IkEditPhotoActivityResult[size];
			}
		};

	}

	/**
	 * The extra key "activityParam" must match the key read back in onCreate.
	 */
	public static Intent createIntent(Context context, IkEditPhotoActivityParam activityParam) {
		return new Intent(context, IkEditPhotoActivity.class)
			.putExtra("activityParam", activityParam);
	}
	private IkEditPhotoActivityParam activityParam;
	private ViewGroup rootImgTouch;	
	private ImageViewTouch imgTouch;
	/**
	 * Decoded and oriented source image. Null means it still needs decoding; initImageIfCan acts
	 * only while it is null.
	 */
	private Bitmap bitmap;
	private View overlay;
	private View btnRotateLeft, btnRotateRight;
	private Button btnConfirm;
	/**
	 * EXIF orientation currently applied to bitmap. It starts from the parameter or the saved
	 * state and is changed by the rotate buttons.
	 */
	private int exifOrientationUsed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ik_edit_photo_activity);

		rootImgTouch = (ViewGroup)findViewById(R.id.root_img_touch);
		imgTouch = (ImageViewTouch)rootImgTouch.findViewById(R.id.img_touch);

		overlay = findViewById(R.id.overlay);
		btnRotateLeft = findViewById(R.id.btn_rotate_left);
		btnRotateRight = findViewById(R.id.btn_rotate_right);
		btnConfirm = (Button)findViewById(R.id.btn_confirm);
		
		activityParam = getIntent().getParcelableExtra("activityParam");

		// Touches on the padded root are forwarded to the zoom view, so dragging in the padding
		// around the frame still pans the image.
		rootImgTouch.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return imgTouch.onTouchEvent(event);				
			}
		});

		// Fires on every layout pass; the non-forced refresh does work only when the frame size
		// actually changes.
		rootImgTouch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				refreshImageIfCan(false);
			}
		});

		// The view's maximum bitmap size feeds the sample size, so decoding is deferred until the
		// view reports it.
		imgTouch.setOnImageViewTouchMaxBitmapSizeChangedListener(new ImageViewTouchBase.OnImageViewTouchMaxBitmapSizeChangedListener() {
			public void onImageViewTouchMaxBitmapSizeChanged(int maxBmpWidth, int maxBmpHeight) {
				initImageIfCan();

			}
		});

		btnRotateRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bitmap != null) {
					// Clockwise cycle NORMAL, 90, 180, 270, NORMAL. Flip or undefined orientations
					// hit default, stay unchanged and cause no re-decode.
					int exifToChange = 1;
					switch (exifOrientationUsed) {
					case ExifInterface.ORIENTATION_NORMAL: exifToChange = ExifInterface.ORIENTATION_ROTATE_90; break;
					case ExifInterface.ORIENTATION_ROTATE_90: exifToChange = ExifInterface.ORIENTATION_ROTATE_180; break;
					case ExifInterface.ORIENTATION_ROTATE_180: exifToChange = ExifInterface.ORIENTATION_ROTATE_270; break;
					case ExifInterface.ORIENTATION_ROTATE_270: exifToChange = ExifInterface.ORIENTATION_NORMAL; break;
					default: exifToChange = exifOrientationUsed; break;
					}
					if (exifToChange != exifOrientationUsed) {
						exifOrientationUsed = exifToChange;
						// Clearing bitmap is what lets initImageIfCan decode again with the new
						// orientation.
						bitmap = null;
						initImageIfCan();
					}
				}
			}
		});
		btnRotateLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bitmap != null) {
					// Counter-clockwise cycle, the reverse of the right-button mapping.
					int exifToChange = 1;
					switch (exifOrientationUsed) {
					case ExifInterface.ORIENTATION_NORMAL: exifToChange = ExifInterface.ORIENTATION_ROTATE_270; break;
					case ExifInterface.ORIENTATION_ROTATE_90: exifToChange = ExifInterface.ORIENTATION_NORMAL; break;
					case ExifInterface.ORIENTATION_ROTATE_180: exifToChange = ExifInterface.ORIENTATION_ROTATE_90; break;
					case ExifInterface.ORIENTATION_ROTATE_270: exifToChange = ExifInterface.ORIENTATION_ROTATE_180; break;
					default: exifToChange = exifOrientationUsed; break;
					}
					if (exifToChange != exifOrientationUsed) {
						exifOrientationUsed = exifToChange;
						bitmap = null;
						initImageIfCan();
					}
				}
			}
		});								
		btnConfirm.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Matrix m = imgTouch.getImageViewMatrix();	
				if (m != null && bitmap != null && imgTouch.getHeight() > 0) {
					// Maps the bitmap bounds through the view matrix to get its on-screen
					// rectangle. The scale comes from the height ratio, so it assumes uniform
					// scaling.
					RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());					
					m.mapRect(r);

					float scale = r.height() / bitmap.getHeight();

					// Converts view pixels back to bitmap pixels. Example: bitmap 1000 tall drawn
					// 2000 tall gives scale 2, and r.left of -300 gives x 150. The w and h values
					// are right and bottom edges, not sizes.
					int x = Math.round(-r.left / scale);
					int y = Math.round(-r.top / scale);
					int w = x + Math.round(imgTouch.getWidth() / scale);
					int h = y + Math.round(imgTouch.getHeight() / scale);

					Rect rectFrom = new Rect(x, y, w, h);
					// The output is capped at 512x700, which is 128:175 times 4. drawBitmap scales
					// a larger crop down into it.
					Bitmap bitmapOut = Bitmap.createBitmap(Math.min(rectFrom.width(), 512),
							Math.min(rectFrom.height(), 700), Bitmap.Config.ARGB_8888);

					Canvas canvas = new Canvas(bitmapOut);
					canvas.drawBitmap(bitmap, rectFrom, new Rect(0, 0, bitmapOut.getWidth(), bitmapOut.getHeight()), null);

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int quality = 93;
					// lower the JPEG quality until the result fits the size limit
					while (true) {						
						bos.reset();
						bitmapOut.compress(Bitmap.CompressFormat.JPEG, quality, bos);
						LogUtils.d(TAG, "Encoding result image, quality: " + quality + ", length: " + bos.size() + ", size: " + bitmapOut.getWidth() + "x" + bitmapOut.getHeight());
						// 61440 bytes is 60 KiB. Each pass re-encodes from scratch because bos is
						// reset first.
						if (bos.size() < 61440)
							break;
						// Integer arithmetic cuts about 3% per pass: 93, 90, 87, 84 and so on.
						quality = (97 * quality) / 100;
					}
					
					ActivityUtils.setResultParcelable(IkEditPhotoActivity.this, RESULT_OK, new IkEditPhotoActivityResult(activityParam, bos.toByteArray()));
					finish();
				}
			}
		});

		// Only the orientation survives recreation. The bitmap is decoded again once the view
		// reports its sizes.
		if (savedInstanceState == null)
			exifOrientationUsed = activityParam.exifOrientation;
		else
			exifOrientationUsed = savedInstanceState.getInt("exifOrientationUsed");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("exifOrientationUsed", exifOrientationUsed);
	}

	@Override
	public String getOptTrackScreenName() {
		// The tracked screen name depends on whether the caller is editing or creating.
		if (activityParam.isEdit)
			return "IkEditVikEditPhoto";
		else
			return "IkCreateVikEditPhoto";
	}

	private void initImageIfCan() {
		if (bitmap == null && imgTouch.getMaxBmpHeight() > 0 && imgTouch.getMaxBmpWidth() > 0) {
			// The memory class is in megabytes, and the decode budget is half of it at each
			// threshold. For example, 64 or more gives 32 MB, which is 8388608 pixels.
			int androidCacheSize = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			long maxPixelCount;
			if (androidCacheSize >= 64)
				maxPixelCount = getMaxPixelsFromMaxRam(32);
			else if (androidCacheSize >= 48)
				maxPixelCount = getMaxPixelsFromMaxRam(24);
			else if (androidCacheSize >= 32)
				maxPixelCount = getMaxPixelsFromMaxRam(16);
			else if (androidCacheSize >= 24)
				maxPixelCount = getMaxPixelsFromMaxRam(12);
			else
				maxPixelCount = getMaxPixelsFromMaxRam(8);
			
			bitmap = null;
			CommonClasses$IntMutableWrp exifOrientationUsed_out = new CommonClasses$IntMutableWrp();

			try {
				// Passes the current orientation in; the out value differs from it only when the
				// input was UNDEFINED and was resolved through MediaStore.
				bitmap = getCorrectlyOrientedImage(
						IkEditPhotoActivity.this,
						Uri.parse(activityParam.imageUri),
						maxPixelCount,
						imgTouch.getMaxBmpWidth(), imgTouch.getMaxBmpHeight(),
						exifOrientationUsed, exifOrientationUsed_out);
				exifOrientationUsed = exifOrientationUsed_out.value;
			} catch (IOException e) {
				// On failure bitmap stays null, so the refresh below does nothing and the error
				// dialog handles the exit.
				getSimpleDialogs().showErrorMsgAndExit(getString(R.string.err_unknown_error));
			}

			// Forced, because a new bitmap must be loaded even when the frame size has not
			// changed.
			refreshImageIfCan(true);
		}
	}

	private void refreshImageIfCan(boolean force) {
		if (bitmap != null && rootImgTouch.getWidth() > 0 && rootImgTouch.getHeight() > 0) {
			int w = rootImgTouch.getWidth(), h = rootImgTouch.getHeight();

			LogUtils.d(TAG, "onGlobalLayout: w: " + w + ", h: " + h);
			int overlayWidth, overlayHeight, paddingHorizontal, paddingVertical;
			// overlay keeps the 128:175 aspect ratio
			if (w / 128 > h / 175) {
				overlayHeight = (int)(h * 0.8f);
				overlayWidth = (overlayHeight * 128) / 175;
			} else {
				overlayWidth = (int)(w * 0.8f);
				overlayHeight = (overlayWidth * 175) / 128;
			}

			if (force || overlay.getLayoutParams().width != overlayWidth || overlay.getLayoutParams().height != overlayHeight) {
				overlay.getLayoutParams().width = overlayWidth;
				overlay.getLayoutParams().height = overlayHeight;
				overlay.requestLayout();

				// Equal padding on opposite sides centers the frame inside the root.
				paddingHorizontal = (w - overlayWidth) / 2;
				paddingVertical = (h - overlayHeight) / 2;				
				rootImgTouch.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

				final int w_final = overlayWidth, h_final = overlayHeight;
				// Posted so loading runs after the layout just requested has been applied.
				rootImgTouch.post(new Runnable() {
					@Override
					public void run() {
						loadImageIfCan(w_final, h_final);
					}
				});
			}
		}
	}

	private void loadImageIfCan(int w, int h) {		
		if (bitmap != null) {
			// xr and yr are bitmap-to-frame ratios. The chosen scale works out to the larger ratio
			// over the smaller, so it is at least 1. Example: 2000x1000 into 800x1000 gives xr
			// 2.5, yr 1 and scale 2.5. The maximum zoom is ten times that.
			float scale, xr = bitmap.getWidth() / (float)w, yr = bitmap.getHeight() / (float)h;
			if (xr > yr) {
				scale = (float)h / (bitmap.getHeight() / xr);
				imgTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_HEIGHT);
			} else {
				scale = (float)w / (bitmap.getWidth() / yr);
				imgTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_WIDTH);
			}
			imgTouch.setImageBitmap(bitmap, null, scale, scale * 10);
		}		
	}

	/**
	 * Decodes in two passes: bounds only, then sampled pixels. The stream is reopened because the
	 * first decode consumes it. The orientation actually applied is reported through
	 * exifOrientationUsed_out.
	 */
	private static Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri, long maxPixelCount,
			int maxWidth, int maxHeight, int exifOrientationOpt, CommonClasses$IntMutableWrp exifOrientationUsed_out)
					throws IOException {
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(photoUri);
			BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
			bmpOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, bmpOptions);
			is.close();

			is = context.getContentResolver().openInputStream(photoUri);
			setupInSampleSize(bmpOptions, maxPixelCount, maxWidth, maxHeight);

			bmpOptions.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, bmpOptions);
			is.close();

			int nefExifOrientation;
			// UNDEFINED means asking MediaStore for degrees and mapping them to EXIF constants. A
			// failed lookup returns UNDEFINED, which is 0, so it lands on NORMAL.
			if (exifOrientationOpt == ExifInterface.ORIENTATION_UNDEFINED) {
				switch (getImageOrientation(context, photoUri)) {
				case 0: nefExifOrientation = ExifInterface.ORIENTATION_NORMAL; break;
				case 90: nefExifOrientation = ExifInterface.ORIENTATION_ROTATE_90; break;
				case 180:nefExifOrientation = ExifInterface.ORIENTATION_ROTATE_180; break;
				case 270: nefExifOrientation = ExifInterface.ORIENTATION_ROTATE_270; break;
				default: nefExifOrientation = ExifInterface.ORIENTATION_NORMAL; break;
				}
			} else {
				nefExifOrientation = exifOrientationOpt;
			}

			exifOrientationUsed_out.value = nefExifOrientation;
			// A non-normal orientation produces a new filtered bitmap transformed by the matrix.
			// Flips combine a rotation with a horizontal mirror.
			if (nefExifOrientation != ExifInterface.ORIENTATION_NORMAL) {
				Matrix matrix = new Matrix();
				switch (nefExifOrientation) {
				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
					matrix.setScale(-1.0f, 1.0f);
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					matrix.setRotate(90.0f);
					break;
				case ExifInterface.ORIENTATION_FLIP_VERTICAL:
					matrix.setRotate(180.0f);
					matrix.postScale(-1.0f, 1.0f);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					matrix.setRotate(180.0f);
					break;
				case ExifInterface.ORIENTATION_TRANSPOSE:
					matrix.setRotate(90.0f);
					matrix.postScale(-1.0f, 1.0f);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					matrix.setRotate(-90.0f);
					break;
				case ExifInterface.ORIENTATION_TRANSVERSE:
					matrix.setRotate(-90.0f);
					matrix.postScale(-1.0f, 1.0f);
					break;
				}

				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			}

			return bitmap;
		} finally {            
			// Covers exits through an exception, when the current stream may still be open.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					LogUtils.e(TAG, "getCorrectlyOrientedImage: Exception closing stream", e);
				}
			}
		}       
	}

	private static int getImageOrientation(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{ MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

			// A value is used only when the query returns exactly one row.
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				return cursor.getInt(0);
			}

			return ExifInterface.ORIENTATION_UNDEFINED;
		} catch (Exception e) {
			LogUtils.e(TAG, "getImageOrientation thrown Exception", e);
			return ExifInterface.ORIENTATION_UNDEFINED;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					LogUtils.e(TAG, "getImageOrientation: Exception closing cursor", e);
				}
			}
		}
	}

	private static void setupInSampleSize(BitmapFactory.Options dbo, long maxPixelCount, int maxWidth, int maxHeight) {
		int width = dbo.outWidth, height = dbo.outHeight;
		dbo.inSampleSize = 1;
		// Halves both dimensions until the image fits the pixel budget and the view's maximum
		// size, so inSampleSize is a power of two. Example: 4000x3000 against 8388608 pixels and
		// 2048x2048 gives sample 2 and 2000x1500.
		while (width * height > maxPixelCount || width > maxWidth || height > maxHeight) {
			width /= 2;
			height /= 2;
			dbo.inSampleSize *= 2;
		}
	}

	private static long getMaxPixelsFromMaxRam(int maxDecodedMB) {
		// Divides by 4 bytes per pixel, the size of an ARGB_8888 pixel.
		long maxMemoryInPixels = maxDecodedMB * 1048576L;
		return maxMemoryInPixels / 4;
	}
}
