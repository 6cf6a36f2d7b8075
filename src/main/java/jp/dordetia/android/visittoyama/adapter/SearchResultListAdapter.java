/*
 * Renders search results as fixed-width spot tiles for one of three screens: bookmarks, nearby
 * search or detailed search. The screen is chosen once by the type passed to the constructor, and
 * getView dispatches to one builder per type. Each builder inflates spot_item, applies the shared
 * width-limited layout parameters, caches its views in a Holder tag and picks a picture by item
 * category. Spot pictures come from PNG files under the working path, coupon pictures from the
 * coupon thumbnail directory and bookmarked favorites from bundled drawables; bundled placeholders
 * or icon files stand in when a file is missing. Decoded bitmaps are marked high density before
 * display.
 */
package jp.dordetia.android.visittoyama.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import jp.dordetia.android.visittoyama.R;
import jp.dordetia.android.visittoyama.sqlite.SpotDb;
import jp.dordetia.android.visittoyama.util.Constants;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.util.Util;
import jp.dordetia.android.visittoyama.vo.SearchResultVo;

public class SearchResultListAdapter extends ArrayAdapter<SearchResultVo>
{
	/** インフレーター */
	private LayoutInflater mInflater;
	/** レイアウト情報 */
	private LinearLayout.LayoutParams mLayoutParams;
	/** 作業ディレクトリ */
	private String mWorkingPath;
	/** 画面関分類 */
	private int    mType;
	/** SQL連携 */
	private SpotDb mSpotDb;
	/** コンテキスト */
    private Context mContext;
	
	
	public SearchResultListAdapter(Context context, List<SearchResultVo> aList, String workingPath, int itemWidth, int type, SpotDb spotDb)
	{
		super(context, 0, aList);
		mInflater           = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A single LayoutParams instance, the given width by wrap-content height, is shared by
		// every tile root and its name, image and distance children, so all of them take the same
		// width.
		mLayoutParams       = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		mWorkingPath        = workingPath;
		mType               = type;
		mSpotDb             = spotDb;
        mContext            = context;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The recycled view is handed to the builder, which inflates a new tile when it is null.
		View view = convertView;
		
		// 0: ブックマーク, 1: 周辺検索, 2: 詳細検索
		if(mType == Constants.SearchResultType.BOOKMARK)
		{
			// mType is fixed at construction, so every row of one adapter goes through the same
			// builder, and recycled views come from that builder's layout.
			view = this.getViewForSearchBookmark(position, view);
		}
		else if(mType == Constants.SearchResultType.AROUND)
		{
			view = this.getViewForSearchAround(position, view);
		}
		else if (mType == Constants.SearchResultType.DETAIL)
		{
			view = this.getViewForSearchDetail(position, view);
		}
		
		return view;
	}

	
	/**
	 * Bookmark tiles choose their picture by bookmark category code rather than by result type.
	 */
	private View getViewForSearchBookmark(int position, View convertView)
	{
		Holder holder;
		View view = convertView;
		
		if (view == null)
		{
			view = mInflater.inflate(R.layout.spot_item, null);
			// The layout parameters are applied to the root and each child only here, when the
			// tile is created; recycled tiles keep them.
			view.setLayoutParams(mLayoutParams);
			holder = new Holder();
			holder.txtName        = (TextView)view.findViewById(R.id.spotItemTxtName);
			holder.imgSpot        = (ImageView)view.findViewById(R.id.spotItemImgPhoto);
			holder.txtDistance    = (TextView)view.findViewById(R.id.spotItemTxtDistance);
			holder.txtName.setLayoutParams(mLayoutParams);
			holder.imgSpot.setLayoutParams(mLayoutParams);
			holder.txtDistance.setLayoutParams(mLayoutParams);
			view.setTag(holder);
		}
		else
		{
			holder = (Holder)view.getTag();
		}
		
		SearchResultVo vo = getItem(position);
	
		if (vo != null)
		{
			holder.txtName.setText(vo.getName());
			holder.txtDistance.setText(Util.distanceToString(vo.getDistance()));
			
			// ブックマークのカテゴリ 1: スポット, 2: お気に入り
            if (vo.getBookmarkCategoryCode() == Constants.Database.BOOKMARK_CATEGORY_SPOT)
			{
				Bitmap bitmap;
				// The photo name comes from SpotDb by spot id on every bind, not from the result
				// item.
				String photoName = mSpotDb.getPhotoName(vo.getSpotId());
				if (TextUtils.isEmpty(photoName))
				{
					bitmap = BitmapFactory.decodeFile(vo.getIconName());
				}
				else
				{
					// As in FavoriteListAdapter, the stored name becomes a PNG path under the
					// working path, and that path is used only if the file exists.
					String path = Util.convertImageNameFromJpegToPng(Util.getSpotImagePath(mWorkingPath, photoName));
					File filePath = new File(path);
					if (filePath.exists())
					{
						bitmap = BitmapFactory.decodeFile(path);
					}
					else
					{
						bitmap = BitmapFactory.decodeFile(vo.getIconName());
					}
				}
				// The decode above returns null when the icon file is missing; the image is then
				// left empty.
				if (bitmap != null) bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
				holder.imgSpot.setImageBitmap(bitmap);
			}
            else if (vo.getBookmarkCategoryCode() == Constants.Database.BOOKMARK_CATEGORY_USER)
			{
				Bitmap bitmap;
				// User favorites take a bundled drawable picked from the item's photo name.
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), Util.getFavoriteImageResourceId(vo.getPhotoName(), false));
				// Marking the bitmap as 240 dpi lets the ImageView scale it by screen density: a
				// 90-pixel bitmap on a 320 dpi screen is drawn 120 pixels wide.
				bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
				holder.imgSpot.setImageBitmap(bitmap);
			}
		}
		
		return view;
	}

	
	/**
	 * Nearby results mix spots and coupons, and each item's type decides which picture source is
	 * used.
	 */
	private View getViewForSearchAround(int position, View convertView)
	{
		Holder holder;
		View view = convertView;
		
		if (view == null)
		{
			view = mInflater.inflate(R.layout.spot_item, null);
			view.setLayoutParams(mLayoutParams);
			holder = new Holder();
			holder.txtName        = (TextView)view.findViewById(R.id.spotItemTxtName);
			holder.txtDistance    = (TextView)view.findViewById(R.id.spotItemTxtDistance);
			holder.imgSpot        = (ImageView)view.findViewById(R.id.spotItemImgPhoto);
			holder.txtName.setLayoutParams(mLayoutParams);
			holder.imgSpot.setLayoutParams(mLayoutParams);
			holder.txtDistance.setLayoutParams(mLayoutParams);
			view.setTag(holder);
		}
		else
		{
			holder = (Holder)view.getTag();
		}
		
		SearchResultVo vo = getItem(position);
	
		if (vo != null)
		{
			// 1: スポット, 2: クーポン
			if (vo.getType() == 1)
			{
			    // Unlike bookmarks, nearby results carry their own photo name, so no database
			    // lookup is needed.
			    holder.txtName.setText(vo.getName());
	            holder.txtDistance.setText(Util.distanceToString(vo.getDistance()));
	            Bitmap bitmap; 
	            if (TextUtils.isEmpty(vo.getPhotoName()))
	            {
	            	bitmap = BitmapFactory.decodeFile(vo.getIconName());
	            }
	            else 
	            {
	                String path = Util.convertImageNameFromJpegToPng(Util.getSpotImagePath(mWorkingPath, vo.getPhotoName()));
	                File filePath = new File(path);
	                if (filePath.exists())
	                {
	                	bitmap = BitmapFactory.decodeFile(path);
	                }
	                else
	                {
	                // A missing spot file falls back to the bundled no-image drawable, not to the
	                // icon file used when no photo name is set.
	                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.spot_icon_noimage);
	                holder.imgSpot.setImageResource(R.drawable.spot_icon_noimage);
	                }
	            }
	            if (bitmap != null) bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
	            holder.imgSpot.setImageBitmap(bitmap);
			}
			else if (vo.getType() == 2)
			{
                holder.txtName.setText(vo.getName());
                holder.txtDistance.setText(Util.distanceToString(vo.getDistance()));
                Bitmap bitmap;
                // A coupon with no photo name and a coupon whose thumbnail is missing both show
                // the bundled coupon placeholder.
                if (TextUtils.isEmpty(vo.getPhotoName()))
                {
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.coupon_icon_no_image);
                }
                else 
                {
                	// Coupon thumbnails are read by plain name from the coupon thumbnail
                	// directory, without the JPEG-to-PNG conversion used for spots.
                	String path = FileUtil.getCouponThumbnailImageDirectoryPath(mWorkingPath) + File.separator + vo.getPhotoName();
                    File filePath = new File(path);
                    if (filePath.exists())
                    {
                    bitmap = BitmapFactory.decodeFile(path);
                    }
                    else
                    {
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.coupon_icon_no_image);
                    }
                }
                if (bitmap != null) bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
                holder.imgSpot.setImageBitmap(bitmap);
			}
		}
		
		return view;
	
	}

	
	/**
	 * Follows the same rules as getViewForSearchAround for spot and coupon rows, with the same
	 * file and placeholder fallbacks.
	 */
	private View getViewForSearchDetail(int position, View convertView)
	{
		Holder holder;
		View view = convertView;
		
		if (view == null)
		{
			view = mInflater.inflate(R.layout.spot_item, null);
			view.setLayoutParams(mLayoutParams);
			holder = new Holder();
			holder.txtName        = (TextView)view.findViewById(R.id.spotItemTxtName);
			holder.imgSpot        = (ImageView)view.findViewById(R.id.spotItemImgPhoto);
			holder.txtDistance    = (TextView)view.findViewById(R.id.spotItemTxtDistance);
			holder.txtName.setLayoutParams(mLayoutParams);
			holder.imgSpot.setLayoutParams(mLayoutParams);
			holder.txtDistance.setLayoutParams(mLayoutParams);
			view.setTag(holder);
		}
		else
		{
			holder = (Holder)view.getTag();
		}
		
		SearchResultVo vo = getItem(position);
	
		if (vo != null)
		{
			// 1: スポット, 2: クーポン
			if (vo.getType() == 1)
			{
			    holder.txtName.setText(vo.getName());
			    holder.txtDistance.setText(Util.distanceToString(vo.getDistance()));
			    Bitmap bitmap;
			    if (TextUtils.isEmpty(vo.getPhotoName()))
			    {
			        bitmap = BitmapFactory.decodeFile(vo.getIconName());
			    }
			    else
			    {
			        // Spot photos use the same JPEG-to-PNG path under the working path as in the
			        // other builders.
			        String path = Util.convertImageNameFromJpegToPng(Util.getSpotImagePath(mWorkingPath, vo.getPhotoName()));
			        File filePath = new File(path);
			        if (filePath.exists())
			        {
			            bitmap = BitmapFactory.decodeFile(path);
			        }
			        else
			        {
			            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.spot_icon_noimage);
			            }
			        }
			    // Bundled drawables decode, but file paths may not.
			    if (bitmap != null) bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
			    holder.imgSpot.setImageBitmap(bitmap);
			}
            else if (vo.getType() == 2)
            {
                holder.txtName.setText(vo.getName());
                holder.txtDistance.setText(Util.distanceToString(vo.getDistance()));
                Bitmap bitmap;
                if (TextUtils.isEmpty(vo.getPhotoName()))
                {
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.coupon_icon_no_image);
                }
                else 
                {
                    String path = FileUtil.getCouponThumbnailImageDirectoryPath(mWorkingPath) + File.separator + vo.getPhotoName();
                    File filePath = new File(path);
                    if (filePath.exists())
                    {
                    bitmap = BitmapFactory.decodeFile(path);
                    }
                    else
                    {
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.coupon_icon_no_image);
                    }
                }
            if (bitmap != null) bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            holder.imgSpot.setImageBitmap(bitmap);
            }
            }
		
		    return view;
		
		}
	/**
	 * All three builders share this Holder because each inflates the same spot_item layout, so the
	 * tag of a recycled tile always matches it.
	 */
	private class Holder {
		private TextView  txtName;
		private TextView  txtDistance;
		private ImageView imgSpot;
	}

}
