/*
 * Hosts the game screen on top of the pay activity and drives Mobgi banner, interstitial and
 * rewarded-video ads using the settings in Pujia8MainData.data. onCreate starts the ad SDK,
 * requests any permissions not yet granted, and adds two overlays. The first is a hidden promotion
 * panel with a WebView, built only when a network is up. The second is an empty container that
 * native banner events are reported against. Each ad object is created lazily: the first ready or
 * show call only builds it and answers false, and later calls query or show it for the configured
 * slot.
 */
package com.midatec.pujia8interface;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mobgi.IMobgiAdsListener;
import com.mobgi.MobgiAds;
import com.mobgi.MobgiAdsError;
import com.mobgi.MobgiInterstitialAd;
import com.mobgi.MobgiNativeAd;
import com.mobgi.MobgiVideoAd;
import com.mobgi.adutil.parser.NativeAdBeanPro;
import com.midatec.pujia8interface.pay.PayMessageUnity;
import com.midatec.pujia8interface.pay.Pujia8PayMainActivity;
import com.tencent.smtt.sdk.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MainActivity extends Pujia8PayMainActivity {

	/**
	 * Checked in onCreate; only the permissions not yet granted go into the runtime request.
	 */
	public String[] permissionlist = new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.CHANGE_NETWORK_STATE,
			Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.INTERNET,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.SYSTEM_ALERT_WINDOW,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.WAKE_LOCK,
			Manifest.permission.MODIFY_AUDIO_SETTINGS,
	};
	
	/**
	 * These start null and are created by the first ready, is-ready or show call for their type,
	 * then reused.
	 */
	MobgiInterstitialAd mMobgiInterstitialAd=null;
	MobgiVideoAd mobgiVideoAd=null;
	MobgiNativeAd mobgiNativeAd=null;
	
	/**
	 * Empty container placed at the bottom of the screen; native banner exposure, click and close
	 * are reported against it.
	 */
	LinearLayout adslin;
	
	/**
	 * Cached by bannerData and reused by bannerShow, bannerClick and bannerClose, so those need a
	 * successful bannerData call first.
	 */
	NativeAdBeanPro nativeAdBeanPro;
	
	/**
	 * The promotion panel, or null when no network was available during onCreate; prads does
	 * nothing while it is null.
	 */
	View pradsView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
 	   	super.onCreate(savedInstanceState);

 	   	// Pujia8MainData.data must already be populated here; every read below dereferences it.
 	   	android.util.Log.i("midatec","mobgikey   "+(Pujia8MainData.data.mobgikey+(new com.google.gson.Gson()).toJson(Pujia8MainData.data)));
 	   	MobgiAds.init(this, Pujia8MainData.data.mobgikey);
		
        ArrayList<String> pp=new ArrayList<String>();
        for(int i=0;i<permissionlist.length;i++){
        	int p=ContextCompat.checkSelfPermission(this,  permissionlist[i]);
        	if(p!=PackageManager.PERMISSION_GRANTED){
        		pp.add(permissionlist[i]);
        	}
        }
        if(pp.size()>0){
        	String[] array=new String[pp.size()];
        	// The request code comes back in the permission-result callback; no request is made
        	// when everything is already granted.
        	ActivityCompat.requestPermissions(MainActivity.this, pp.toArray(array), 616616);  
        }
		
        DisplayMetrics dm=this.getResources().getDisplayMetrics();
        int width=dm.widthPixels;
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        int font=18;
        // In landscape the reference width is four fifths of the screen height, so the overlays
        // fit the short side; e.g. a 1920x1080 landscape screen gives width 864 and a button font
        // of 13.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
        	width=dm.heightPixels*4/5;
        	font=13;
        }
        
        // The banner box keeps a 32:5 ratio with integer division: width 1080 gives 1080x168, and
        // width 864 gives 864x135.
        FrameLayout.LayoutParams bannerParams=new FrameLayout.LayoutParams(width,width*5/32);

		bannerParams.gravity=Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		
        adslin=new LinearLayout(this);

        // The panel's body is a web page, so it is built only when a network is available.
        if(isNetworkAvailable(this)){

			LinearLayout lin=new LinearLayout(this);
			pradsView=lin;
			lin.setOrientation(LinearLayout.VERTICAL);
			lin.setBackgroundColor(Color.WHITE);
			TextView text=new TextView(this);
			text.setText("游戏推荐");
			text.setTextColor(0xff000000);
			text.setGravity(Gravity.CENTER);
			text.setBackgroundColor(Color.WHITE);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
			// Every panel part scales from the same width: for 1080 the title is 864x108, the page
			// area 864x864 and the button 648x135.
			LinearLayout.LayoutParams textParmas=new LinearLayout.LayoutParams(width*4/5,width/10);
			textParmas.gravity=Gravity.CENTER;

			FrameLayout.LayoutParams linParmas=new FrameLayout.LayoutParams(width*4/5,ViewGroup.LayoutParams.WRAP_CONTENT);
			linParmas.gravity= Gravity.CENTER;

			WebView webView=new WebView(this);

			LinearLayout.LayoutParams webParmas=new LinearLayout.LayoutParams(width*4/5,width*4/5);
			// prurl already carries the platform and package query that was appended when the
			// config was read.
			webView.loadUrl(Pujia8MainData.data.prurl);

			Button b=new Button(this);
			LinearLayout.LayoutParams buttonParmas=new LinearLayout.LayoutParams(width*3/5,width/8);
			buttonParmas.gravity=Gravity.CENTER;
			buttonParmas.topMargin=5;
			buttonParmas.bottomMargin=5;
			b.setText("关闭");
			b.setTextSize(TypedValue.COMPLEX_UNIT_DIP,font);
			b.setTextColor(Color.WHITE);
			b.setBackgroundColor(0xff2ab081);
			b.setGravity(Gravity.CENTER);
			// The button only hides the panel; prads(true) can show it again.
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pradsView.setVisibility(View.GONE);
				}
			});

			lin.addView(text,textParmas);
			lin.addView(webView,webParmas);
			lin.addView(b,buttonParmas);
			// Added before adslin, so the banner container stacks above the panel; the panel stays
			// hidden until prads(true).
			this.addContentView(lin,linParmas);
			pradsView.setVisibility(View.GONE);
		}else{
			pradsView=null;
		}
		this.addContentView(adslin, bannerParams);

    }
	
	/**
	 * Returns true only when there is an active network that reports itself available; a missing
	 * ConnectivityManager or no active network gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isAvailable()) {
				return true;
			}
		}
		return false;
	}

    /**
     * Each lifecycle step is forwarded to MobgiAds after the superclass handles it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        MobgiAds.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobgiAds.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobgiAds.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MobgiAds.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobgiAds.onDestroy();
    }

	/**
	 * The visibility change is posted to the UI thread, so callers on other threads can use this.
	 */
	public void prads(final boolean show){
		android.util.Log.i("midatec","prads     "+show);
		if(pradsView!=null){
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!show){
						pradsView.setVisibility(View.GONE);
					}else{
						pradsView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

    /**
     * The negative button just dismisses the dialog; the positive button is rewired after show()
     * to open the policy page.
     */
    public void showPrivacy(){
		android.util.Log.i("midatec"," showPrivacy ");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("隐私协议") //设置对话框标题

				.setMessage("本软件重视用户的隐私。\n您在使用我们的服务时，\n我们可能会收集和使用\n您的用户设备型号，网络环境以及商品内购买等相关信息。\n您使用或继续使用我们的服务，\n即意味着同意我们的《隐私协议》\n点击详情查看本软件的《隐私协议》") //设置显示的内容

				.setPositiveButton("详情",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				}).setNegativeButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}

		});
		android.app.AlertDialog dialog=builder.create();
		dialog.show();

		// 在show()之后替换按钮监听，点击"详情"打开链接时对话框不会关闭
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("https://www.app-vendor.example/static/PrivacyPolicy.html");
				intent.setData(content_url);
				MainActivity.this.startActivity(intent);
			}
		});

	}
	
	/**
	 * Builds the native ad for the single configured banner slot on the first call and keeps it
	 * afterwards; bannerData depends on this having run.
	 */
	public void bannerReady(){
        ArrayList<String> arr=new ArrayList<String>();
        arr.add(Pujia8MainData.data.mobgibanner);
        android.util.Log.i("midatec","bannerready");
        if(mobgiNativeAd==null){
 			mobgiNativeAd=new MobgiNativeAd(this, arr);
	    }
	}
	
	/**
	 * Uses a 6000 ms connect timeout and no cache; any exception or undecodable data yields null.
	 */
	public static Bitmap getHttpBitmap(String url){
        android.util.Log.i("midatec","readbitmap    "+url);
        URL myFileURL;
        Bitmap bitmap=null;
        try{
                myFileURL = new URL(url);
                //获得连接
                HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection();
                //设置超时时间为6000毫秒
                conn.setConnectTimeout(6000);
                //连接设置获得数据流
                conn.setDoInput(true);
                //不使用缓存
                conn.setUseCaches(false);
                //得到数据流
                InputStream is = conn.getInputStream();
                //解析得到图片
                bitmap = BitmapFactory.decodeStream(is);
                //关闭数据流
                is.close();
                
        }catch(Exception e){
                e.printStackTrace();
        }
        return bitmap;
	}
	
	/**
	 * Returns the current banner ad's icon URL, title and description as JSON with keys url, title
	 * and des, or null when no ad data is available.
	 */
	public String bannerData(){
		nativeAdBeanPro=mobgiNativeAd.getNativeAdBeanPro(Pujia8MainData.data.mobgibanner);
		android.util.Log.i("midatec",nativeAdBeanPro+"  bannerdata");
		if(nativeAdBeanPro==null){
			return null;
		}
		String iconpath=nativeAdBeanPro.iconUrl;
		android.util.Log.i("midatec","bannerData  "+iconpath+"  "+nativeAdBeanPro.title+"   "+nativeAdBeanPro.desc);
		Pujia8BannerDataModel m=new Pujia8BannerDataModel(iconpath,nativeAdBeanPro.title,nativeAdBeanPro.desc);
		return m.toLYLJson();
	}
	
	/**
	 * Gson writes the public fields by name, which lets PujiaBannerAdView parse the same JSON back
	 * into this class.
	 */
	public static class Pujia8BannerDataModel{
		
		public String url;
		public String title;
		public String des;
		
		Pujia8BannerDataModel(String url,String title,String des){
			this.url=url;
			this.title=title;
			this.des=des;
		}
		public String toLYLJson() {
	        Gson gson = new Gson();
	        return gson.toJson(this);
		}
	}
	
	public void bannerShow(){
		mobgiNativeAd.onAdExposure(adslin, nativeAdBeanPro);
	}
	
	/**
	 * Reports the click, then returns the ad's landing URL for the caller to open.
	 */
	public String bannerClick(){
		mobgiNativeAd.onAdClick(adslin, nativeAdBeanPro);
		return nativeAdBeanPro.clickUrl;
	}
	
	public void bannerClose(){
		mobgiNativeAd.onAdClose(adslin, nativeAdBeanPro);
	}
	
	
	
	/**
	 * Shows only when isready is true and the slot is loaded; if the ad was never created, this
	 * call just creates it and returns false, so a later call is needed.
	 */
	public boolean intersAdShow(boolean isready){
		Log.i("midatec","intersAdShow "+isready);
		boolean show=false;
		if(isready){
			if(mMobgiInterstitialAd==null){
				intersAdReady();
			}else{
				if(mMobgiInterstitialAd.isReady(Pujia8MainData.data.mobgiint)){
					mMobgiInterstitialAd.show(this, Pujia8MainData.data.mobgiint);
					show=true;
				}
			}
		}
		return show;
	}
	
	/**
	 * The first call creates the interstitial and answers false without querying; later calls ask
	 * whether the configured slot is loaded.
	 */
	public boolean intersAdIsReady(){
		Log.i("midatec","intersAdIsReady");
		boolean isready=false;
		if(mMobgiInterstitialAd==null){
			mMobgiInterstitialAd=new MobgiInterstitialAd(this);
		}else{
			isready= mMobgiInterstitialAd.isReady(Pujia8MainData.data.mobgiint);
		}
		return isready;
	}
	
	public void intersAdReady(){
		Log.i("midatec","intersAdReady");
		Log.e("midatec",Pujia8MainData.data.mobgikey + "  " + Pujia8MainData.data.mobgiint);
		if(mMobgiInterstitialAd==null){
			mMobgiInterstitialAd=new MobgiInterstitialAd(this);
		}
	}


	/**
	 * Same pattern as intersAdShow: true means a show was issued, and the outcome arrives later
	 * through the listener.
	 */
	public boolean readyVideoAdShow(boolean show){

		boolean res=false;
		android.util.Log.i("midatec","readyVideoAdShow "+show);
			if(show){
				if(mobgiVideoAd==null){
					readyVideoAdReady();
				}else{
					if(mobgiVideoAd.isReady(Pujia8MainData.data.mobgimov)){
						mobgiVideoAd.show(this, Pujia8MainData.data.mobgimov);
						res=true;
					}
				}
		}
		return res;
	}
	
	/**
	 * The first call creates the video ad and returns false; after that it reports readiness of
	 * the configured video slot.
	 */
	public boolean readyVideoAdIsReady(){
		boolean isready=false;
		if(mobgiVideoAd==null){
			readyVideoAdReady();
			android.util.Log.i("midatec","readyVideoAdIsReady not mobgi");
		}else{
			isready=mobgiVideoAd.isReady(Pujia8MainData.data.mobgimov);
			android.util.Log.i("midatec","readyVideoAdIsReady  "+isready);
		}
		return isready;
	}
	
	public void readyVideoAdReady(){
		if(mobgiVideoAd==null){
			// Each SDK event becomes a string sent through PayMessageUnity: Ready, Present,
			// Failure or Click, or a finish result on dismissal.
			mobgiVideoAd = new MobgiVideoAd(this, new IMobgiAdsListener() {
				@Override
				public void onAdsReady(String s) {
					PayMessageUnity.sendToAndroidMovieReward("Ready");
				}

				@Override
				public void onAdsPresent(String s) {
					PayMessageUnity.sendToAndroidMovieReward("Present");
				}

				@Override
				public void onAdsFailure(String s, MobgiAdsError mobgiAdsError, String s1) {
					PayMessageUnity.sendToAndroidMovieReward("Failure");
				}

				@Override
				public void onAdsDismissed(String slotId, MobgiAds.FinishState result) {
					// Only a completed view maps to PUJIA8SUCCESS; any other finish state is
					// passed on as its enum name, so the receiver can tell reward from no reward.
					if(result==MobgiAds.FinishState.COMPLETED){
						PayMessageUnity.sendToAndroidMovieReward("PUJIA8SUCCESS");
					}else{
						PayMessageUnity.sendToAndroidMovieReward(result.toString());
					}
				}

				@Override
				public void onAdsClick(String s) {
					PayMessageUnity.sendToAndroidMovieReward("Click");
				}
			});

		}
	}

	/**
	 * Serialises a video result to JSON; Gson writes the state enum as its constant name, such as
	 * READY.
	 */
	public static class Pujia8VideoModel{

		public String errors;
		public String blockId;
		public State state;
		Pujia8VideoModel(String errors,String blockId,State state){
			this.errors=errors;
			this.blockId=blockId;
			this.state=state;
		}

		public String toLYLJson() {
			Gson gson = new Gson();
			return gson.toJson(this);
		}

		public static enum State{
			READY,PRESENT,SUCCESS,FAIL,CLICK
		}


	}
	
}
