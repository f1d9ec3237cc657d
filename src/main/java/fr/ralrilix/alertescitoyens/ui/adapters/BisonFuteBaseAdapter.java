/*
 * Lists BisonFuteData entries, one bisonfute_list_item row per entry showing its name. Rows are
 * recycled through convertView with a ViewHolder. The last row gets its own background selector.
 * Count and items come straight from the list, and each item's id is its position.
 */
package fr.ralrilix.alertescitoyens.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.BisonFuteData;

import java.util.ArrayList;

public class BisonFuteBaseAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<BisonFuteData> bisonFuteDatas;
	private Context context;

	public ArrayList<BisonFuteData> getBisonFuteDatas() {
		return bisonFuteDatas;
	}

	public void setBisonFuteDatas(ArrayList<BisonFuteData> bisonFuteDatas) {
		// Swaps the list without calling notifyDataSetChanged, so the caller must notify for the
		// list to redraw.
		this.bisonFuteDatas = bisonFuteDatas;
	}

	/**
	 * Constructor
	 */
	public BisonFuteBaseAdapter(Context context, ArrayList<BisonFuteData> bisonFutes) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.bisonFuteDatas = bisonFutes;
	}

	@Override
	public int getCount() {
		// The list must not be null, since its size is read directly.
		return this.bisonFuteDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return this.bisonFuteDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the item layout's root layout parameters are not
			// applied against the list.
			convertView = inflater.inflate(R.layout.bisonfute_list_item, null);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.bisonFuteListItemTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BisonFuteData data = bisonFuteDatas.get(position);
		
		// The background is chosen on every call because a recycled row may carry the other
		// selector. With four items, only position 3 gets btn_last_info_selector.
		if(position == bisonFuteDatas.size() - 1 ){
			convertView.setBackgroundDrawable((context.getResources().getDrawable(R.drawable.btn_last_info_selector)));
		}else{
			convertView.setBackgroundDrawable((context.getResources().getDrawable(R.drawable.btn_info_selector)));
		} 
		
		holder.titleTextView.setText(data.getName());
		
		return convertView;
	}

	private class ViewHolder {
		private TextView titleTextView;
	}
}
