/*
 * Shows a self-refreshing native banner for MainActivity. A background thread started by init
 * keeps calling bannerstart(true), which pulls ad data from the activity, loads the icon and fills
 * the inflated views on the UI thread. Between tries the thread waits ten seconds while data or
 * the icon is missing, and five minutes after a successful fill. bannerstart(false) and destroy
 * hide the view and report the close to the activity; destroy also ends the loop.
 */
package com.midatec.pujia8interface;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.planet.R;

public class PujiaBannerAdView extends LinearLayout implements Runnable {
	
	/**
	 * Set by callers and read by the refresh thread, hence volatile; while it is false the loop
	 * does no refresh.
	 */
	public volatile boolean bannerShow=true;
	MainActivity activity;
	TextView title,des;
	ImageButton close,download;
	MainActivity.Pujia8BannerDataModel bannerData;
	Bitmap bitmap;
	volatile boolean threadstop=false;
	int sleeptime=1000*60*5;

	public PujiaBannerAdView(Context context) {
		super(context);
		// The context must be a MainActivity, or this cast throws.
		activity=(MainActivity)context;
		View v=LayoutInflater.from(getContext()).inflate(R.layout.linearlayout_midatec_bannerview, this);
		title=v.findViewById(R.id.midatec_bannerview_title);
		des=v.findViewById(R.id.midatec_bannerview_desc);
		close=v.findViewById(R.id.midatec_bannerview_close);
		download=v.findViewById(R.id.midatec_bannerview_download);
	}

	/**
	 * Starts the refresh thread; every call starts another thread running the loop.
	 */
	public void init(int bannerheight){
		sleeptime=1000*60*5;
		new Thread(this).start();
	}
	
	public void bannerstart(boolean b){
		try{
		bannerShow=b;
		if(!b){
			close();
		}else{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PujiaBannerAdView.this.setVisibility(VISIBLE);
				}
			});
			// Parses the JSON from MainActivity.bannerData; null data or a missing title shortens
			// the next wait to ten seconds.
			bannerData=(new com.google.gson.Gson()).fromJson(activity.bannerData(),MainActivity.Pujia8BannerDataModel.class);
			if(bannerData==null||bannerData.title==null){
				sleeptime=1000*10;
			}else{
				 // The url field is decoded as a local file path; a missing bitmap or one under 20
				 // pixels high counts as a failed load.
				 bitmap =BitmapFactory.decodeFile(bannerData.url);
				if(bitmap==null||bitmap.getHeight()<20){
					sleeptime=1000*10;
				} else{
					sleeptime=1000*60*5;//5分钟获取一次
					android.util.Log.i("midatec","bannerData   ok");
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try{
								android.util.Log.i("midatec","bannerData   ui");
				            	title.setText(bannerData.title);
				            	des.setText(bannerData.des);
				            	
				            	// The icon sits on the close button, so tapping it hides the
				            	// banner; the download button reports the click and opens the
				            	// returned URL.
				            	close.setImageBitmap(bitmap);
				            	activity.bannerShow();
				            	download.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										PujiaBannerAdView.this.close();
										String url=activity.bannerClick();
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										activity.startActivity(intent);
									}
				            	});
				            	close.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										PujiaBannerAdView.this.close();
									}
				            	});
				            	
							}catch(Exception e){
								android.util.Log.e("midatec","bannerData   error1");
							}
						}
					});
				}
			}
		}
		}catch(Exception e){
			android.util.Log.e("midatec","bannerData   error2");
		}
	}
	
	public void close(){
		android.util.Log.i("midatec","bannerData   close");
		this.setVisibility(GONE);
		activity.bannerClose();
	}
	
	public void destroy(){
		android.util.Log.i("midatec","bannerData   destory");
		// The refresh thread exits once its current sleep ends and it rechecks this flag.
		threadstop=true;
		this.bannerstart(false);
	}

	@Override
	public void run() {
		try{
			// Any exception, including an interrupt during sleep, ends the loop and the thread.
			while(!threadstop){
				if(this.bannerShow==true){
					this.bannerstart(true);
					Thread.sleep(sleeptime);
				}
			}
		}catch(Exception e){
			android.util.Log.e("midatec","bannerData   error3");
		}
	}

}
