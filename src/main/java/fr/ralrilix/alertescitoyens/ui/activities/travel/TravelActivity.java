/*
 * Lists the user's travels in three sections (past, current and coming), each backed by its own
 * QueryManager cursor and TravelsCursorAdapter. onCreate builds the views and adapters once, and
 * onResume requeries all three cursors, hides empty sections and sets the header button. The
 * header button flips an edit flag shared by every adapter. Tapping a row opens
 * TravelModificationActivity in display mode. Deleting goes through a confirmation dialog that
 * sends the stored travel id to DataService, whose reply reaches onResponseReceived and triggers
 * another refresh.
 */
package fr.ralrilix.alertescitoyens.ui.activities.travel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilix.framework.utils.PzUI;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.DataService;
import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;
import fr.ralrilix.alertescitoyens.ui.adapters.TravelsCursorAdapter;

public class TravelActivity extends BaseActivity {
  private ListView mListComing;
  private ListView mListCurrent;
  private ListView mListPast;
  private TextView mListComingTitle;
  private TextView mListCurrentTitle;
  private TextView mListPastTitle;
  private TextView mNoData;
  
  /**
   * Edit mode shared by all three adapters; it starts false and is flipped only by
   * onHeadRightClick.
   */
  private boolean mIsUpdateMode = false;
  /**
   * Travel id picked for deletion, held between the delete tap and the dialog's confirm; -1 when
   * no deletion is pending.
   */
  private int     mTravelID     = -1;

  private Cursor mCursorPast;
  private Cursor mCursorCurrent;
  private Cursor mCursorComing;
  private TravelsCursorAdapter mAdapterPast;
  private TravelsCursorAdapter mAdapterCurrent;
  private TravelsCursorAdapter mAdapterComing;
  
