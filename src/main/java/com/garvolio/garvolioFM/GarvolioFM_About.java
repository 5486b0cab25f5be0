/*
 * Shows the about screen: the app version, two underlined site links, a support email link and a
 * download-page link, each opened in another app through an ACTION_VIEW intent when tapped.
 * onCreate looks up the views, fills their text, attaches click listeners, then registers a
 * receiver that finishes the activity on the quit-app or quit-activity broadcasts. onDestroy
 * unregisters that receiver. A separate update row opens the update download dialog, and it is
 * hidden on one channel.
 */
package com.garvolio.garvolioFM;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.util.Constants;
import com.garvolio.garvolioFM.util.DMUtil;
import com.garvolio.garvolioFM.view.FMUpdateDialog;

/**
 * 关于我们
 */
public class GarvolioFM_About extends Activity {
	/**
	 * Stays null until registerStatusBroadcastReceiver runs, which is why onDestroy checks it
	 * before unregistering.
	 */
	private BroadcastReceiver mAboutReceiverListener=null;//关于我们广播接收者
	/**
	 * Hidden in initView when the channel check matches, though its click listener is still
	 * attached in initClick.
	 */
	private View mUpdateVersion=null;//软件更新按钮
	/**
	 * 版本号
	 */
	private TextView about_software_version;
	/**
	 * 官网1 
	 */
	private TextView web_text1;
	/**
	 * 官网2
	 */
	private TextView web_text2;
	/**
	 * 客户服务邮箱
	 */
	private TextView serviceEmail=null;
	/**
	 * 安卓网地址
	 */
	private TextView androidWeb=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// The order matters: initView fills the fields that initData and initClick dereference, so
		// running either of those first would throw a NullPointerException.
		initView();
		initData();
		initClick();
		registerStatusBroadcastReceiver();
	}
	private void initClick() {
		mUpdateVersion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the update dialog from this activity, passing the downloading-update
				// string resource.
				FMUpdateDialog.startUpdate(GarvolioFM_About.this, getResources().getString(R.string.downloading_update_version),false);
			}
		});
		
		web_text1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//进入官方网站
				try {
					Intent in = new Intent(Intent.ACTION_VIEW,Uri.parse("http:"+web_text1.getText().toString().trim())); 
					startActivity(in);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getBaseContext(), R.string.drivers_none_browsers, Toast.LENGTH_SHORT).show();
				} 
			}
		});
		web_text2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//进入官方网站
				try {
					Intent in = new Intent(Intent.ACTION_VIEW,Uri.parse("http:"+web_text2.getText().toString().trim())); 
					startActivity(in);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getBaseContext(), R.string.drivers_none_browsers, Toast.LENGTH_SHORT).show();
				} 
			}
		});
		
		serviceEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The "mailto:" scheme makes the system offer an email client for the address
					// in the label.
					Intent in = new Intent(Intent.ACTION_VIEW,Uri.parse("mailto:"+serviceEmail.getText().toString().trim())); 
					startActivity(in);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getBaseContext(), R.string.drivers_none_email, Toast.LENGTH_SHORT).show();
				} 
			}
		});
		
		androidWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// No prefix is added here because the label text set in initData is already a
					// full http URL.
					Intent in = new Intent(Intent.ACTION_VIEW,Uri.parse(androidWeb.getText().toString().trim())); 
					startActivity(in);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getBaseContext(), R.string.drivers_none_browsers, Toast.LENGTH_SHORT).show();
				} 
			}
		});
}
	
	/**
	 * This method initializes data for display to the user.
	 */
	private void initData() {
		try {
			// If the package lookup throws NameNotFoundException, the label keeps whatever text
			// the layout gave it.
			about_software_version.setText(DMUtil.getApplicationVersion(getBaseContext()));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Wrapping the text in <u> and passing it through Html.fromHtml gives underlined text so
		// the label reads as a link.
		web_text1.setText(Html.fromHtml("<u>"+getResources().getString(R.string.garvolio_official_site1)+"</u>"));
		web_text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.garvolio_official_site2)+"</u>"));
		serviceEmail.setText(Html.fromHtml("<u>"+getResources().getString(R.string.garvolio_customer_service_email)));
		//安卓网地址网址
	    String web = "http://sc.hiapk.com/Download.aspx?aid=51&amp;sc=1" ;    
		androidWeb.setText(Html.fromHtml("<u>"+web+"</u>"));
	}
	/**
	 * 
	 * This method initializes view of the Activity
	 */
	private void initView() {
		mUpdateVersion=findViewById(R.id.about_update_layout);
		about_software_version=(TextView)findViewById(R.id.about_software_version);
		web_text1=(TextView)findViewById(R.id.garvolio_official_site1);
		web_text2=(TextView)findViewById(R.id.garvolio_official_site2);
		serviceEmail=(TextView)findViewById(R.id.customer_service_email);
        // On this channel the update row is removed from the layout entirely.
        if (SystemConfig.isEbenChnanel(this)) {
        	mUpdateVersion.setVisibility(View.GONE);
		}
		androidWeb=(TextView)findViewById(R.id.garvolio_android_web_number);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This guard keeps onDestroy from unregistering a receiver that was never registered.
		if(mAboutReceiverListener!=null){
			this.unregisterReceiver(mAboutReceiverListener);
		}
	}
	
	/**
	 * 注册广播接收者
	 */
	private void registerStatusBroadcastReceiver(){
		mAboutReceiverListener=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action=intent.getAction();
				// Either action closes only this screen, through finish.
				if(action.equals(Constants.DUOMIFM_QUIT_APP)||action.equals(Constants.DUOMIFM_QUIT_ACTIVITY)){
					finish();
				}
			}
		};
		IntentFilter filter=new IntentFilter();
		filter.addAction(Constants.DUOMIFM_QUIT_APP);
		filter.addAction(Constants.DUOMIFM_QUIT_ACTIVITY);
		this.registerReceiver(mAboutReceiverListener, filter);
	}
}
