/*
 * Shows spot bitmaps in a gallery, one per item, with a progress bar over entries that are still
 * null.
 */
package jp.dordetia.android.visittoyama.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.List;

import jp.dordetia.android.visittoyama.R;

public class SpotImageAdapter extends ArrayAdapter<Bitmap> {
	
	private LayoutInflater mInflater;

	public SpotImageAdapter(Context context, List<Bitmap> aList) {
		super(context, 0, aList);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bitmap bitmap = getItem(position);
		if (convertView == null)
		{
			// Inflating against the parent without attaching it lets the parent's layout
			// parameters apply to the item.
			convertView = mInflater.inflate(R.layout.spot_gallery_item, parent, false);
		}
		// No holder is kept, so both child views are looked up on every bind.
		ImageView view = (ImageView)convertView.findViewById(R.id.gallery_image_view);
		view.setImageBitmap(bitmap);
		ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.gallery_image_progress);
		// A null entry is still loading, so a recycled view shows its spinner again.
		if (bitmap != null) {
            progress.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.VISIBLE);
        }
		return convertView;
	}
	
}
