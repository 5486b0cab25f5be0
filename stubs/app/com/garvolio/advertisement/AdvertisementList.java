/*
 * Stand-in for the outside ad module's AdvertisementList screen, which MusicMenu opens from the
 * cross-selling item on channels of the other ad kind (SystemConfig.channelType HAS_AD). The module
 * itself is not part of this project: this screen only shows that it was opened, and for which
 * channel.
 */
package com.garvolio.advertisement;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AdvertisementList extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		Bundle extras = getIntent().getExtras();
		text.setText("AdvertisementList: " + (extras == null ? "" : extras.getString("channelcode")));
		setContentView(text);
	}
}
