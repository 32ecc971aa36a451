package com.garlero.common;

import java.io.ByteArrayOutputStream;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.garlero.yunhao.CCApplication;

/**
 * 图片处理工具
 */
public class ImageUtil {

	/** 文字头像的尺寸（dp） */
	private static final int WORD_PHOTO_SIZE = 48;
	/** 裁剪后头像的尺寸（px） */
	private static final int CROP_SIZE = 96;
	/** 文字头像背景色 */
	private static final int[] WORD_COLORS = { 0xFF4A90D9, 0xFF50B36B, 0xFFE58A3C, 0xFFB05FC9,
			0xFFD9534F, 0xFF3AA7A3 };

	/**
	 * 头像压缩为 PNG 数据，失败返回 null
	 */
	public static byte[] compressImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)) {
				return null;
			}
			return baos.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 用名字的首字生成头像；ctx 可为 null
	 */
	public static Bitmap getBitmapByWord(String text, Context ctx) {
		if (ctx == null) {
			ctx = CCApplication.getApplication();
		}
		float density = 1.5f;
		if (ctx != null) {
			density = ctx.getResources().getDisplayMetrics().density;
		}
		int size = (int) (WORD_PHOTO_SIZE * density);
		String word = TextUtils.isEmpty(text) ? "" : text.trim();
		if (word.length() > 0) {
			word = word.substring(0, 1).toUpperCase();
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int color = WORD_COLORS[(text == null ? 0 : (text.hashCode() & 0x7fffffff)) % WORD_COLORS.length];
		canvas.drawColor(color);
		if (word.length() > 0) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFFFFFFFF);
			paint.setTextSize(size / 2f);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = paint.getFontMetrics();
			float y = size / 2f - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(word, size / 2f, y, paint);
		}
		return bitmap;
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, w, h);
		RectF rectF = new RectF(rect);
		float roundPx = Math.min(w, h) / 8f;
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 灰度图片（离线联系人）
	 */
	public static Bitmap toGrayImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(gray);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}

	/**
	 * 从相册选择图片
	 */
	public static void startActivityGallery(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// 没有相册应用
		}
	}

	/**
	 * 裁剪图片，结果以 Bitmap 放在 "data" 中返回
	 */
	public static void startActivityCropImage(Activity activity, int requestCode, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		intent.putExtra("return-data", true);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// 没有裁剪应用
		}
	}
}
