package fr.ralrilix.alertescitoyens.ui.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.ui.activities.alert.AlertsListActivity;
import fr.ralrilix.alertescitoyens.ui.adapters.AlertsCursorAdapter;

/**
 * Hosts must be an AlertsListActivity whose mCursor is ready by onActivityCreated, and must
 * implement OnItemSelectedListener.
 */
public class AlertsListFragment extends ListFragment {
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//Ajout d'un header transparent pour avoir une marge en fonction du contenu de la vue en fond
		getListView().setCacheColorHint(Color.TRANSPARENT);
		
		// The invisible, non-selectable header takes the height of one alert row, so the first
		// real row starts below the backdrop.
		View header = getLayoutInflater(savedInstanceState).inflate(R.layout.item_alert, null);
		header.setVisibility(View.INVISIBLE);
		
		getListView().addHeaderView(header, null, false);
		//Ajout d'un deuxieme header identique
		View secondHeader = getLayoutInflater(savedInstanceState).inflate(R.layout.item_alert, null);
		secondHeader.setVisibility(View.INVISIBLE);
		getListView().addHeaderView(secondHeader, null, false);
		getListView().setDividerHeight(0);
		
		//Mise en place de l'adapter custom qui affiche une ligne par alerte
		setListAdapter(new AlertsCursorAdapter(getActivity(), ((AlertsListActivity)getActivity()).mCursor));
	}

	// The container Activity must implement this interface so the frag can deliver messages
	public interface OnItemSelectedListener {
		/** Called by AlertsListFragment when a list item is selected */
		public void OnItemSelected(int position);
	}
	
	/**
	 * Passes the adapter row id, not the position, so the header rows do not shift the value. The
	 * cast drops ids beyond int range.
	 */
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // appel sur le clic d'une ligne
		mListener.OnItemSelected((int)id);
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host that does not implement the interface fails here on attach, not later on the
            // first click.
            mListener = (OnItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
        }
	}

    private OnItemSelectedListener mListener;
}
