/*
 * Lets the user reorder the available dashboard types and tick which ones are selected, then
 * returns both lists to the caller. onCreate reads the two lists from the intent extras and turns
 * each type into its ordinal as a Long id, with its label for the available list. It then gives
 * them to ItemAdapter inside a DragListView. After every drag and on leaving, collectLists maps
 * the adapter's ordered ids back to types, keeps the ticked ones in the new order and stores both
 * lists in the result intent. Leaving through back or the home arrow sets that result and finishes
 * with a slide animation.
 */
package com.quanotra.mih.Controllers.Dashboard.Edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.quanotra.mih.Models.Data.DashboardType;
import com.quanotra.mih.R;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditDashboardActivity extends AppCompatActivity {

    /**
     * Keys of the incoming extras. Both must hold serialized lists of DashboardType, since
     * onCreate iterates them without a null check.
     */
    public static final String EXTRA_KEY_CUR_AVAILABLE_LIST = "available_ordered";
    public static final String EXTRA_KEY_CUR_SELECTED_LIST = "selected_ordered";

    /**
     * Keys under which the result intent returns the reordered lists.
     */
    public static final String EXTRA_KEY_RESULT_SELECTED_LIST = "OrderedSelectedList";
    public static final String EXTRA_KEY_RESULT_AVAILABLE_LIST = "OrderedAvailableList";

    List<DashboardType> availableList;
    List<DashboardType> selectedList;

    List<DashboardType> newSelectedList;
    List<DashboardType> reorderedAvailableList;

    Intent resultIntent;
    /**
     * Starts at 0, the value of RESULT_CANCELED, and becomes -1, RESULT_OK, once collectLists has
     * run.
     */
    int resultCode;

    DragListView dragListView;
    DragItemAdapter dragItemAdapter;
    ItemAdapter listadapter;

    /**
     * Selected types as ordinal ids, the form ItemAdapter uses for its check state.
     */
    ArrayList<Long> selected_list;
    private ArrayList<Pair<Long, String>> mItemArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.availableList = (List<DashboardType>) getIntent().getSerializableExtra(EXTRA_KEY_CUR_AVAILABLE_LIST);
        this.selectedList = (List<DashboardType>) getIntent().getSerializableExtra(EXTRA_KEY_CUR_SELECTED_LIST);

        ActionBar    actionbar        = getSupportActionBar();

        if(actionbar != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator( R.drawable.btn_left_arrow );
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(R.string.EDIT_DASHBOARD_TITLE);
        }

        this.resultIntent = new Intent();
        this.resultCode = 0;

        mItemArray = new ArrayList<>();
        for (int i = 0; i < availableList.size(); i++)
        {
            DashboardType tmpType = availableList.get(i);
            // The ordinal serves as the stable item id and is later the key for looking the type
            // up again. For example, a type with ordinal 3 becomes (3, its label).
            Long id = (Long) (long)tmpType.ordinal();
            String itemName = getString(tmpType.getResourceId());
            mItemArray.add( new Pair<Long, String>(id, itemName) );
        }

        this.selected_list = new ArrayList<Long>();
        for(int i = 0; i < selectedList.size(); i++)
        {
            DashboardType tmpType = selectedList.get(i);
            selected_list.add( (long)tmpType.ordinal() );
        }

        dragListView = (DragListView) findViewById(R.id.edit_dashboard_list);
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);

        // false means a drag starts from the grab handle rather than from a long press.
        listadapter = new ItemAdapter(mItemArray, selected_list, R.layout.dragitem_edit_dashboard, R.id.item_dragicon, false);
        dragListView.setAdapter(listadapter, true);
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position)
            {
                super.onItemDragStarted(position);
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition)
            {
                super.onItemDragEnded(fromPosition, toPosition);

                for(int i = 0 ; i < EditDashboardActivity.this.mItemArray.size() ; i++)
                {
                    Log.i( "EditDashboard", String.format("%d: (%d, %s)", i, EditDashboardActivity.this.mItemArray.get(i).first, EditDashboardActivity.this.mItemArray.get(i).second) );
                }

                // Collecting after each drop keeps the result intent current even before the user
                // leaves.
                EditDashboardActivity.this.collectLists();
            }
        });
        dragListView.setLayoutManager(new LinearLayoutManager(this));
        dragListView.setDragEnabled( true );
        dragListView.setCanDragHorizontally(false);
        dragListView.setScrollingEnabled( true );

        DragItem dragItem = new DashboardTypeDragItem(this, R.layout.dragitem_edit_dashboard);
        dragListView.setCustomDragItem(dragItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Collected again here because ticking or unticking a checkbox alone does not call
        // collectLists.
        this.collectLists();
        this.setResult(this.resultCode, resultIntent);
        finish();
        // Called after finish() so that it replaces the closing animation.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bAction = true;
        switch ( item.getItemId() )
        {
            case android.R.id.home:
            {
                this.onBackPressed();
                break;
            }
            default:
            {
                bAction = false;
                break;
            }
        }
        return bAction;
    }

    private void collectLists()
    {
        // The lists are reused and cleared, so repeated calls replace their contents rather than
        // append to them.
        if( reorderedAvailableList != null )
        {
            reorderedAvailableList.clear();
        }
        else
        {
            reorderedAvailableList = new ArrayList<>();
        }

        if( newSelectedList != null )
        {
            newSelectedList.clear();
        }
        else
        {
            newSelectedList = new ArrayList<>();
        }
        // The selected result is rebuilt in row order, not in tick order. For example, rows [2, 0,
        // 1] with ticks {1, 2} give selected [2, 1].
        ArrayList<Long> tmpOrderedList = listadapter.getReorderedAvailableList();
        ArrayList<Long> tmpSelectedList = listadapter.getSelectedList();

        DashboardType type;
        for ( Long id : tmpOrderedList )
        {
            type = getDashboardTypeByOrdinal( (int)(long) id );
            reorderedAvailableList.add(type);
            if( tmpSelectedList.contains((long)id) )
            {
                newSelectedList.add(type);
            }
        }

        this.resultIntent.putExtra(EXTRA_KEY_RESULT_AVAILABLE_LIST, (Serializable)reorderedAvailableList);
        this.resultIntent.putExtra(EXTRA_KEY_RESULT_SELECTED_LIST, (Serializable)newSelectedList);
        this.resultCode = -1;
    }


    /**
     * Scans values() for the constant with the given ordinal. An ordinal that matches none yields
     * DASHBOARD_MAX.
     */
    private DashboardType getDashboardTypeByOrdinal(int type_ordinal)
    {
        DashboardType type = DashboardType.DASHBOARD_MAX;
        for (DashboardType tmp : DashboardType.values())
        {
            if (    type_ordinal == tmp.ordinal() )
            {
                type = tmp;
                break;
            }
        }
        return type;
    }
}
