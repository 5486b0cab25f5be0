package com.solsalio.View;

import android.view.View;

class InfoOpenListener implements View.OnClickListener {

	InfoOpenListener(AdGridPanel.GridAdapter h) {
        super();
        holder = h;
    }
	
	final AdGridPanel.GridAdapter holder;
	@Override
	public void onClick(View v) {
		
		// Opens the recommend dialog with the grid's data service, unlike the curtain's detail
		// button.
		new RecommendDialog(holder.context, holder.gridPanel.dataService).show();
		
	}    
}
