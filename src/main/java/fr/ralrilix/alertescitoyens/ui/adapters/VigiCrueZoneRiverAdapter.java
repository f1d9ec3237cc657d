/*
 * Lists the rivers of a VigiCrue zone. Each row shows the river name and a coloured label that
 * names its status colour. Rivers are taken from a map's values and sorted by name, ignoring case.
 * getItemId reports each river's own id rather than its position. getView recycles rows through a
 * holder in the view's tag and gives the final row a different background drawable from the
 * others.
 */
package fr.ralrilix.alertescitoyens.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.VigiCrueRiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class VigiCrueZoneRiverAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<VigiCrueRiver> mItems = new ArrayList<VigiCrueRiver>();
    private Context mContext;

    /**
     * The rivers are sorted once, here. No method changes the list later, so new data needs a new
     * adapter.
     */
    public VigiCrueZoneRiverAdapter(Context context, HashMap<Integer, VigiCrueRiver> rivers) {
        mContext = context;
        mItems.addAll(rivers.values());
        Collections.sort(mItems, vigiCrueRiverComparator);
        mInflater = LayoutInflater.from(mContext);
    }

    static Comparator<VigiCrueRiver> vigiCrueRiverComparator = new Comparator<VigiCrueRiver>() {
        @Override
        public int compare(VigiCrueRiver object1, VigiCrueRiver object2) {
            return object1.getName().compareToIgnoreCase(object2.getName());
        }

    };

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    public static class ViewHolder {
        private TextView textTV;
        private TextView imageTV;
        public int itemID;
    }

    @Override
    public long getItemId(int position) {
        // Returns the river's id, so the id follows the river rather than its row position.
        return mItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        ViewHolder holder;

        if (convertView == null) {
            // This adapter uses the bulletin row layout, not the zone row layout the other
            // adapters use.
            v = mInflater.inflate(R.layout.vigicrue_bulletin_list_item, parent,
                    false);

            holder = new ViewHolder();
            holder.textTV = (TextView) v.findViewById(R.id.item_name);
            // The status cell is a TextView, so it can carry both a colour background and the
            // colour's name.
            holder.imageTV = (TextView) v.findViewById(R.id.item_image);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        // Both branches set the background on every bind, because a recycled view may have been
        // the last row before. Each row gets its own drawable.
        if (position == mItems.size() - 1) { // we are in the last element
            // With three rivers, position 2 gets webcell_top_crop and positions 0 and 1 get
            // bg_cell. An empty list has no position equal to size minus one.
            v.setBackgroundResource(R.drawable.webcell_top_crop);
        } else {
            v.setBackgroundResource(R.drawable.bg_cell);
        }

        holder.textTV.setText(mItems.get(position).getName());

        int status = mItems.get(position).getStatus();

        // Statuses 1 to 4 set both the colour and its label. Any other value clears both, as a
        // recycled row may hold another river's.
        switch (status) {
            case 1:
                holder.imageTV.setBackgroundResource(R.drawable.bg_green);
                // The colour names are read through the row's own context, not the stored one.
                holder.imageTV
                        .setText(v.getContext().getResources()
                                .getString(R.string.global_color_green));
                break;
            case 2:
                holder.imageTV.setBackgroundResource(R.drawable.bg_yellow);
                holder.imageTV
                        .setText(v.getContext().getResources()
                                .getString(R.string.global_color_yellow));
                break;
            case 3:
                holder.imageTV.setBackgroundResource(R.drawable.bg_orange);
                holder.imageTV
                        .setText(v.getContext().getResources()
                                .getString(R.string.global_color_orange));
                break;
            case 4:
                holder.imageTV.setBackgroundResource(R.drawable.bg_red);
                holder.imageTV.setText(v.getContext().getResources()
                        .getString(R.string.global_color_red));
                break;
            default:
                holder.imageTV.setBackgroundResource(R.drawable.transparent);
                holder.imageTV.setText("");
                break;
        }
        return v;
    }

}
