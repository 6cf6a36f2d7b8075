/*
 * Shows search hits as rows with a shop picture, shop name, distance and coupon name. getView
 * reuses rows through a Holder tag. It treats getShopImg as a full file path and uses it only when
 * it is non-empty and the file exists; otherwise it decodes the item's icon file.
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
import jp.dordetia.android.visittoyama.vo.SearchListVo;

public class SearchListAdapter extends ArrayAdapter<SearchListVo>
{
	/** インフレーター */
	private LayoutInflater mLayoutInflater;
	
	
	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param aList SearchListVo　リスト
	 */
	public SearchListAdapter(Context context, List<SearchListVo> aList)
	{
		super(context, 0, aList);
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		
		if (convertView == null)
		{
			holder = new Holder();
			// The row is inflated without a parent, so the layout parameters of the XML root are
			// not applied here.
			convertView = mLayoutInflater.inflate(R.layout.search_list_item, null);
			holder.imgSpot       = (ImageView)convertView.findViewById(R.id.searchListItemImgSpot);
			holder.txtName       = (TextView)convertView.findViewById(R.id.searchListItemTxtName);
			holder.txtDistance   = (TextView)convertView.findViewById(R.id.searchListItemTxtDistance);
			holder.txtCouponName = (TextView)convertView.findViewById(R.id.searchListItemTxtCouponName);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder)convertView.getTag();
		}
		
		SearchListVo vo = getItem(position);
		if (vo != null)
		{
			// An empty shop image and a missing file both fall back to the same icon path, so the
			// row tries one of the two files in every case.
			if (TextUtils.isEmpty(vo.getShopImg()))
			{
				holder.imgSpot.setImageBitmap(BitmapFactory.decodeFile(vo.getIconName()));
			}
			else
			{
				File filePath = new File(vo.getShopImg());
				if (filePath.exists())
				{
					holder.imgSpot.setImageBitmap(BitmapFactory.decodeFile(vo.getShopImg()));
				}
				else
				{
					holder.imgSpot.setImageBitmap(BitmapFactory.decodeFile(vo.getIconName()));
				}
			}
			
			holder.txtName.setText(vo.getShopName());
			holder.txtDistance.setText(vo.getDistance());
			
			// This adapter fills the coupon-name field, unlike FavoriteListAdapter, which uses the
			// same layout but never touches that field.
			holder.txtCouponName.setText(vo.getCouponName());
		}
		
		return convertView;
	}
	

	private class Holder
	{
		private ImageView imgSpot;
		private TextView  txtName;
		private TextView  txtDistance;
		private TextView  txtCouponName;
	}
	
}
