/*
 * Shows VigiCrue zones as list rows, each with the zone's name and a coloured square for the
 * highest status among its rivers. The zones are given once at construction, either as a single
 * zone or as the values of a map, and a map's values are then sorted by name, ignoring case.
 * Nothing changes the list afterwards. getView inflates a row only when no recycled view is passed
 * in. It keeps the row's two child views in a holder stored as the view's tag and sets the text
 * and colour again on every call.
 */
package fr.ralrilix.alertescitoyens.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.VigiCrueZone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class VigiCrueBaseAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<VigiCrueZone> mItems = new ArrayList<VigiCrueZone>();
    private Context mContext;

    /**
     * Wraps a single zone, so the list has exactly one row and nothing needs sorting.
     */
    public VigiCrueBaseAdapter(Context context, VigiCrueZone vigiCrueZone) {
        mContext = context;
        mItems.add(vigiCrueZone);
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Map keys are dropped. A HashMap gives its values in no set order, so the sort fixes the
     * display order. Zones with equal names ignoring case, such as "Loire" and "LOIRE", keep the
     * order the map gave, because Collections.sort is stable.
     */
    public VigiCrueBaseAdapter(Context context, HashMap<Integer, VigiCrueZone> vigiCrueZones) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItems.addAll(vigiCrueZones.values());
        Collections.sort(mItems, vigiCrueZoneComparator);
    }

    static Comparator<VigiCrueZone> vigiCrueZoneComparator = new Comparator<VigiCrueZone>() {
        @Override
        public int compare(VigiCrueZone object1, VigiCrueZone object2) {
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
        private TextView nameTV;
        private ImageView statusIV;
        public int itemID;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not any id of the zone.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        ViewHolder holder;

        // Only a fresh row is inflated and has its children looked up. A recycled row brings back,
        // through its tag, the holder that was stored here.
        if (convertView == null) {
            v = mInflater.inflate(R.layout.vigicrue_list_item, parent, false);

            holder = new ViewHolder();
            holder.nameTV = (TextView) v.findViewById(R.id.name);
            holder.statusIV = (ImageView) v.findViewById(R.id.status);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        holder.nameTV.setText(mItems.get(position).getName());

        int status = mItems.get(position).getHigherStatusFromRivers();

        // Status 1 to 4 maps to green, yellow, orange and red; any other value clears the
        // background a recycled row may hold.
        switch (status) {
            case 1:
                holder.statusIV.setBackgroundResource(R.drawable.bg_green);
                break;
            case 2:
                holder.statusIV.setBackgroundResource(R.drawable.bg_yellow);
                break;
            case 3:
                holder.statusIV.setBackgroundResource(R.drawable.bg_orange);
                break;
            case 4:
                holder.statusIV.setBackgroundResource(R.drawable.bg_red);
                break;
            default:
                holder.statusIV.setBackgroundResource(R.drawable.transparent);
                break;
        }

        return v;
    }
}
