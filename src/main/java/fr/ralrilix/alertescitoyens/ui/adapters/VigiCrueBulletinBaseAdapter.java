/*
 * Lists VigiCrue bulletins as rows that reuse the zone row layout. Each row is labelled with the
 * national bulletin string and coloured by that bulletin's overall status. The bulletins come from
 * a single instance or from the values of a map, and a map's values are sorted by their date text,
 * ignoring case. Rows are inflated once and are bound again later through a holder kept in the
 * view's tag.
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
import fr.ralrilix.alertescitoyens.data.VigiCrueBulletin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class VigiCrueBulletinBaseAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<VigiCrueBulletin> mItems = new ArrayList<VigiCrueBulletin>();
    private Context mContext;
    
    /**
     * A single bulletin gives a one-row list with no sorting.
     */
    public VigiCrueBulletinBaseAdapter(Context context, VigiCrueBulletin vigiCrueBulletin) {
        mContext = context;
        mItems.add(vigiCrueBulletin);
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Dates are compared as text, so the rows follow time order only when the date format's
     * character order matches it, as in a year-first format.
     */
    public VigiCrueBulletinBaseAdapter(Context context, HashMap<Integer, VigiCrueBulletin> vigiCrueBulletinList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItems.addAll(vigiCrueBulletinList.values());
        Collections.sort(mItems, vigiCrueBulletinComparator);
    }

    static Comparator<VigiCrueBulletin> vigiCrueBulletinComparator = new Comparator<VigiCrueBulletin>() {
        @Override
        public int compare(VigiCrueBulletin object1, VigiCrueBulletin object2) {
            return object1.getDate().compareToIgnoreCase(object2.getDate());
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
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        ViewHolder holder;

        // A new row is inflated and its children are cached in a holder tag. A recycled row reuses
        // that holder without looking the children up again.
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

        // Every row reads as the national bulletin, the one the list screen shows; the status is
        // that of the bulletin at this position.
        holder.nameTV.setText(R.string.vigicrue_national);

        // Statuses 1 to 4 pick green, yellow, orange or red for the square. The default branch
        // sets no background.
        int status = mItems.get(position).getOverallStatus();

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
                break;
        }

        return v;
    }
}
