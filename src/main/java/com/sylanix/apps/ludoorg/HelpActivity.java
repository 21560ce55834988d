/*
 * Single screen that picks one title and one text by the same index from two string arrays.
 */
package com.sylanix.apps.ludoorg;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the help of one launch-screen setting. The page index comes in the HELP_PAGE_INDEX extra
 * as LaunchActivity.onHelpButtonClick numbers the help buttons, and picks the title and the text
 * from the help_titles and help_pages arrays.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help);

		// Without the extra, the first page shows; an index outside the arrays throws when they
		// are indexed.
		int helpPageIndex = getIntent().getIntExtra("HELP_PAGE_INDEX", 0);

		// Both arrays must list their pages in the same order.
		String[] helpTitles = getResources().getStringArray(R.array.help_titles);
		String[] helpPages = getResources().getStringArray(R.array.help_pages);

		((TextView) findViewById(R.id.help_title)).setText(helpTitles[helpPageIndex]);
		((TextView) findViewById(R.id.help_text)).setText(helpPages[helpPageIndex]);
	}
}
