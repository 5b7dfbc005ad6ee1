/*
 * Static entry points, most printing a trace line, that either forward to DZTemplate's goto*
 * methods, which queue work on its handler, or run UI work through runOnUiThread on the activity
 * CMainApp reports as current. Those that check for a current activity do nothing without one.
 * They also pick a writable directory, copy a screenshot and open a share chooser for it, and
 * alternate between two offer walls using one static counter.
 */
package com.welviro.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.welviro.guess_cy.R;
import com.welviro.open.offer.CDomobOffer;
import com.welviro.open.offer.CDoumobOffer;
import com.welviro.social.CSocial;
import com.welviro.social.DZGameCenterDlg;
import com.samsoft.core.common.CPluginManager;
import com.samsoft.core.common.CUtility;
import com.samsoft.core.common.MyLog;
import com.samsoft.facade.AdInterstitial;
import com.samsoft.facade.CMainApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class XYAdManagerAndroid {

    private static final String TAG = "XYAdManagerAndroid";
    /**
     * Offer-wall turn counter: 0 selects the first wall, 1 the second; only goAppWall changes it,
     * always on the UI thread.
     */
    private static int S_APP_INDEX = 0;
    /**
     * On the UI thread, hides DZTemplate's loading page ahead of its 6 s fallback and first
     * touches AdInterstitial.sharedInstance(), before showAD(1) or showAD(2) need it.
     */
    public static void initAD() {
        final Activity act = (Activity)CMainApp.getCurActivity();
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DZTemplate.gotoHideLoading();
                    AdInterstitial.sharedInstance();
                }
            });
        }      
    }
    public static void showAD() {
        final Activity act = (Activity)CMainApp.getCurActivity();
        if (act != null) {
            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    DZTemplate.gotoShowAdview();
                }
            });
        }
    }
    
    
    /**
     * Type 0 shows the in-page ad container, 1 shows an interstitial with the argument "1", 2
     * shows one with no argument; any other value does nothing.
     */
    public static void showAD(int type) {
        System.out.println(" --- showAD_CP ----");
        final Activity act = (Activity)CMainApp.getCurActivity();
        
        if (type == 0){
            showAD();
        }
        else if (type == 1){
            if (act != null) {
                act.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AdInterstitial.sharedInstance().showAd("1");
                    }
                });
            }
        }
        else if (type == 2){
            if (act != null) {
                act.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AdInterstitial.sharedInstance().showAd();
                    }
                });
            }
        }
    }    
    
    public static void hideAD() {
        System.out.println(" --- hideAd ----");
        // No runOnUiThread is needed here, since gotoClearAdview only posts to the main-thread
        // handler.
        DZTemplate.gotoClearAdview();
    }  
    
    public static void tryQuit() {
        System.out.println(" --- tryQuit ----");
        DZTemplate.tryQuit();
    }    
    
    /**
     * Returns "" when there is no current activity or the Wi-Fi service or connection info is
     * unavailable.
     */
    public static String getMacAddress() {
        System.out.println(" --- getMacAddress ----");
        String macAddress= "";
        Activity act = (Activity)CMainApp.getCurActivity();
        WifiManager wifiMgr = (WifiManager) (null == act ? null : act.getSystemService(android.content.Context.WIFI_SERVICE)); 
        WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo()); 
        if (null != info) { 
            macAddress = info.getMacAddress(); 
        }         
        return macAddress;
    }   

    /**
     * Uses "<external>welviro/guess/<packageId>/" when external storage is reported. Otherwise it
     * uses the app data directory's parent plus "/.dir/"; for example, files dir
     * /data/data/pkg/files gives /data/data/pkg/.dir/.
     */
    public static String getWriteablePath() {
        String filePath;
        String propPath = CUtility.getExternalStoragePath();
        // The external branch returns the path without creating it; only the fallback branch calls
        // mkdirs.
        if ((propPath!=null)){
            filePath = propPath + "welviro/guess/" + CMainApp.getPackageId() + "/";
        } else {
            
            Context ctx = CPluginManager.getInstance().getMainContext();
            filePath = ctx.getFilesDir().getParent() +  File.separator + ".dir"+ "/";
            
            File localFile = new File(filePath);
            localFile.mkdirs();
            
            // The permission change runs as a separate process that is not waited on; a failure to
            // start it is only logged and the path is still returned.
            String str = "chmod "+ filePath +" 777" + " && busybox chmod " + filePath +" 777";  
            try {  
               Runtime.getRuntime().exec(str);  
            } catch (IOException e) {
                MyLog.d(TAG, e.getLocalizedMessage());
            }  
        }        
        return filePath;
    }  
    
    public static void showRate() {
        System.out.println(" --- showRate ----");
        DZTemplate.gotoShowRate();
    }   
    
    public static void showShare() {
        System.out.println(" --- showShare ----");
    }    
    
    public static void showShare(String fullPath) {
        // fullPath must not be null, since toString() is called on it before forwarding.
        System.out.println(" --- showShare ----" + fullPath.toString());
        DZTemplate.gotoShowShare(fullPath);
    }    
    
    public static void showWeb(final String url) {
        final Activity act = (Activity)CMainApp.getCurActivity();
        if (act == null) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                
                // Shows the URL inside the app's own dialog, unlike DZTemplate.gotoShowWeb, which
                // opens an external viewer.
                DZGameCenterDlg dlg = new DZGameCenterDlg(act, R.style.Theme_SocialDialog);
                dlg.setEntranceCustom("详情", url);
                dlg.show();
            }
        });

    }      
    
    public static void goWandoujia() {
        System.out.println(" --- goWandoujia ----");
        DZTemplate.gotoWandoujia();
    }  
    
    public static void showDown() {
        System.out.println(" --- showDown ----");
        DZTemplate.gotoShowDown();
    }      
    
    public static void showWeiboShare() {
        System.out.println(" --- showWeiboShare ----");
        DZTemplate.gotoShowWeiboShare();
    } 
    
    public static void showWeixinShare() {
        System.out.println(" --- showWeixinShare ----");
        DZTemplate.gotoShowWeixinShare();
    }  
    
    public static void helpAll(final String fullPath) {  
        System.out.println(" --- helpAll ----");

        // Expects a current activity, since act is used without a null check.
        final Activity act = (Activity)CMainApp.getCurActivity();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                 
                 String propPath = CUtility.getExternalStoragePath();
                 // With no external path the base comes from getWriteablePath, which then takes
                 // its fallback branch, e.g. /data/data/pkg/.dir/welviro/guess_cy/<name>.jpg.
                 if (propPath==null) propPath = getWriteablePath();
                 String filePath = propPath + "welviro/guess_cy/" + "成语故事汇.jpg";    
                 // The chooser below is shown even when copyfile copied nothing.
                 copyfile(fullPath, filePath, true);
                 
                 Intent share = new Intent(Intent.ACTION_SEND);
                 share.setType("image/*"); 
                 String shareSubject = "成语故事汇";
                 share.putExtra(Intent.EXTRA_SUBJECT, shareSubject); 
                 String shareText = "这个表示什么成语? \r\n\r\n--- @示例工作室，#成语故事汇# http://m.studio.example/app/guess_cy";
                 share.putExtra(Intent.EXTRA_TEXT, shareText); 
                 share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+filePath));
                 act.startActivity(Intent.createChooser(share, "成语故事汇"));  
            }
        }); 
        
    }     
    
    /**
     * Returns without copying when the source is missing, not a regular file or unreadable, and
     * swallows any exception during the copy, so callers cannot tell whether dstFile was written.
     * With rewrite true an existing destination is deleted first; opening the output stream
     * truncates it in any case.
     */
    private static void copyfile(String srcFile, String dstFile, Boolean rewrite) {  
        File fromFile = new File(srcFile); 
        File toFile = new File(dstFile);  
        if (!fromFile.exists()) {
            return;   
        }  
        if (!fromFile.isFile() ) {
            return;   
        }   
        if (!fromFile.canRead()) {
            return;   
        }    
        
        if (!toFile.getParentFile().exists()){  
            toFile.getParentFile().mkdirs();  
        }   
        
        if (toFile.exists() && rewrite) {
            toFile.delete();  
        }   
        try (FileInputStream fosfrom = new FileInputStream(fromFile);  
            FileOutputStream fosto = new FileOutputStream(toFile)) {   
            byte bt[] = new byte[1024];  
            int c;  
            while ((c = fosfrom.read(bt)) > 0) {  
                fosto.write(bt, 0, c);   
            }   
            fosfrom.close();  
            fosto.close();    
        } catch (Exception ex) {
        }
    }
    
    public static void goPayment(final float money) {
        final Activity act = (Activity)CMainApp.getCurActivity();
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The amount is passed unchanged to the charge dialog.
                    CSocial.getInstance().showChargeDlg(money);               
                }
            });
        }    
    } 
    public static void goAppWall() {
        final Activity act = (Activity)CMainApp.getCurActivity();
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // alternate between the two offer walls
                    if (S_APP_INDEX%2==0){
                        CDomobOffer.getInstance().showOfferWall();
                        S_APP_INDEX++;
                    }else if (S_APP_INDEX%2==1){
                        CDoumobOffer.getInstance().showOfferWall();
                        S_APP_INDEX=0;
                    } 
                }
            });
        }
    }  
}
