/*
 * Fetches ads from AdManager, caches their images and zip pages on disk, and either launches
 * AdSpotActivity or hands the ad to a caller. loadLargeAd requests an interstitial, stores its
 * string fields in the "InterstitialAd" preferences and pre-builds its web view. showSpotAd later
 * reads that record back, caches again because bitmaps are not persisted, and opens the activity.
 * showAd requests and shows a screen-sized ad in one step, and sendBannerAd posts a banner to a
 * Handler. cacheAdImages must run before AdPageRunnable so that a zip ad's html file exists.
 */
package cn.ralrinor.android.interstitial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ProgressBar;

import cn.ralrinor.android.AdListener;
import cn.ralrinor.android.AdSpotActivity;
import cn.ralrinor.android.BorderType;
import cn.ralrinor.android.InterstitialAd;
import cn.ralrinor.android.util.AdLog;
import cn.ralrinor.android.util.AdManager;
import cn.ralrinor.android.util.AdUtils;
import cn.ralrinor.android.util.BitmapCache;
import cn.ralrinor.android.util.BitmapLoader;
import cn.ralrinor.android.util.FileManager;
import cn.ralrinor.android.util.ScreenUtils;
import cn.ralrinor.android.util.SdkUtils;
import cn.ralrinor.android.model.AdInfo;
import cn.ralrinor.android.view.AdWebView;

import java.io.File;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads, caches and shows interstitial and banner ads. currentAd, adListener and webView are
 * static, so they outlive any one loader; showSpotAd and showAd build their ad's web view and set
 * currentAd before starting AdSpotActivity.
 */
public class InterstitialLoader{

	/**
	 * Used for preferences, ad requests, cache files, the update dialog and starting
	 * AdSpotActivity; the launch intents add FLAG_ACTIVITY_NEW_TASK.
	 */
	Context context;
	/**
	 * 是否还需进行更新检查
	 */
	private static boolean updateChecked = true;
	/**
	 * Guards showAd: it is cleared while a request runs and set back afterwards, so a showAd call
	 * made while it is false does nothing.
	 */
	private static boolean showing=true;
	protected ProgressBar progressBar;
	/**
	 * Spot sizes sent with banner (smallSpot) and interstitial (largeSpot) requests, in the
	 * width-S-height form that showAd builds from the screen, e.g. 720S1280 for a 720 by 1280
	 * screen.
	 */
	private String smallSpot = "320S50";
	private String largeSpot = "320S250";
	/**
	 * Set by showSpotAd and showAd just before AdSpotActivity starts; adListener is written by
	 * showAd only when its request fails.
	 */
	public static AdInfo currentAd;
	public static AdListener adListener;
	public static AdWebView webView;
	
