/*
 * Hosts the game screen, which loads the native "game" library, and lets static callers trigger UI
 * work on it. Each public static goto* method posts a message code to the shared SceneHandler, and
 * its handleMessage runs the matching private do* method on the main thread. The handler exists
 * only after onCreate passes DZCommon's version check, so until then every goto* call does
 * nothing. The do* methods show or hide a loading page and an ad container, launch view intents,
 * send targeted share intents whose results feed a native bonus call, and exit the process.
 * tryQuit instead builds a debounced exit dialog directly on the current activity's UI thread.
 */
package com.welviro.template;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welviro.guess_cy.R;
import com.welviro.open.weixin.WXManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.samsoft.core.common.CUtility;
import com.samsoft.core.common.MyLog;
import com.samsoft.facade.AdPusher;
import com.samsoft.facade.CCommonDlg;
import com.samsoft.facade.CMainApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DZTemplate extends DZBaseActivity {
    /**
     * Message codes; 1008 and 1009 also serve as startActivityForResult request codes, which
     * onActivityResult matches to tell the Weibo and WeChat shares apart.
     */
    private static final int MSG_GOTO_HIDE_LOADING  = 1003;
    private static final int MSG_GOTO_SHOW_ADVIEW 	= 1002;
    private static final int MSG_GOTO_CLEAR_ADVIEW 	= 1000;
    private static final int MSG_GOTO_EXIT 			= 1001;
    private static final int MSG_GOTO_SHOW_RATE     = 1004;
    private static final int MSG_GOTO_SHOW_SHARE    = 1005;
    private static final int MSG_GOTO_WANDOUJIA     = 1006;
    private static final int MSG_GOTO_SHOW_DOWN     = 1007;
    private static final int MSG_GOTO_SHOW_WEIBO_SHARE     = 1008;
    private static final int MSG_GOTO_SHOW_WEIXIN_SHARE     = 1009;
    private static final int MSG_GOTO_SHOW_WEB     = 1010;

    private static final String TAG = "DZTemplate";
    private RelativeLayout mAdContainer = null;
    /**
     * Static so the static goto* methods can reach it. It stays null until onCreate passes the
     * version check, so every goto* method checks for null first.
     */
    static SceneHandler mHandler = null;    

    /**
     * Set to true only after a share intent was launched without throwing; onActivityResult awards
     * the bonus only when the flag for that request code is true.
     */
    private boolean S_SEND_WEIBO_OK = false;  
    private boolean S_SEND_WEIXIN_OK = false;  

    static {
        // Runs once at class load, before any instance exists, so the native updateShareBonus can
        // be bound when first called.
        System.loadLibrary("game");
}
    
    /**
     * Created in onCreate with no Looper argument, so it is tied to that thread's looper, the main
     * thread, and every do* method runs there whichever thread called the goto* method. Codes not
     * listed are ignored.
     */
    @SuppressLint("HandlerLeak")
    class SceneHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_GOTO_HIDE_LOADING:
                doHideLoading();
                break;
            case MSG_GOTO_CLEAR_ADVIEW:
                doClearAdview();
                break;
            case MSG_GOTO_EXIT:
            	doExit();
            	break;
            case MSG_GOTO_SHOW_ADVIEW:
                doShowAdview();
                break;
            case MSG_GOTO_SHOW_RATE:
                doShowRate();
                break;
            case MSG_GOTO_SHOW_SHARE:
                doShowShare();
                break;
            case MSG_GOTO_WANDOUJIA:
                doGotoWandoujia();
                break;
            case MSG_GOTO_SHOW_DOWN:
                doShowDown();
                break; 
            case MSG_GOTO_SHOW_WEIBO_SHARE:
                doShowWeiboShare();
                break;  
            case MSG_GOTO_SHOW_WEIXIN_SHARE:
                doShowWeixinShare();
                break;  
                
            case MSG_GOTO_SHOW_WEB:
                doShowWeb((String)msg.obj);
                break;                      
            default:
                break;
            }
        }
    }

    private TextView mAdViewTips = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // keep the screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // hide the status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);        
        
        // The layout is set before super.onCreate, so the base class's onCreate already finds the
        // game_panel views in place.
        setContentView(R.layout.game_panel);
        super.onCreate(savedInstanceState);
        
        // check version
        boolean canGo = DZCommon.sharedInstance().doCheckVer();
        // When the check fails, mHandler stays null, resetLayout is skipped and no auto-hide is
        // scheduled, so the loading page stays visible and every goto* call is a no-op.
        if (canGo) {
            mHandler = new SceneHandler();
            resetLayout();
            DZCommon.sharedInstance().init(this);
        }
        
        // register with wechat
        WXManager.sharedInstance().regToWx();

        // loading page, hidden after a delay at the latest
        findViewById(R.id.dz_loading_page).setVisibility(View.VISIBLE);
        // Fallback: the loading page is hidden after 6000 ms even if gotoHideLoading never
        // arrives; a second hide just sets GONE again.
        if (canGo) mHandler.sendEmptyMessageDelayed(MSG_GOTO_HIDE_LOADING , 6*1000);
    }

    public static void gotoHideLoading() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_GOTO_HIDE_LOADING);
        }
    }
    private void doHideLoading() {
        findViewById(R.id.dz_loading_page).setVisibility(View.GONE);
    }

    public static void gotoExit() {
    	if (mHandler != null) {
    		mHandler.sendEmptyMessage(MSG_GOTO_EXIT);
    	}
    }
    
    public static void gotoClearAdview() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_GOTO_CLEAR_ADVIEW);
        }
    }
    
    private void doClearAdview() {
        // The container is hidden but keeps its layout space.
        mAdContainer.setVisibility(View.INVISIBLE);
    }
    
    public static void gotoShowAdview() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_GOTO_SHOW_ADVIEW);
        }
    }
    
    private void doShowAdview() {
        // The container is never shown once "ksicaever" is true in either the stats or the
        // settings store; otherwise it appears only when "enable_game_page_adview" is set, which
        // defaults to false.
        boolean isVipAreaEver = CMainApp.mStats.getValueBool("ksicaever", false);
        if (isVipAreaEver || CMainApp.mSetting.getValueBool("ksicaever", false)) {
            return;
        }
      
        boolean enableAdview = CMainApp.mSetting.getValueBool("enable_game_page_adview", false);
        if (enableAdview) {
            mAdContainer.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Runs only after the version check passes; it caches the two views that doClearAdview and
     * doShowAdview use and fills the tip text from the "adview_tips" setting, empty by default.
     */
    private void resetLayout() {
        String adviewTips = CMainApp.mSetting.getValueStr("adview_tips", "");
        mAdContainer = (RelativeLayout)findViewById(R.id.ad_container);
        mAdViewTips = (TextView)findViewById(R.id.adview_tips);
        mAdViewTips.setText(adviewTips);
    }
    
    /**
     * finish() only schedules the close, and the process is killed right after, so later lifecycle
     * callbacks such as onDestroy may not run. The push request is made first, only when
     * "ksicaever" is false and "enable_push" (default true) allows it.
     */
    public void doExit() {
    	finish();
    	
    	boolean ksicaEver = CMainApp.mStats.getValueBool("ksicaever", false);
    	if (!ksicaEver && CMainApp.mSetting.getValueBool("enable_push", true)) {
    		AdPusher.requestFreshPush(this);
    	}
    	
    	int pid = android.os.Process.myPid();
    	android.os.Process.killProcess(pid);
    }

    /**
     * Time of the last accepted tryQuit call in milliseconds; 0 means none yet.
     */
    private static long S_LAST_TRY_QUIT_TICK = 0;
    
    /**
     * Debounced: with the last accepted call at t=5000 ms, a call at 5800 is dropped and one at
     * 6000 is accepted, since 6000-5000 is not below 1000. The current activity must exist and,
     * for the exit to work, be a DZTemplate because of the cast in the listener.
     */
    public static void tryQuit() {
    	long tick = System.currentTimeMillis();
    	// ignore repeated requests within one second
    	if ( (tick - S_LAST_TRY_QUIT_TICK) < 1000) {
    		return;
    	}
    	
    	S_LAST_TRY_QUIT_TICK = tick;
        final Activity act = (Activity)CMainApp.getCurActivity();
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            	CCommonDlg dlg = new CCommonDlg(act, true, true);
                dlg.setMessage(act.getString(R.string.exit_msg));
                android.content.DialogInterface.OnClickListener listener = 
                		new DialogInterface.OnClickListener() {
                            
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the positive button exits. The negative button
							// shares this listener but falls through to the default case, which
							// does nothing.
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								((DZTemplate) act).doExit();
								break;

							default:
								break;
							}
						}
				};
                dlg.setPositiveButton(R.string.exit_confirm, listener);
                dlg.setNegativeButton(R.string.exit_cancel, listener);
                dlg.show();
            }
        });
    }
    
    public static void gotoShowRate() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_GOTO_SHOW_RATE);
        }
    }
    private void doShowRate() {
    	 Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
    	 Intent it = new Intent(Intent.ACTION_VIEW, uri);
	     startActivity(it);
    }
    
    /**
     * Image path for the delayed WeChat screen share; written by gotoShowShare and read by
     * doShowShare.
     */
    private static String m_strFullPath;
    
    public static void gotoShowShare(String fullPath) {
    	if (mHandler != null) {
            // The message is queued first and the path stored just after; the handler reads the
            // field about 1500 ms later, so a second call within that window overwrites the path
            // for both pending messages.
            mHandler.sendEmptyMessageDelayed(MSG_GOTO_SHOW_SHARE , 1500);
            m_strFullPath = fullPath;
        }	      
    }
    private void doShowShare() {
    	WXManager.sharedInstance().sendScreenToWXActivity(m_strFullPath);
    }
    
    public static void gotoWandoujia() {
    	if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_GOTO_WANDOUJIA);
        }	      
    }
    private void doGotoWandoujia() {
        Uri uri = Uri.parse("http://m.wandoujia.com/");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }
    
    public static void gotoShowDown() {
    	if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_GOTO_SHOW_DOWN);
        }	      
    }
    private void doShowDown() {
    	Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio");
    	 Intent it = new Intent(Intent.ACTION_VIEW, uri);
	     startActivity(it);
    }
    
    public static void gotoShowWeiboShare() {
    	if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_GOTO_SHOW_WEIBO_SHARE);
        }	      
    }    
    
    private void doShowWeiboShare() {
        try {
             // A null external path falls back to "/", giving /welviro/guess_cy/dz_guess_ad.jpg; a
             // non-null path must end with a separator, since the parts are joined by plain
             // concatenation.
             String propPath = CUtility.getExternalStoragePath();
             if (propPath==null) propPath = "/";
             String filePath = propPath + "welviro/guess_cy/" + "dz_guess_ad.jpg";        
             // The asset is copied once and reused on later shares, because retrieveFileFromAssets
             // returns early when the file exists; the intent is built whatever the copy returns.
             retrieveFileFromAssets(this, "dz_guess_ad.jpg", filePath);

             Intent share = new Intent(Intent.ACTION_SEND);
             share.setType("image/jpeg"); 
             String shareSubject = "成语故事汇";
             share.putExtra(Intent.EXTRA_SUBJECT, shareSubject); 
             String shareText = "成语, 这个真的是最好玩的! 快来 @示例工作室 体验一下, #成语故事汇#! http://m.studio.example/app/guess_cy";
             share.putExtra(Intent.EXTRA_TEXT, shareText); 
             share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+filePath));
             
             // With an explicit component, startActivityForResult throws when that app or activity
             // is absent; the catch then shows the not-installed toast and the flag stays false.
             ComponentName cn = new ComponentName("com.sina.weibo","com.sina.weibo.EditActivity");
             share.setComponent(cn); 
             S_SEND_WEIBO_OK = false;
             // The request code is the message code, which onActivityResult matches; the next line
             // runs only when this call returned without throwing.
             startActivityForResult(share, MSG_GOTO_SHOW_WEIBO_SHARE);
             S_SEND_WEIBO_OK = true;
       } catch (Exception e) {
            Toast.makeText(this, "未安装新浪微博", Toast.LENGTH_SHORT).show();
       }
           
    }  

    public static void gotoShowWeb(String url) {
        if (mHandler != null) {
            Message msg = new Message();
            msg.obj = url;
            msg.what = MSG_GOTO_SHOW_WEB;
            mHandler.sendMessage(msg);
        }             
    }  
    private void doShowWeb(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }    
    
    public static void gotoShowWeixinShare() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_GOTO_SHOW_WEIXIN_SHARE);
        }             
    }      
    
    /**
     * Same flow as the Weibo share, but targets the WeChat timeline screen and writes the image
     * under the "welviro/guess/" directory.
     */
    private void doShowWeixinShare() {
        try {
            String propPath = CUtility.getExternalStoragePath();
            if (propPath==null) propPath = "/";
            String filePath = propPath + "welviro/guess/" + "dz_guess_ad.jpg";
            
            retrieveFileFromAssets(this, "dz_guess_ad.jpg", filePath);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*"); 
            String shareSubject = "成语故事汇";
            share.putExtra(Intent.EXTRA_SUBJECT, shareSubject); 
            String shareText = "#成语故事汇# 很赞, 快来 @示例工作室 一起玩一下! http://m.studio.example/app/guess_cy";
            share.putExtra(Intent.EXTRA_TEXT, shareText); 
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+filePath));
               
            ComponentName cn = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
            share.setComponent(cn); 
            S_SEND_WEIXIN_OK = false;
            startActivityForResult(share, MSG_GOTO_SHOW_WEIXIN_SHARE);
            S_SEND_WEIXIN_OK = true;
         } catch (Exception e) {
              Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
         }
    }     

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The bonus of 100 goes to the native side for whichever share's flag is set, keyed by the
        // request code; resultCode is only logged.
        MyLog.i(TAG, "resultCode: " + resultCode);
        if (requestCode == MSG_GOTO_SHOW_WEIBO_SHARE && S_SEND_WEIBO_OK)
        {
            updateShareBonus(MSG_GOTO_SHOW_WEIBO_SHARE, 100);
        }
        else if (requestCode == MSG_GOTO_SHOW_WEIXIN_SHARE && S_SEND_WEIXIN_OK)
        {
            updateShareBonus(MSG_GOTO_SHOW_WEIXIN_SHARE, 100);
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    } 
    
    /**
     * Copies an asset to the given path. Returns true when the file already exists or the copy
     * finishes, and false on any IOException, which also removes a partly written file.
     */
    private boolean retrieveFileFromAssets(Context context, String fileName, String path) {
        boolean bRet = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                return true;    
            }
            
            InputStream is = context.getAssets().open(fileName);
            
            if (!file.getParentFile().exists()) {
            	file.getParentFile().mkdirs();
            }
            
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            // Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is written as
            // 1024, 1024 and 452 bytes.
            while ((i=is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            bRet = true;

        } catch (IOException e ){
            e.printStackTrace();
            new File(path).delete();
        }
        return bRet;
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onDestroy() {
        EasyTracker.getInstance().activityStop(this);
        super.onDestroy();
    }

    /**
     * Implemented in the native "game" library; called with the share's message code (1008 or
     * 1009) as shareType and 100 as bonus.
     */
    public static native void updateShareBonus(int shareType, int bonus);
}
