/*
 * Lists VigiMeteo departments as rows of the form code, dash, name, each with a square coloured by
 * the department's status. The constructor sorts the given list by department code, ignoring case,
 * and builds a lookup from code to name out of two resource arrays paired by index. getView builds
 * each row's text from that lookup and parses the text status into a number to pick a colour. It
 * recycles rows through a holder kept in the view's tag.
 */
package fr.ralrilix.alertescitoyens.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilix.framework.utils.PzString;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.VigiMeteoDepartement;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VigiMeteoBaseAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<VigiMeteoDepartement> mItems;
    private Context mContext;
    Map<String, String> departements;

    public VigiMeteoBaseAdapter(Context context, List<VigiMeteoDepartement> vigiMeteoDepartements) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The caller's list is kept by reference, not copied. The sort below therefore reorders it
        // in place, and later changes to it appear in this adapter.
        mItems = vigiMeteoDepartements;
        Collections.sort(mItems, vigiMeteoDepartementComparator);

        this.departements = new HashMap<String, String>();
        String[] departements_code = context.getResources().getStringArray(R.array.departements_code_fr);
        String[] departements_name = context.getResources().getStringArray(R.array.departements_name_fr);
        // Codes and names are matched by index, so the names array must be at least as long as the
        // codes array. A repeated code keeps the last name put for it.
        for (int i = 0; i < departements_code.length; i++) {
            this.departements.put(departements_code[i], departements_name[i]);
        }
    }

    static Comparator<VigiMeteoDepartement> vigiMeteoDepartementComparator = new Comparator<VigiMeteoDepartement>() {
        @Override
        public int compare(VigiMeteoDepartement object1, VigiMeteoDepartement object2) {
            // Codes compare as text: "10" sorts before "2", and "2A" sorts after "29".
            return object1.getId().compareToIgnoreCase(object2.getId());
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        ViewHolder holder;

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

        String departmentNbr = mItems.get(position).getId();

        // A code missing from the lookup returns null, which string concatenation prints as the
        // word null.
        holder.nameTV.setText(departmentNbr + " - " + getDepartementName(departmentNbr));

        String status = mItems.get(position).getStatus();

        // A status that this check treats as empty gets a clear square. Any other text goes to
        // Integer.valueOf, so it must be a plain decimal integer such as "3".
        if (!PzString.isEmptyOrNullOrStringNull(status)) {
            switch (Integer.valueOf(status)) {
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
        } else {
            holder.statusIV.setBackgroundResource(R.drawable.transparent);
        }
        return v;
    }

    /**
     * Builds the lookup key from the code. A two-character code gains "A0", so "75" looks up
     * "A075" and "2A" looks up "A02A". Longer codes gain only "A", so "971" looks up "A971".
     */
    private String getDepartementName(String departementNbr) {
        if (departementNbr.length() == 2) {
            return this.departements.get("A0" + departementNbr);
        }
        return this.departements.get("A" + departementNbr);
    }
}
