/*
 * Shows bookmarked spots and user favorites in a list, each row with a name, a distance string and
 * a picture. getView reuses rows through a Holder tag and picks the picture by the item's type.
 * For spots it looks up a photo name in SpotDb and loads a PNG from the working directory, falling
 * back to the item's icon file. For user favorites it uses a bundled drawable chosen from the
 * item's image name.
 */
package jp.dordetia.android.visittoyama.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import jp.dordetia.android.visittoyama.R;
import jp.dordetia.android.visittoyama.sqlite.SpotDb;
import jp.dordetia.android.visittoyama.util.Constants;
import jp.dordetia.android.visittoyama.util.Util;
import jp.dordetia.android.visittoyama.vo.FavoriteListVo;

public class FavoriteListAdapter extends ArrayAdapter<FavoriteListVo>
{
	/** インフレーター */
	private LayoutInflater      mInflater;
	/** 作業ディレクトリ */
	private String              mWorkingDir;
	/** DB接続 */
	private SpotDb              mSpotDb;
	
	
	/**
	* コンストラクタ
	* 
	* @param context コンテキスト
	* @param aList ArrayList
	* @param workingDir String workingDir
	* @param spotDb SpotDb
	*/
	public FavoriteListAdapter(Context context, List<FavoriteListVo> aList, String workingDir, SpotDb spotDb)
	{
		super(context, 0, aList);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWorkingDir = workingDir;
		mSpotDb = spotDb;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		View view = convertView;
		
		if (view == null)
		{
			// This reuses the same search_list_item layout as SearchListAdapter, so the view ids
			// carry that layout's prefix.
			view = mInflater.inflate(R.layout.search_list_item, null);
			holder = new Holder();
			holder.txtName        = (TextView)view.findViewById(R.id.searchListItemTxtName);
			holder.txtDistance    = (TextView)view.findViewById(R.id.searchListItemTxtDistance);
			holder.imgSpot        = (ImageView)view.findViewById(R.id.searchListItemImgSpot);
			
			view.setTag(holder);
		}
		else
		{
			holder = (Holder)view.getTag();
		}
		
		FavoriteListVo vo = getItem(position);
		
		if (vo != null)
		{
			holder.txtName.setText(vo.getName());
			
			holder.txtDistance.setText(vo.getDistance());
			
			// 1: スポット
			if (vo.getType() == Constants.Database.BOOKMARK_CATEGORY_SPOT)
			{
				// A SpotDb query runs on every getView for a spot row, so scrolling repeats the
				// lookup for each row that becomes visible.
				String photoName = mSpotDb.getPhotoName(vo.getId());
			
				if (TextUtils.isEmpty(photoName))
				{
					holder.imgSpot.setImageBitmap(BitmapFactory.decodeFile(vo.getIconName()));
				}
				else
				{
					// The stored photo name becomes a path under the working directory with its
					// extension switched from JPEG to PNG. That PNG file must exist, otherwise the
					// icon file is decoded instead.
					String path = Util.convertImageNameFromJpegToPng(Util.getSpotImagePath(mWorkingDir, photoName));
					File filePath = new File(path);
				
					if (filePath.exists())
					{
						holder.imgSpot.setImageBitmap(BitmapFactory.decodeFile(path));
					}
					else
					{
						holder.imgSpot.setImageBitmap(BitmapFactory.decodeFile(vo.getIconName()));
					}
				}
			}
			// 2: お気に入り
			else if (vo.getType() == Constants.Database.BOOKMARK_CATEGORY_USER)
			{
				// Favorites draw from app resources rather than files, so no existence check is
				// needed here.
				holder.imgSpot.setImageResource(Util.getFavoriteImageResourceId(vo.getImgName(), false));
			}
		}
		
		return view;
	}
	

	private class Holder {
		private TextView  txtName;
		private TextView  txtDistance;
		private ImageView imgSpot;
	}
	
}
