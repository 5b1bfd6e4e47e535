/*
 * Shows the activity_history layout and nothing more; it loads no data and sets no listeners.
 */
package com.sylavel.xsel.reports;

import android.app.Activity;
import android.os.Bundle;

import com.sylavel.xsel.R;

public class HistoryActivity extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
	}
}
