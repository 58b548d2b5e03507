/*
 * Image helpers built on BitmapFactory, ExifInterface and ZXing, plus image upload. The sizing
 * helpers first read only the bounds through decodeBounds, pick a power-of-two sample size, then
 * decode once with it. Rotation reads the EXIF orientation through readPictureDegree and
 * rotateBitmap, and every save goes through saveJpeg. Each upload sends one file per request;
 * uploadImgList chains the uploads one after another and collects ids only from successes.
 */
package com.neusoft.nmaf.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.neusoft.nmaf.base.NMafApplication;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.constant.FilePathConstant;
import com.neusoft.snap.utils.SnapHttpClient;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 图片工具：类型判断、旋转、压缩、保存到相册、二维码生成与识别、图片上传
 */
public class MyImageUtils {

	/** 压缩图片时长边的最大像素 */
	private static final int COMPRESS_MAX_SIDE = 1280;

	/** 压缩图片的JPEG质量 */
	private static final int COMPRESS_QUALITY = 80;

	/**
	 * Compared with the lower-cased extension after any leading dot is removed.
	 */
	private static final String[] IMAGE_EXTS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

	/** 单张图片上传的回调 */
	public interface UploadImageListener {
		/**
		 * Called when the request starts. If the file is missing it is not called, and only
		 * onFailure and onFinish arrive.
		 */
		void onStart();

		void onSuccess(String imgId);

		void onFailure(String msg);

		/**
		 * Called after the result callback; uploadNext relies on it to start the next file only
		 * once the current request is over.
		 */
		void onFinish();
	}

	/** 多张图片上传的回调 */
	public interface UploadImageListListener {
		void onStart();

		/**
		 * The ids are in the same order as the paths given to uploadImgList.
		 */
		void onSuccess(ArrayList<String> imgIdList);

		/**
		 * Called for the first image that fails; no upload after it is started.
		 */
		void onFailuer(String msg);
	}

	/** 按扩展名判断是否图片 */
	public static boolean isImageMessageByExt(String ext) {
		if (ext == null) {
			return false;
		}
		String lower = ext.toLowerCase(Locale.US);
		// ".JPG" and "jpg" both match; "tiff" does not.
		if (lower.startsWith(".")) {
			lower = lower.substring(1);
		}
		for (String imageExt : IMAGE_EXTS) {
			if (imageExt.equals(lower)) {
				return true;
			}
		}
		return false;
	}

	/** 文件存在且能解码出宽高 */
	public static boolean isValidImageFile(String path) {
		if (path == null || !new File(path).isFile()) {
			return false;
		}
		BitmapFactory.Options options = decodeBounds(path);
		// A failed decode leaves outWidth and outHeight at -1, so an unreadable file gives false.
		return options.outWidth > 0 && options.outHeight > 0;
	}

	/** 按文件内容得到图片类型(jpg、png、gif等)，不能识别时返回"jpg" */
	public static String getImageTypeWithMime(String path) {
		String mime = decodeBounds(path).outMimeType;
		if (mime != null && mime.startsWith("image/")) {
			// "image/png" gives "png", and "image/jpeg" gives "jpg".
			String type = mime.substring("image/".length());
			return "jpeg".equals(type) ? "jpg" : type;
		}
		return "jpg";
	}

	/** 按图片文件的EXIF方向旋转，无需旋转时返回原图 */
	public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int degree = readPictureDegree(path);
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Returns a new bitmap without recycling the input; a turn of 90 or 270 degrees swaps
		// width and height.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 以不小于所需宽高的采样率解码图片 */
	public static Bitmap simpleCompressImageFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = decodeBounds(path);
		int sampleSize = 1;
		// Each doubling is kept only while the halved size still covers the request. Example:
		// 4000x3000 with 1000x750 accepts 2 (2000x1500) and 4 (1000x750), then rejects 8 (500
		// wide), so the sample size is 4. A requested width or height of 0 or less keeps full
		// size.
		while (reqWidth > 0 && reqHeight > 0
				&& options.outWidth / (sampleSize * 2) >= reqWidth
				&& options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		// Fresh options are needed because the bounds pass set inJustDecodeBounds, which would
		// stop a real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 按EXIF方向旋转后以quality质量写成JPEG到destPath(可与srcPath相同) */
	public static boolean simpleCompressAndRotateImageFromFile(String srcPath, String destPath, int quality) {
		// Decodes at full size with no sampling; the whole bitmap is in memory before the file is
		// opened, which is why destPath may equal srcPath.
		Bitmap bitmap = rotateBitmap(srcPath, BitmapFactory.decodeFile(srcPath));
		return bitmap != null && saveJpeg(bitmap, new File(destPath), quality);
	}

	/**
	 * 长边缩到不超过1280像素、按EXIF方向旋转后以JPEG写入destDir，返回新文件路径；无法解码时返回原路径
	 */
	public static String compressImageFromFile(String srcPath, String destDir) {
		BitmapFactory.Options options = decodeBounds(srcPath);
		int sampleSize = 1;
		// Example: 4000x3000 gives 2000 at sample 2, then 1000 at sample 4, so the long side
		// becomes 1000. An undecodable file has -1 bounds, skips the loop, and decodeFile then
		// returns null.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > COMPRESS_MAX_SIDE) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = rotateBitmap(srcPath, BitmapFactory.decodeFile(srcPath, options));
		if (bitmap == null) {
			return srcPath;
		}
		File dir = new File(destDir);
		dir.mkdirs();
		// A random UUID keeps names unique in destDir; the output is JPEG whatever the input
		// format was.
		File dest = new File(dir, "compress_" + UUID.randomUUID().toString() + ".jpg");
		// If the write fails, the caller gets the source path instead.
		return saveJpeg(bitmap, dest, COMPRESS_QUALITY) ? dest.getAbsolutePath() : srcPath;
	}

	/**
	 * 保存到图片目录并通知媒体库，成功时回调onSuccess(文件路径)
	 */
	public static void saveImageToGallery(Context context, Bitmap bitmap, SnapCallBack callBack) {
		File dir = FilePathConstant.getImagePath();
		dir.mkdirs();
		// Named by the current time in milliseconds.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		if (saveJpeg(bitmap, file, 100)) {
			// The broadcast asks the media scanner to index the new file so gallery apps show it.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			// The callbacks run on the calling thread before this method returns; callBack must be
			// non-null.
			callBack.onSuccess(file.getAbsolutePath());
		} else {
			callBack.onError(-1, "保存图片失败");
		}
	}

