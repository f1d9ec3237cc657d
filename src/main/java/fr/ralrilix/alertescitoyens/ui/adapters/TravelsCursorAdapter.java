/*
 * Binds a cursor of travels, with columns name, _id and is_default, to list_item_editable rows
 * showing a name and a delete button. The button is tagged with the row id and shown only in edit
 * mode and only for rows that are not the default. setEditMode just stores the flag, so rows
 * change only when they are bound again.
 */
package fr.ralrilix.alertescitoyens.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import fr.ralrilix.alertescitoyens.R;

public class TravelsCursorAdapter extends CursorAdapter {

	public static class ViewHolder{
		private TextView nameTV;
		private ImageButton deleteBT;
		
		/**
		 * Set to the row's _id on every bind, so code holding the view can tell which row it shows
		 * now.
		 */
		public int itemID;
	}
	
	/**
	 * -1 means not yet looked up; bindView repeats the lookup while it stays -1.
	 */
	private int mColName = -1;
	private int mColID = -1;
	private int mColIsDefault = -1;
	private int mID;
	private String mName;
	private boolean mIsEditMode = false;
	private boolean isDefaultAddress = false;
	private LayoutInflater mInflater;
	
	public TravelsCursorAdapter(Context context, Cursor c){
		super(context, c);
		mInflater = LayoutInflater.from(context);
		initColIndexes(c);
	}
	
	public void setEditMode(boolean isEditMode){
		mIsEditMode = isEditMode;
	}
	
	private void initColIndexes(Cursor c){
		mColName = c.getColumnIndex("name");
		mColID = c.getColumnIndex("_id");
		mColIsDefault = c.getColumnIndex("is_default");
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.list_item_editable, parent, false);
		
		ViewHolder holder = new ViewHolder();
		holder.nameTV = (TextView) v.findViewById(R.id.name);
		holder.deleteBT = (ImageButton) v.findViewById(R.id.delete);
		v.setTag(holder);
		
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
		ViewHolder holder = (ViewHolder) v.getTag();
		
		if(mColName == -1)initColIndexes(c);
		
		mID = c.getInt(mColID);
		mName = c.getString(mColName);
		// Only a value of 1 marks the default row; any other value counts as not default.
		isDefaultAddress = (c.getInt(mColIsDefault)==1);
		
		holder.nameTV.setText(mName);
		// The boxed id lets a delete handler find the row from the button alone.
		holder.deleteBT.setTag(Integer.valueOf(mID));
		// In edit mode, a row with is_default 0 shows the button and a row with is_default 1 hides
		// it; outside edit mode every button is hidden.
		holder.deleteBT.setVisibility((!mIsEditMode || isDefaultAddress)? View.GONE : View.VISIBLE);
		
		holder.itemID = mID;
	}
}