  /**
   * Ids passed to showDialog and matched in onCreateDialog's switch.
   */
  private static final int DATA_SERVICE_ERROR_DIALOG = 1;
  private static final int TRAVEL_DELETION_DIALOG    = 2;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.deplacement_list);
    
    initViews();
    initLists();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Runs after onCreate, whose initLists must already have built the adapters, and again on each
    // return from TravelModificationActivity, so added or edited travels appear.
    refreshList();
  }

  private void initViews() {
    mListComing       = (ListView) findViewById(R.id.coming_travel_list);
    mListCurrent      = (ListView) findViewById(R.id.current_travel_list);
    mListPast         = (ListView) findViewById(R.id.past_travel_list);
    mListComingTitle  = (TextView) findViewById(R.id.coming_travel_list_title);
    mListCurrentTitle = (TextView) findViewById(R.id.current_travel_list_title);
    mListPastTitle    = (TextView) findViewById(R.id.past_travel_list_title);
    mNoData           = (TextView) findViewById(R.id.no_data);
  }
  
  private void initLists() {
    mListPast.setOnItemClickListener(onItemClickListener);
    mListCurrent.setOnItemClickListener(onItemClickListener);
    mListComing.setOnItemClickListener(onItemClickListener);

    // Recuperation des données
    mCursorPast    = QueryManager.getInstance().getPastTravels();
    mCursorCurrent = QueryManager.getInstance().getCurrentTravels();
    mCursorComing  = QueryManager.getInstance().getComingTravels();

    // Handing the cursors to the activity ties their deactivation, requery and closing to its
    // lifecycle.
    startManagingCursor(mCursorPast);
    startManagingCursor(mCursorCurrent);
    startManagingCursor(mCursorComing);
    
    // Construction des adapters
    mAdapterPast    = new TravelsCursorAdapter(this, mCursorPast);
    mAdapterCurrent = new TravelsCursorAdapter(this, mCursorCurrent);
    mAdapterComing  = new TravelsCursorAdapter(this, mCursorComing);
    
    // Applies the current edit flag so the new adapters start in the same mode the header button
    // shows.
    mAdapterPast.setEditMode(mIsUpdateMode);
    mAdapterCurrent.setEditMode(mIsUpdateMode);
    mAdapterComing.setEditMode(mIsUpdateMode);

    mListPast.setAdapter(mAdapterPast);
    mListCurrent.setAdapter(mAdapterCurrent);
    mListComing.setAdapter(mAdapterComing);
  }
  
  /**
   * Requeries the existing cursors in place, so the adapters keep the same cursor objects and only
   * need a data-changed notice.
   */
  private void refreshList() {
    (mAdapterPast.getCursor()).requery();
    (mAdapterCurrent.getCursor()).requery();
    (mAdapterComing.getCursor()).requery();
    
    mAdapterPast.notifyDataSetChanged();
    mAdapterCurrent.notifyDataSetChanged();
    mAdapterComing.notifyDataSetChanged();
    
    // Each section and its title are hidden together when its adapter has no rows; for example,
    // with no past travels only the current and coming sections remain visible.
    mListPast.setVisibility(mAdapterPast.isEmpty()       ? View.GONE : View.VISIBLE);
    mListPastTitle.setVisibility(mAdapterPast.isEmpty()  ? View.GONE : View.VISIBLE);
    mListCurrent.setVisibility(mAdapterCurrent.isEmpty() ? View.GONE : View.VISIBLE);
    mListCurrentTitle.setVisibility(mAdapterCurrent.isEmpty() ? View.GONE : View.VISIBLE);
    mListComing.setVisibility(mAdapterComing.isEmpty()   ? View.GONE : View.VISIBLE);
    mListComingTitle.setVisibility(mAdapterComing.isEmpty()   ? View.GONE : View.VISIBLE);
    
    // Called after the data and visibility updates, so the helper works on the requeried rows of
    // each list.
    PzUI.setListViewHeightBasedOnChildren(mListPast, 40);
    PzUI.setListViewHeightBasedOnChildren(mListCurrent, 40);
    PzUI.setListViewHeightBasedOnChildren(mListComing, 40);
    
    // With all three sections empty, the no-data text shows and the header button gets false and
    // no label id; otherwise it gets true and the label for the current mode.
    if (mAdapterPast.isEmpty() && mAdapterCurrent.isEmpty() && mAdapterComing.isEmpty()) {
      mNoData.setVisibility(View.VISIBLE);
      toggleHeadRightButton(false, false, -1);
    } else {
      mNoData.setVisibility(View.GONE);
      toggleHeadRightButton(true, false, mIsUpdateMode ? R.string.global_confirm : R.string.global_update);
    }
  }
  
  public void onHeadRightClick(View v) {
    // Each tap flips the mode: the Update label leads into edit mode, whose Confirm label leads
    // back out.
    mIsUpdateMode = !mIsUpdateMode;
    
    toggleHeadRightButton(true, false, mIsUpdateMode ? R.string.global_confirm : R.string.global_update);
    
    mAdapterPast.setEditMode(mIsUpdateMode);
    mAdapterCurrent.setEditMode(mIsUpdateMode);
    mAdapterComing.setEditMode(mIsUpdateMode);

    // Redraws every row so each one picks up the new edit flag.
    mAdapterPast.notifyDataSetChanged();
    mAdapterCurrent.notifyDataSetChanged();
    mAdapterComing.notifyDataSetChanged();
  }
  
  public void onAddClick(View v) {
    Intent i = new Intent(this, TravelModificationActivity.class);
    i.putExtra("extra_mode", TravelModificationActivity.MODE_ADD);
    startActivity(i);
  }
  
  public void onItemDeleteClick(View v) {
    // The delete control's tag must hold the travel id as an Integer, and a missing tag fails on
    // unboxing. The id is kept in a field because the dialog's confirm listener reads it later.
    mTravelID = (Integer) v.getTag();
    showDialog(TRAVEL_DELETION_DIALOG);
  }
  
  private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
      Intent i = new Intent(TravelActivity.this, TravelModificationActivity.class);
      i.putExtra("extra_mode", TravelModificationActivity.MODE_DISPLAY);
      // Row views carry a ViewHolder tag whose itemID identifies the travel to display.
      i.putExtra("extra_travel_id", ((TravelsCursorAdapter.ViewHolder) v.getTag()).itemID);
      startActivity(i);
    }
  };
  
  @Override
  public void onResponseReceived(Context context, Intent intent) {
    int typeRequest  = intent.getIntExtra("iType", -1);
    // A reply without oRes defaults to the error code and counts as a failure. The two checks
    // below are independent, so a failed deletion reply both shows the error dialog and refreshes
    // the lists.
    int statusCode   = intent.getIntExtra("oRes", DataService.RESPONSE_CODE_ERROR);
    
    // Fermeture de la ProgressDialog si necessaire
    if (mProgressDialog != null)
      mProgressDialog.dismiss();
    
    // Affichage d'une erreur globale
    if (statusCode == DataService.RESPONSE_CODE_ERROR)
      showDialog(DATA_SERVICE_ERROR_DIALOG);
    
    // Mise a jour de la liste des deplacements
    if (typeRequest == DataService.TYPE_ADDRESS_DELETION)
      refreshList();
  }
  
  /**
   * The activity caches each dialog after its first showDialog call, so these builders run once
   * per id. The confirm listener therefore reads mTravelID at click time instead of capturing it
   * at build time.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
    switch(id) {
      case DATA_SERVICE_ERROR_DIALOG:
        builder.setMessage(R.string.dialog_error_data_communication)
               .setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                   dialog.dismiss();
                 }
               });
        dialog = builder.create();
        break;
      case TRAVEL_DELETION_DIALOG:
        builder.setTitle(R.string.global_warning)
               .setMessage(R.string.deplacement_deletion_dialog)
               .setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                   // Lance la demande de suppression du deplacement
                   mProgressDialog = ProgressDialog.show(TravelActivity.this, null, getString(R.string.dialog_travel_deletion_message));
                   
                   // onResponseReceived refreshes the lists only when the reply's iType equals the
                   // TYPE_ADDRESS_DELETION sent here.
                   Intent msgIntent = new Intent(TravelActivity.this, DataService.class);
                   msgIntent.putExtra("iType", DataService.TYPE_ADDRESS_DELETION);
                   msgIntent.putExtra("id", mTravelID);
                   startService(msgIntent);
                   
                   // The id has already been copied into the intent as a primitive extra, so
                   // clearing it leaves no pending deletion.
                   mTravelID = -1;
                 }
               })
               .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                   // Cancelling leaves mTravelID set; the next delete tap overwrites it before
                   // this dialog shows again.
                   dialog.cancel();
                 }
               });
        dialog = builder.create();
        break;
    }
    
    // An id not handled by the switch returns null.
    return dialog;
  }
}
