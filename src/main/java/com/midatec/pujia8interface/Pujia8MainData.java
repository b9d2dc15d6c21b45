/*
 * Reads the JSON configuration asset into the static data field used by the ad and pay code, then
 * sets the channel and completes the promotion URL.
 */
package com.midatec.pujia8interface;

import android.app.Activity;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.midatec.pujia8interface.walle.WalleChannelReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Pujia8MainData {

	
	/**
	 * Null until init succeeds; read or parse errors are only printed, so readers may see null or
	 * a partly updated object.
	 */
	public static Pujia8PayModelOutput data;
	
	public static void init(Activity a){
		Pujia8MainData.getContentByAsset(a, "pujia8lyl.conf");
	}

	
	private static void getContentByAsset(Activity a,String AssetFileName) {
		try {
			AssetManager am = a.getAssets();
			InputStream is = am.open(AssetFileName);
			String content=inputStream2String(is);
			is.close();
			Gson gson = new Gson();
	        data= gson.fromJson(content,Pujia8PayModelOutput.class);
	        data.subchannel= WalleChannelReader.getChannel(a);
	        // Appends the platform and package: prurl X with pack Y becomes X?p=android&b=Y.
	        data.prurl=data.prurl+"?p=android&b="+data.pack;
	        android.util.Log.i("midatec",content+"   "+(gson.toJson(data))+"   "+data.mobgikey+"   "+data.mobgikey);
	       } catch (IOException e1) {
	        e1.printStackTrace();
	       } catch (Exception e) {
	        e.printStackTrace();
	       }
}

	public static class Pujia8PayModelOutput{
		public String wxid;
		public String tapdbid;
		public String mobgibanner;
		public String mobgiint;
		public String mobgimov;
		public String prurl;
		public String mobgikey;
		public String pack;
		public String subchannel;
		public String aliid;
	}
	
	public static String inputStream2String(InputStream in) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads until read() returns -1, then decodes all bytes at once with the platform charset.
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toString();
		}
}
