/*
 * Shows stored diagnostic trouble codes in a paged list read from the local database, PAGE_SIZE
 * rows at a time. onResume loads the first page. The scroll listener loads the next page when
 * scrolling stops at the bottom, and rebuilds from offset 0 when it stops at the top. The row list
 * is shared with the adapter, while dbListOffset and hasMoreItems carry paging state between
 * loads. Tapping a row opens a web page for that code.
 */
package com.sylavel.xsel.reports;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavel.xsel.R;
import com.sylavel.xsel.io.db.DBHelper;
import com.sylavel.xsel.obd.DTCCode;
import com.sylavel.xsel.utils.Constants;
import com.sylavel.xsel.utils.StplLog;

import java.util.ArrayList;
import java.util.Vector;

public class DTCCodeActivity extends Activity 
{
	
	private TextView textView = null;
	private ListView listView = null;
	private Button manageButton = null;
	private ArrayList<DTCListItem> arrayList = null;
	private DTCListItemAdapter dtcListItemAdapter = null;
	private DBHelper dbHelper = null;
	
	private int PAGE_SIZE = 30;
	private int dbListLimit = PAGE_SIZE;
	/**
	 * Counts the rows already loaded; it is set to the list size after each page so the next query
	 * starts after them.
	 */
	private int dbListOffset = 0;
	/**
	 * Cleared when a query returns no rows; loadDTCCodesList then does nothing until a refresh
	 * from the top sets it again.
	 */
	private boolean hasMoreItems = true;
	
	/**
	 * Set in onPause; onResume reloads only while this is false.
	 */
	private boolean wasPaused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dtccode);
		
		try 
		{
			this.textView = (TextView) findViewById(R.id.dtc_header);
			this.listView = (ListView) findViewById(R.id.dtc_list_view);
			this.manageButton = (Button) findViewById(R.id.dtc_menu_button);
			
			// ArrayList
			this.arrayList = new ArrayList<DTCListItem>();
			
			// ListItem Adapter
			this.dtcListItemAdapter = new DTCListItemAdapter(this, R.layout.list_item_dtc_codes, this.arrayList);
			this.listView.setAdapter(this.dtcListItemAdapter);
			
			// List Item Click
			this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
				{
					// The adapter was built over arrayList, so position indexes the same list the rows
					// show.
					DTCListItem dtcListItem = arrayList.get(position);
					
					if(dtcListItem != null)
					{
						// Builds a view intent with the code appended to the site address, which
						// the system hands to a browser or another handler.
						Intent i = new Intent(	Intent.ACTION_VIEW, 
				                				Uri.parse("http://www.obd-codes.com/" + dtcListItem.getDtcCode()));
				        
				        startActivity(i);
					}
				}
			});
			
			this.listView.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) 
				{
					// getCount includes every row loaded so far, so the check below is true when
					// the last loaded row is on screen.
					int totalRecords = listView.getCount();
					
					switch(scrollState)
					{
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							
							// if at the end of the list
							if (listView.getLastVisiblePosition() >= totalRecords - 1) 
							{
								loadDTCCodesList();
							
								dtcListItemAdapter.notifyDataSetChanged();
							}
							else
							{
								// Stopping at the top resets the offset and the flag, so the list
								// is rebuilt from the first page and picks up codes stored since
								// the last load.
								if(listView.getFirstVisiblePosition() == 0)
								{
									arrayList.clear();
									dtcListItemAdapter.clear();
									
									hasMoreItems = true;
									dbListOffset = 0;
									
									loadDTCCodesList();
									
									dtcListItemAdapter.notifyDataSetChanged();
								}
							}

							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) 
				{
				}
			});
		} 
		catch (Exception e) 
		{
			StplLog.appendLog(StplLog.LEVEL_ERROR, "DTC Code Log Activity error: " + e.toString());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// On first start, onCreate then onResume run with wasPaused false and the first page
		// loads; after onPause it stays true, so later resumes keep the rows already shown.
		if(!this.wasPaused)
		{
			if(this.arrayList != null)
			{
				this.arrayList.clear();
			}
			
			if(this.dtcListItemAdapter != null)
			{
				this.dtcListItemAdapter.clear();
			}
			
			loadDTCCodesList();
			
			this.wasPaused = false;
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		this.wasPaused = true;
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// The database helper and lists are released when the activity is finishing or re-created
		// for a configuration change.
		if(isFinishing() || isChangingConfigurations())
		{
			if(this.dbHelper != null)
			{
				this.dbHelper.close();
				this.dbHelper = null;
			}
			
			if(this.arrayList != null)
			{
				this.arrayList.clear();
				this.arrayList = null;
			}
			
			if(this.dtcListItemAdapter != null)
			{
				this.dtcListItemAdapter.clear();
				this.dtcListItemAdapter = null;
			}
		}
	}

	/**
	 * loadDTCCodesList
	 */
	private void loadDTCCodesList() 
	{
		try
		{
			if(!this.hasMoreItems)
			{
				return;
			}
			
			if(this.dbHelper == null)
			{
				this.dbHelper = new DBHelper(this, Constants.DATABASE_XSELDB, null, Constants.SQLITE_DB_VERSION);
			}
			
			// Example: the first call asks for 30 rows at offset 0; if 30 come back, the offset
			// becomes 30 and the next call asks for rows 30 to 59.
			Vector<DTCCode> codesVector = this.dbHelper.getAllDTCCodes(this.dbListLimit, this.dbListOffset);
			// A null result returns without touching hasMoreItems, so a later scroll retries the
			// same offset.
			if(codesVector == null)
			{
				return;
			}
			
			int vectorSize = codesVector.size();
			// An empty page ends paging; the toast tells whether the table had no codes at all or
			// the end was reached.
			if(vectorSize == 0)
			{
				if(this.arrayList.size() == 0)
				{
					Toast.makeText(this, "DTC trouble codes are not found.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(this, "Have no more trouble codes.", Toast.LENGTH_SHORT).show();
				}
				
				this.hasMoreItems = false;
				return;
			}
			
			// To support Infinite scrolling: Assuming we have more items in the database only when there are records.
			if(codesVector.size() > 0)
			{
				this.hasMoreItems = true;
			}
			
			for(int i = 0; i < codesVector.size(); i++)
			{
				DTCCode dtcCode = codesVector.elementAt(i);
				DTCListItem dtcListItem = new DTCListItem(	dtcCode.getId(), 
																dtcCode.getDTCCode(), 
																dtcCode.getCreateDTS(),
																dtcCode.getTripStartDTS());
				
				// Adds the item to list
				this.arrayList.add(dtcListItem);
			}
			
			this.dbListOffset = this.arrayList.size();
		}
		catch(Exception ex)
		{
			StplLog.appendLog(StplLog.LEVEL_ERROR, "Load DTC Codes Log error: " + ex.toString());
		}
	}
}
