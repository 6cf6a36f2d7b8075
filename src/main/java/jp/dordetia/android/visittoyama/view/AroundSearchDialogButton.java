/*
 * Shows an icon button whose two images, normal and pressed, are read as files from a "search"
 * folder under the given cache directory. All three constructors funnel into init. init decodes
 * both files and sets their density so they scale as double-resolution images. It then puts them
 * in a StateListDrawable, so the pressed image appears while the view is touched and the normal
 * one while it is enabled.
 */
package jp.dordetia.android.visittoyama.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;

import jp.dordetia.android.visittoyama.util.FileUtil;

public class AroundSearchDialogButton extends ImageView {

	public AroundSearchDialogButton(Context context, AttributeSet attrs, int defStyle, String cacheDir, String iconName) {
		super(context, attrs, defStyle);

		this.init(cacheDir, iconName);
	}

	public AroundSearchDialogButton(Context context, AttributeSet attrs, String cacheDir, String iconName) {
		// A defStyle of 0 means no default style attribute is applied.
		this(context, attrs, 0, cacheDir, iconName);
	}

	public AroundSearchDialogButton(Context context, String cacheDir, String iconName) {
		this(context, null, cacheDir, iconName);
	}

	private void init(String cacheDir, String iconName) {
		String normalIconPath = this.getImagePath(cacheDir, iconName, false);
		String pressedIconPath = this.getImagePath(cacheDir, iconName, true);

		// BitmapDrawable(String) decodes the file at that path; a path with no readable image
		// yields a null bitmap, which the null checks below allow for.
		BitmapDrawable normalDrawable = new BitmapDrawable(normalIconPath);
		BitmapDrawable pushedDrawable = new BitmapDrawable(pressedIconPath);

		Bitmap normalBitmap = normalDrawable.getBitmap();
		Bitmap pushedBitmap = pushedDrawable.getBitmap();
		DisplayMetrics dMetrics = this.getContext().getResources().getDisplayMetrics();
		// Density is set to 2 / density * 160 so the bitmap is scaled as a double-resolution
		// image; at density 2.0 this gives 160, at density 3.0 it gives 106. A missing icon file
		// gives no bitmap, and that state shows nothing.
		if (normalBitmap != null) normalBitmap.setDensity((int) (2 / dMetrics.density * 160));
		if (pushedBitmap != null) pushedBitmap.setDensity((int) (2 / dMetrics.density * 160));
		StateListDrawable listDrawable = new StateListDrawable();
		// StateListDrawable takes the first state that matches, and a pressed button is also
		// enabled, so the pressed entry must come first or it would never be shown.
		listDrawable.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(pushedBitmap));
		listDrawable.addState(new int[] { android.R.attr.state_enabled }, new BitmapDrawable(normalBitmap));
		this.setImageDrawable(listDrawable);
	}

	/**
	 * Builds cacheDir, then "search", then the name from FileUtil.convertImageNameFromPngTo2xPng,
	 * joined by the platform separator; isPressed selects the pressed variant of the name.
	 */
	private String getImagePath(String cacheDir, String iconName, boolean isPressed) {
		return cacheDir + File.separator + "search" + File.separator + FileUtil.convertImageNameFromPngTo2xPng(iconName,
			isPressed);
	}
}
