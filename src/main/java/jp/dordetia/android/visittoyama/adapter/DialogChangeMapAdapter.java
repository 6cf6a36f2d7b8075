/*
 * Binds a list of MapListVo entries to single-line rows for a map-change dialog, showing each
 * entry's name. getView inflates a row only when no recycled view is given, and it stores the
 * row's TextView in a Holder tag so that reused rows skip the lookup.
 */
package jp.dordetia.android.visittoyama.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.dordetia.android.visittoyama.R;
import jp.dordetia.android.visittoyama.vo.MapListVo;

public class DialogChangeMapAdapter extends ArrayAdapter<MapListVo> {
	
	private LayoutInflater mInflater;

	public DialogChangeMapAdapter(Context context, int textViewResourceId, List<MapListVo> aList) {
		super(context, 0, aList);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View view = convertView;
		
		if (view == null)
		{
			// Inflating with a null root means the inflater does not apply the layout parameters
			// of the row's XML root.
			view = mInflater.inflate(R.layout.dialog_change_map_row, null);
			holder = new Holder();
			holder.textView = (TextView)view.findViewById(R.id.dialogChangeMapTxt);
			view.setTag(holder);
		}
		else
		{
			holder = (Holder)view.getTag();
		}
		
		MapListVo vo = getItem(position);
		if (vo != null)
		{
			holder.textView.setText(vo.getName());
		}
		
		return view;
	}
	

	private class Holder {
		private TextView textView;
	}
	
}
