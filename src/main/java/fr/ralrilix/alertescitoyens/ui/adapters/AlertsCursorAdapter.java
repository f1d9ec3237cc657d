/*
 * Binds a cursor of alerts, with columns name, start_time and icon, to item_alert rows. Each row
 * shows the alert name, its start date and an icon fetched with AQuery. newView inflates a row and
 * caches its child views in a ViewHolder. bindView fills those views for the cursor's current row
 * and picks a background level from the row's position.
 */
package fr.ralrilix.alertescitoyens.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralrilix.framework.utils.PzDate;
import com.ralrilix.framework.utils.PzString;

import fr.ralrilix.alertescitoyens.R;

public class AlertsCursorAdapter extends CursorAdapter{
	
	/**
	 * Scratch values for the row being bound, overwritten on every bindView call.
	 */
	private String mName;
	private String mDate;
	private String mIconUrl;
	
	private int mPadding;
	/**
	 * -1 means not yet looked up; bindView repeats the lookup while it stays -1, including when
	 * the cursor has no "name" column.
	 */
	private int mColName = -1;
	private int mColDate = -1;
	private int mColIconUrl;
	private LayoutInflater mInflater;
	private AQuery aq;
	private DisplayMetrics mMetrics;
	
	public AlertsCursorAdapter(Context context, Cursor c){
		super(context, c);
		mInflater = LayoutInflater.from(context);
		initColIndexes(c);
		
		// Picture widget
		aq = new AQuery(context);
		
		/*
	     * Setting up metrics for later
	     */
	    mMetrics = new DisplayMetrics();
	    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
	    // A 10 dp padding converted to pixels; at density 1.5 this gives 15 px.
	    mPadding = (int) (10 * mMetrics.density);
	}
	
	private void initColIndexes(Cursor c){
		mColName = c.getColumnIndex("name");
		mColDate = c.getColumnIndex("start_time");
		mColIconUrl = c.getColumnIndex("icon");
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.item_alert, parent, false);
		
		ViewHolder holder = new ViewHolder();
		holder.nameTV = (TextView) v.findViewById(R.id.alert_nameTV);
		holder.descriptionTV = (TextView) v.findViewById(R.id.alert_descriptionTV);
		holder.iconIV = (ImageView) v.findViewById(R.id.alert_pictoIV);
		v.setTag(holder);
		
		return v;
	}
	
	@Override
	public void bindView(View v, Context context, Cursor c){
		ViewHolder holder = (ViewHolder) v.getTag();
		
		if(mColName == -1) initColIndexes(c);
		int pos = c.getPosition();
		
		// The level-list background is set on every bind because recycled rows keep the previous
		// row's level. For a cursor of three rows, positions 0, 1 and 2 get levels 2, 4 and 3. A
		// single-row cursor keeps the drawable's default level.
		v.setBackgroundResource(R.drawable.background_alert_list_item_level_list);
		if(c.getCount() != 1){
			if(pos == 0){
				v.getBackground().setLevel(2); // Top
			}else if(pos == c.getCount() - 1){
				v.getBackground().setLevel(3); // Bottom
			}else{
				v.getBackground().setLevel(4); // Middle
			}
		}
		// Setting a background can replace the view's padding with the drawable's own, so the
		// padding is applied after it.
		v.setPadding(mPadding, mPadding, mPadding, mPadding);
		
		mName = c.getString(mColName);
		// start_time is shown as day-month-year, for example 05-03-2021.
		mDate = PzDate.getFormattedDateFromString(c.getString(mColDate), "dd-MM-yyyy");
		holder.nameTV.setText(mName);
		holder.descriptionTV.setText(mDate);
		
		String imageUrl = c.getString(mColIconUrl);
		// Rows with no usable icon URL fall back to the bundled picto_alerte drawable.
		if(PzString.isEmptyOrNullOrStringNull(imageUrl)){
			aq.id(holder.iconIV).image(R.drawable.picto_alerte);
		}else{
			aq.id(holder.iconIV).image(imageUrl.replace("http://", "https://"));
		}
	}
	
	static class ViewHolder{
		private TextView nameTV;
		private TextView descriptionTV;
		private ImageView iconIV;
	}
}