	/** 生成内容为content的二维码图片 */
	public static Bitmap createQRImg(String content, int width, int height) {
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// A margin of 1 keeps a one-module quiet zone instead of ZXing's wider default; the
			// UTF-8 hint lets non-ASCII content be encoded.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major layout with index y*width+x, matching the stride of width passed
					// to setPixels.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 识别图片中的二维码，没有二维码时返回null */
	public static Result scanQRBitmap(Bitmap bitmap) throws Exception {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// RGBLuminanceSource turns the ARGB pixels into luminance, and HybridBinarizer turns that
		// into black and white for the reader.
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			return new QRCodeReader().decode(binaryBitmap);
		} catch (NotFoundException e) {
			// Only "no code found" becomes null; checksum and format errors from decode propagate
			// to the caller.
			return null;
		}
	}

	/** 上传图片，图片id随机生成 */
	public static void uploadImage(File file, UploadImageListener listener) {
		uploadImage(file, UUID.randomUUID().toString(), listener);
	}

	/**
	 * 以imgId上传图片到文件服务(mobile/avatar/upload)，之后可按UrlConstant.getUserAvatarUrl*(imgId)取得
	 */
	public static void uploadImage(File file, final String imgId, final UploadImageListener listener) {
		RequestParams params = new RequestParams();
		params.put("id", imgId);
		params.put("avatarType", "user");
		params.put("name", "image");
		try {
			params.put("image", file);
		} catch (FileNotFoundException e) {
			// The request is never sent, so onStart is skipped, but onFinish still closes the
			// sequence.
			listener.onFailure("找不到图片文件");
			listener.onFinish();
			return;
		}
		SnapHttpClient.postFile(NMafApplication.getApplication(), "mobile/avatar/upload", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						listener.onStart();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						// Only code 0 counts as success. A missing code reads as -1, and an empty
						// body, which arrives as a null response, also fails.
						if (response != null && response.optInt("code", -1) == 0) {
							listener.onSuccess(imgId);
						} else {
							listener.onFailure(response == null ? "上传图片失败"
									: response.optString("msg", "上传图片失败"));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Covers network errors, error statuses and bodies that are not JSON; the
						// server's text is not passed on.
						listener.onFailure("上传图片失败");
					}

					@Override
					public void onFinish() {
						listener.onFinish();
					}
				});
	}

	/** 依次上传多张图片，全部成功后回调各图片id */
	public static void uploadImgList(final List<String> imgPathList, final UploadImageListListener listener) {
		listener.onStart();
		uploadNext(imgPathList, new ArrayList<String>(), listener);
	}

	private static void uploadNext(final List<String> imgPathList, final ArrayList<String> imgIdList,
			final UploadImageListListener listener) {
		// The number of collected ids doubles as the index of the next path. Example with three
		// paths: after two successes the size is 2, so path 2 is sent next; after the third
		// success the size 3 equals the path count and onSuccess fires. An empty list succeeds at
		// once with no ids.
		if (imgIdList.size() == imgPathList.size()) {
			listener.onSuccess(imgIdList);
			return;
		}
		uploadImage(new File(imgPathList.get(imgIdList.size())), new UploadImageListener() {
			private boolean success = false;

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String imgId) {
				// Recorded so that onFinish knows whether to continue.
				success = true;
				imgIdList.add(imgId);
			}

			@Override
			public void onFailure(String msg) {
				listener.onFailuer(msg);
			}

			@Override
			public void onFinish() {
				if (success) {
					// Starting the next upload from onFinish rather than onSuccess waits until the
					// current request has fully finished. After a failure the flag stays false and
					// the chain stops.
					uploadNext(imgPathList, imgIdList, listener);
				}
			}
		});
	}

	private static BitmapFactory.Options decodeBounds(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the size and MIME type are filled in; no pixel memory is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	private static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				// Flipped and transposed orientations are treated as no rotation.
				default:
					return 0;
			}
		} catch (IOException e) {
			// A file without readable EXIF data is left unrotated.
			return 0;
		}
	}

	private static boolean saveJpeg(Bitmap bitmap, File file, int quality) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The result is compress's own success flag; opening the file can fail with
			// FileNotFoundException, which is caught below.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