	public InterstitialLoader(Context paramContext)
	{
		this.context = paramContext;
	}
	/**
	 * loaderId 0 overrides smallSpot and 1 overrides largeSpot; any other id keeps both defaults,
	 * e.g. (ctx, 1, "300S250") changes only the interstitial size.
	 */
	public InterstitialLoader(Context paramContext, int loaderId, String size) {
		this.context = paramContext;
		if (loaderId == 0) {
			try {
				smallSpot = size;
			} catch (Exception e) {
			}
		}
		if (loaderId == 1) {
			try {
				largeSpot = size;
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Rebuilds an AdInfo from the keys saveAdInfo writes, so the two key lists must stay in step;
	 * an absent key reads as "", so an empty store gives empty fields, and null comes only from an
	 * exception.
	 */
	private AdInfo readAdInfo(Context paramContext,
			SharedPreferences paramSharedPreferences) {
			
			AdInfo localAdInfo;
			try {
				localAdInfo = new AdInfo();
				localAdInfo.setBackground(paramSharedPreferences.getString("bg", ""));
				localAdInfo.setBackPicture(paramSharedPreferences.getString("bp", ""));
				localAdInfo.setImage(paramSharedPreferences.getString("i", ""));
				localAdInfo.setIcon(paramSharedPreferences.getString("icon", ""));
				localAdInfo.setId(paramSharedPreferences.getString("id", ""));
				localAdInfo.setOpenType(paramSharedPreferences.getString("o", ""));
				localAdInfo.setPicture(paramSharedPreferences.getString("p", ""));
				localAdInfo.setResImage(paramSharedPreferences.getString("r", ""));
				localAdInfo.setRsd(paramSharedPreferences.getString("rsd", ""));
				localAdInfo.setStyle(paramSharedPreferences.getString("st", ""));
				localAdInfo.setStyleColor(paramSharedPreferences.getString("stc", ""));
				localAdInfo.setTitle(paramSharedPreferences.getString("t", ""));
				localAdInfo.setDescription(paramSharedPreferences.getString("td", ""));
				localAdInfo.setUrl(paramSharedPreferences.getString("url", ""));
				localAdInfo.setSpotPosition(paramSharedPreferences.getString("spos", ""));
				localAdInfo.setSpotMode(paramSharedPreferences.getString("smode", ""));
				localAdInfo.setOpenWay(paramSharedPreferences.getString("ow", ""));
			}
			catch (Exception localException) {
					localAdInfo = null;
			}
			return localAdInfo;
	}
	
	/**
	 * Stores only string fields, so bitmaps attached by cacheAdImages are lost; commit writes
	 * synchronously, so a following readAdInfo sees the new record.
	 */
	private void saveAdInfo(Context paramContext, AdInfo paramAdInfo) {
		try {
			SharedPreferences localSharedPreferences = AdUtils.getPreferences(paramContext,
					"InterstitialAd");
			AdLog.debug("DDD11110", paramAdInfo.toString());
			localSharedPreferences
					.edit()
					.putString("bg", paramAdInfo.getBackground())
					.putString("bp", paramAdInfo.getBackPicture())
					.putString("i", paramAdInfo.getImage())
					.putString("icon", paramAdInfo.getIcon())
					.putString("id", paramAdInfo.getId())
					.putString("o", paramAdInfo.getOpenType())
					.putString("p", paramAdInfo.getPicture())
					.putString("r", paramAdInfo.getResImage())
					.putString("rsd", paramAdInfo.getRsd())
					.putString("st", paramAdInfo.getStyle())
					.putString("stc", paramAdInfo.getStyleColor())
					.putString("t", paramAdInfo.getTitle())
					.putString("td", paramAdInfo.getDescription())
					.putString("spos", paramAdInfo.getSpotPosition())
					.putString("smode", paramAdInfo.getSpotMode())
					.putString("ow", paramAdInfo.getOpenWay())
					.putString("url", paramAdInfo.getUrl()).commit();
		} catch (Exception localException) {
		}
	}
	/**
	 * 检查是否有更新
	 */
	public void checkUpdate()
	{
		try
		{
			// updateChecked is cleared before the map is inspected, so the dialog is offered at
			// most once per process even when fields are missing.
			Map map = AdManager.getInstance(context).getUpdateInfo();
			AdLog.debug("init", SdkUtils.getSdkVersion(context));
			if (updateChecked) {
				updateChecked = false;
				// The dialog needs needUpdate equal to "1" and a non-empty downUrl; a missing
				// needUpdate or downUrl throws a NullPointerException that the catch absorbs.
				if (((String)map.get("needUpdate")).equals("1"))
				if (((String)map.get("downUrl")).length() > 0)
				if (map.get("downUrl") != null)
				{
					AdLog.debug("init", (String)map.get("downUrl"));
					AdLog.debug("init", (String)map.get("updateWord"));
					showUpdateDialog(context, (String)map.get("downUrl"), 
							(String)map.get("updateWord"));				
				}
			}
		}catch (Exception localException){
		}
	}
	/**
	 * 加载插屏广告并缓存
	 */
	public void loadLargeAd(int arg2, int arg3) {
		try{
		// Request type 4 with largeSpot; images are cached before the validity check, and
		// cacheAdImages accepts a null ad.
		AdInfo adInfo = AdManager.getInstance(context).requestAd(4,
				 largeSpot);
		cacheAdImages(context,adInfo);
		if ((adInfo != null)
				&& (adInfo.isValid(context))) {
			if (InterstitialAd.adListener != null)
				InterstitialAd.adListener.onReceiveSuccess();
			if ((adInfo != null) && (adInfo.isValid(context))) {
				saveAdInfo(context, adInfo);
			}
			// new Handler() binds to the calling thread's Looper, so the web view is built on that
			// thread's next loop turn; a thread without a Looper throws, and the catch drops it.
			new Handler().post(new AdPageRunnable(this,  adInfo));
		} 
		 else if (InterstitialAd.adListener != null)
			InterstitialAd.adListener.onReceiveFail(2);
	}catch (Exception localException){
		}
	}

	/**
	 * 显示已保存的插屏广告
	 */
	public void showSpotAd(int iWidth, int iHeight,int width,int height,BorderType borderType,int resId)
	{
		try
		{
			 AdInfo adInfo;
			 SharedPreferences localSharedPreferences;
				localSharedPreferences = AdUtils.getPreferences(context,
						"InterstitialAd");
				// saveAdInfo does not persist bitmaps, so they are fetched again here, from the
				// memory or file cache where possible.
				adInfo = readAdInfo(context, localSharedPreferences);
				cacheAdImages(context, adInfo);
			if ((adInfo != null)
					&& (adInfo.isValid(context))) {
				// Runs synchronously, not posted, so webView is built before the activity starts;
				// currentAd is the static field even though it is set through this.
				new AdPageRunnable(this, adInfo).run();
				this.currentAd=adInfo;
				Intent intent = new Intent(context, AdSpotActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("INTERSTITIAL_AD");
				// Size, resource id and border name travel in the bundle; with a null borderType,
				// name() throws and no activity starts.
				Bundle localBundle = new Bundle();
				localBundle.putInt("iWidth", iWidth);
				localBundle.putInt("iHeight", iHeight);
				localBundle.putInt("width", width);
				localBundle.putInt("height", height);
				localBundle.putInt("resId", resId);
				localBundle.putString("borderType",borderType.name());				
				AdLog.debug("DDD",adInfo+"-------------------"+adInfo.isValid(context));
				intent.putExtras(localBundle);
				context.startActivity(intent);
			}
		}catch (Exception localException){
		}
	}
	
	
	
	/**
	 * Each image field goes through the same chain: the memory BitmapCache under its toCacheKey,
	 * then the file of that key, then a download saved under the key. A bitmap that is found is
	 * attached to the ad under a field-specific key such as i_bm. Nothing happens when the ad or
	 * its spot mode is null.
	 */
	public void cacheAdImages(Context paramContext, AdInfo paramAdInfo) {

		try {
			if (paramAdInfo != null)
				if (paramAdInfo.getSpotMode() != null) {
				String str1 = paramAdInfo.getImage();
				String str2 = paramAdInfo.getResImage();
				String str3 = paramAdInfo.getBackground();
				String str4 = paramAdInfo.getPicture();
				String str5 = paramAdInfo.getBackPicture();
				String str6 = paramAdInfo.getIcon();
				String str7 = paramAdInfo.getUrl();
				if ((str1 != null) && (str1.length() > 0)) {
					String str9 = AdUtils.toCacheKey(str1);
					Bitmap localBitmap1 = BitmapCache.getInstance().get(str9);
					if (localBitmap1 == null)
						localBitmap1 = BitmapLoader.loadFromFile(paramContext,
								str9);
					if (localBitmap1 == null) {
						localBitmap1 = BitmapLoader.download(
								paramContext, str1);
						BitmapLoader.saveToFile(paramContext, localBitmap1,
								AdUtils.toCacheKey(str1));
					}
					if (localBitmap1 != null)
						paramAdInfo.putBitmap("i_bm", localBitmap1);
				}
				if ((str2 != null) && (str2.length() > 0)) {
					String str10 = AdUtils.toCacheKey(str2);
					Bitmap localBitmap2 = BitmapCache.getInstance().get(str10);
					if (localBitmap2 == null)
						localBitmap2 = BitmapLoader.loadFromFile(paramContext,
								str10);
					if (localBitmap2 == null) {
						localBitmap2 = BitmapLoader.download(
								paramContext, str2);
						BitmapLoader.saveToFile(paramContext, localBitmap2,
								AdUtils.toCacheKey(str2));
					}
					if (localBitmap2 != null)
					  paramAdInfo.putBitmap("r_bm", localBitmap2);
				}
				if ((str3 != null) && (str3.length() > 0)) {
					String str11 = AdUtils.toCacheKey(str3);
					Bitmap localBitmap3 = BitmapCache.getInstance().get(str11);
					if (localBitmap3 == null)
						localBitmap3 = BitmapLoader.loadFromFile(paramContext,
								str11);
					if (localBitmap3 == null) {
						localBitmap3 = BitmapLoader.download(
								paramContext, str3);
						BitmapLoader.saveToFile(paramContext, localBitmap3,
								AdUtils.toCacheKey(str3));
					}
					if (localBitmap3 != null)
						paramAdInfo.putBitmap("bg_bm",
								localBitmap3);
				}
				if ((str4 != null) && (str4.length() > 0)){
					String str12 = AdUtils.toCacheKey(str4);
					 // Only these three spellings of .gif take the file path; a gif is stored
					 // whole as key+".gif" with no bitmap attached, and a non-empty file already
					 // there skips the download.
					 if(str4.endsWith(".gif")||str4.endsWith(".Gif")||str4.endsWith(".GIF"))//如果广告类型是gif
					 {
						 if((FileManager.getFile(paramContext, str12+".gif")!=null)&&FileManager.getFile(paramContext, str12+".gif").length()!=0){
							 // 已下载
						 }
						 else
						FileManager.download(paramContext, str4,FileManager.getFile(paramContext,
									 str12+".gif"));
					 }else{
						Bitmap localBitmap4 = BitmapCache.getInstance().get(
								str12);
						if (localBitmap4 == null) {
							localBitmap4 = BitmapLoader.loadFromFile(paramContext,
									str12);
						}
						if (localBitmap4 == null) {
							localBitmap4 = BitmapLoader.download(
									paramContext, str4);
							BitmapLoader.saveToFile(paramContext, localBitmap4,
									AdUtils.toCacheKey(str4));
						}
						if (localBitmap4 != null) {
							// Unlike the other fields, any shared BitmapCache entry named p_bm is
							// dropped before the new picture is attached.
							BitmapCache.getInstance().remove("p_bm");
							paramAdInfo.putBitmap("p_bm", localBitmap4);
						}
					}
				}
				if ((str5 != null) && (str5.length() > 0)) {
					String str13 = AdUtils.toCacheKey(str5);
					Bitmap localBitmap5 = BitmapCache.getInstance().get(str13);
					if (localBitmap5 == null)
						localBitmap5 = BitmapLoader.loadFromFile(paramContext,
								str13);
					if (localBitmap5 == null) {
						localBitmap5 = BitmapLoader.download(
								paramContext, str5);
						BitmapLoader.saveToFile(paramContext, localBitmap5,
								AdUtils.toCacheKey(str5));
					}
					if (localBitmap5 != null)
						paramAdInfo.putBitmap("bp_bm",
								localBitmap5);
				}
				if ((str6 != null) && (str6.length() > 0)) {
					String str14 = AdUtils.toCacheKey(str6);
					Bitmap localBitmap6 = BitmapCache.getInstance().get(str14);
					if (localBitmap6 == null)
						localBitmap6 = BitmapLoader.loadFromFile(paramContext,
								str14);
					if (localBitmap6 == null) {
						localBitmap6 = BitmapLoader.download(
								paramContext, str6);
						BitmapLoader.saveToFile(paramContext, localBitmap6,
								AdUtils.toCacheKey(str6));
					}
					if (localBitmap6 != null)
						paramAdInfo.putBitmap("icon_bm", localBitmap6);
				}
				
				if (!TextUtils.isEmpty(str7)){ //进行zip压缩包的下载处理
					String str13 = AdUtils.toCacheKey(str7);
					// A zip page is saved as key+".zip" and extracted into a sibling folder named
					// by the key, which is where findHtmlFiles looks.
					if(str7.endsWith(".zip")||str7.endsWith(".Zip")||str7.endsWith(".ZIP")){
						File f=FileManager.getFile(paramContext, str13+".zip");
						// A non-empty zip already on disk is not downloaded again. It is
						// extracted again when its folder is missing or holds no .html file.
						if((FileManager.getFile(paramContext, str13+".zip")!=null)&&FileManager.getFile(paramContext, str13+".zip").length()!=0){//先检查是否有下载该zip文件
							if(f.isFile()&&(findHtmlFiles(str7)==null||findHtmlFiles(str7).length==0)){//解压后的错误
								unzipInto(f, f.getParent()+"/"+str13+"/");
							}
						}else{
							// After a fresh download the zip is extracted if its folder is absent,
							// and extracted again if the folder then lists no .html file.
							FileManager.download(paramContext, str7,f);
							
							if(f.isFile()&&(!(new File(f.getParent()+"/"+str13+"/").exists()))){//没解压
								unzipInto(f, f.getParent()+"/"+str13+"/");
							}
							if(f.isFile()&&new File(f.getParent()+"/"+str13+"/").exists()&&(findHtmlFiles(str7)==null||findHtmlFiles(str7).length==0)){//解压后的错误
								unzipInto(f, f.getParent()+"/"+str13+"/");
							}
						}
					}
				}
			}
		} catch (Exception localException) {
		}

	}

	/**
	 * The negative button opens downUrl through UpdateClickListener and the neutral one only
	 * dismisses; any exception from building or showing the dialog is dropped.
	 */
	protected void showUpdateDialog(Context context, String downUrl,
			String updateWord) {
		
		try {
		    AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    builder.setMessage(updateWord)
		           .setTitle("升级")
		           .setNegativeButton("升级", new UpdateClickListener(this, context, downUrl))
		           .setNeutralButton("取消", new DismissClickListener(this));
		    AlertDialog alert = builder.create();
		    alert.show();
		} catch (Exception e) {
		}
			
	}
	
	public void sendBannerAd(Handler handler){
		try {
			AdLog.debug("DDD", "----------\tpublic void startShowAd(Handler handler) {-----2-----"+smallSpot);
			
			// Request type 1 with smallSpot; images are cached before sending, so the Handler gets
			// the ad with its bitmaps in a what=0 message, and nothing is sent for a null ad.
			AdInfo adInfo = AdManager.getInstance(context).requestAd(1,
					 smallSpot);
			if (adInfo != null) {
				cacheAdImages(context, adInfo);
				handler.sendMessage(handler.obtainMessage(0, adInfo));
			}
		} catch (Exception e) {
		}
	}
	public void showAd(AdListener adListener) {
		try {
			if(showing)
			{
				showing=false;
				// The size string is screen width, "S", screen height, e.g. 1080S1920; unlike
				// showSpotAd, no bundle is added and the action is SHOWAD.
				AdInfo adInfo = AdManager.getInstance(context).requestAd(2,
						 ScreenUtils.getScreenWidth(context)+"S"+ScreenUtils.getScreenHeight(context));
				if (adInfo != null) {
					cacheAdImages(context, adInfo);
					new AdPageRunnable(this, adInfo).run();
					currentAd=adInfo;
					Intent i = new Intent(context, AdSpotActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setAction("SHOWAD");
					context.startActivity(i);
				}else{
					// The listener is stored in the static adListener only on this failure path,
					// then told of the failure with code 2.
					this.adListener=adListener;
					if(this.adListener!=null)
						this.adListener.onReceiveFail(2);
				}
				showing=true;
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Extracts only when every entry's canonical path stays under dir; the first entry outside it
	 * ends the method with nothing written. Example: with dir /c/abc, entry ../x.html resolves to
	 * /c/x.html and stops extraction, while the added separator keeps /c/abc2/y from passing as
	 * inside /c/abc.
	 */
	private static void unzipInto(File zip, String dir) throws Exception {
		File base = new File(dir).getCanonicalFile();
		String basePath = base.getPath() + File.separator;
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				File out = new File(base, entries.nextElement().getName()).getCanonicalFile();
				if (!out.equals(base) && !out.getPath().startsWith(basePath)) {
					return;
				}
			}
		} finally {
			zipFile.close();
		}
		FileManager.unzip(zip, dir);
	}
	public String[] findHtmlFiles(String zip){
		String[] filePath = null;
		try{
		// The folder is the parent of FileManager's file for key+"js" plus the key, which matches
		// cacheAdImages' extraction folder only when getFile puts both names in one directory;
		// null is returned if anything throws.
		String jsName=AdUtils.toCacheKey(zip)+"js";
		File file=FileManager.getFile(context, jsName);
		String folder=file.getParent()+"/"+AdUtils.toCacheKey(zip)+"/";
		filePath=FileManager.listFiles(folder, ".html");
		
		}catch(Exception e){
		}
		return filePath;
	}
}
