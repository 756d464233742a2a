/*
 * Lets JavaScript pages drive three Android features: a bottom-anchored banner ad, an interstitial
 * ad that reports its outcome as a numeric code, and a pool of four short sound effects. Each
 * feature has its own setup call that must come first: initAds before showAds and hideAds,
 * fullAdsinit before fullAdsshow, and SoundpoolInit before setvolume and playsound. Each setup
 * step records its state in a flag that the later calls check, and the later calls return quietly
 * when that flag is unset. Activity pause, resume and destroy are passed on to the banner, and
 * destroy also releases the sound pool.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import uni.dcloud.io.uniplugin_admob_module.R;

public class GoogleAdmob extends WXModule {

    public static int REQUEST_CODE = 1000;
    String TAG = "TestModule";

    /**
     * Set only after initAds has created the banner view, so showAds and hideAds can tell a built
     * banner from a missing one.
     */
    private boolean isAdsInit = false;
    public String ADSID = "adsId";
    public String BOTTOM = "bottom";
    private AdView adView;
    RelativeLayout layout;
    /**
     * Bottom margin in pixels, converted from the dp value passed to initAds and applied as
     * padding when showAds builds the overlay.
     */
    private int bottom;
    /**
     * The interstitial listener also sets 3 when the ad opens, 4 when it is clicked and 5 when the
     * user leaves the app, so the value holds the latest event seen.
     */
    public int backcode = 0; //默认是0，不做任何处理  2是广告加载失败，6是关闭了广告
    private InterstitialAd mInterstitialAd;
    /**
     * Guards fullAdsinit together with the null check so the interstitial is created and first
     * loaded at most once.
     */
    private boolean isfullAdsinit = false;

    @JSMethod(uiThread = true)
    public void showAds() {
        Log.d("showAds", "showAds Start1111111111111111111111111111111111111111111111111111111");
        // Only the first call after initAds builds the overlay. Later calls just unhide it.
        if (isAdsInit && layout != null && adView != null) {
            layout.setVisibility(View.VISIBLE);
            return;
        }
        Log.d("showAds", "showAds Start2222222222222222222222222222222222222222222222222222222222");
        // A null banner means initAds has not run yet, so there is nothing to show.
        if (adView == null) return;

        // The full-screen RelativeLayout is laid over the activity's content, so the banner can be
        // pinned to the screen bottom without changing the page's own views.
        layout = new RelativeLayout(mWXSDKInstance.getContext());
        ((Activity) mWXSDKInstance.getContext()).addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Log.d("showAds", "showAds Start33333333333333333333333333333333333333333333333333333333333");
        //创建布局
        layout.addView(adView);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(AdSize.BANNER.getWidthInPixels(mWXSDKInstance.getContext()), AdSize.BANNER.getHeightInPixels(mWXSDKInstance.getContext()));
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Bottom padding lifts the bottom-aligned banner by that many pixels; for example, 50 dp
        // on a density 3.0 screen gives 150 px.
        layout.setPadding(0, 0, 0, bottom);

        adView.setLayoutParams(lp2);

        Log.d("showAds", "showAds Start4444444444444444444444444444444444444444444444444444444444");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        Log.d("showAds", "showAds end5555555555555555555555555555555555555555555555555555555");

        // The listener is set after loadAd and, by this point in the method, runs only on the call
        // that builds the overlay.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("bannerads", "bannerads onAdLoaded");
            }
            
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("bannerads", "bannerads onAdLoaded,errorCode=" + errorCode);
                // Only a network error requests another load. Any other code leaves the banner
                // empty.
                if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            }
        });
    }

    @JSMethod(uiThread = true)
    public void initAds(JSONObject options) {
        String id = options.getString(ADSID);
        Log.d("height", options.getString(BOTTOM));
        // The bottom value is parsed before the isAdsInit guard, so later calls still update it,
        // but the padding is applied only when showAds first builds the overlay. A value that is
        // not an integer, or is missing, makes Integer.parseInt throw NumberFormatException.
        bottom = dip2px(Integer.parseInt(options.getString(BOTTOM)));
        Log.d("height!!!!!!!!!!!!!!!!", bottom + " ");
        if (isAdsInit) return;
        Log.d("initAds", "initAds Start1111111111111111111111111111111111111111111111111111111");
        // The SDK is initialised only on the first successful call, because isAdsInit is set at
        // the end.
        MobileAds.initialize(mWXSDKInstance.getContext());
        Log.d("initAds", "initAds Start22222222222222222222222222222222222222222222222222222222");
        if (adView != null) return;
        Log.d("initAds", "initAds Start33333333333333333333333333333333333333333333333333333333");
        adView = new AdView(mWXSDKInstance.getContext());
        adView.setAdUnitId(id);
        adView.setAdSize(AdSize.BANNER);
        isAdsInit = true;
        Log.d("initAds", "initAds END44444444444444444444444444444444444444444444444444444444444444");
    }

    @JSMethod(uiThread = true)
    public void hideAds() {
        Log.d("hideAds", "hideAds START1111111111111111111111111111111111111111111111111111111111111");

        // GONE removes the overlay from layout but keeps the loaded banner, so showAds can make it
        // visible again without a new request.
        if (isAdsInit && layout != null) {
            layout.setVisibility(View.GONE);
            Log.d("hideAds", "hideAds ENDS2222222222222222222222222222222222222222222222222222222222222");
        }
    }

    public int px2dip(float pxValue) {
        float scale = mWXSDKInstance.getContext().getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds to the nearest whole dp; for example, 100 px at
        // density 2.625 gives 38.1 + 0.5, which truncates to 38.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Inverse of px2dip, rounded the same way; for example, 50 dp at density 2.0 gives 100.5,
     * which truncates to 100 px.
     */
    public int dip2px(float dipValue) {
        float scale = mWXSDKInstance.getContext().getResources().getDisplayMetrics().density;

        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onActivityDestroy() {
        // Destroy frees both the banner and the sound pool, but the fields keep their references.
        super.onActivityDestroy();
        if (adView != null) {
            adView.destroy();
        }
        if (soundPool != null) soundPool.release();
    }

    @JSMethod(uiThread = true)
    public void fullAdsinit(JSONObject options) {
        String id = options.getString(ADSID);
        // The ad unit id is read on every call, but it is used only on the first, since later
        // calls skip this block.
        if (!isfullAdsinit && mInterstitialAd == null) {//没有初始化过，就初始化
            mInterstitialAd = new InterstitialAd(mWXSDKInstance.getContext());
            mInterstitialAd.setAdUnitId(id);
            // Loading starts at once, so the ad can be ready by the time fullAdsshow runs. This
            // first listener reloads only on network errors.
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d("fullads", "fullads onAdLoaded");
                }
                
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("fullads", "fullads onAdLoaded,errorCode=" + errorCode);
                    if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                }
            });
            isfullAdsinit = true;
            Log.d("fullads", "fullads inited");
        }
    }

    @JSMethod(uiThread = true)
    public void fullAdsshow(JSONObject options, JSCallback callback) {
        // Before fullAdsinit, the call returns with no callback at all.
        if (!isfullAdsinit) return;
        // Clearing to 0 stops getbackcode from reporting an earlier show's outcome.
        backcode = 0;
        Log.d("fullads", "fullads show");
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            //返回广告没加载完的代码
            Log.d("TAG", "The interstitial wasn't loaded yet.");
            // The not-loaded reply of 2 and the reload happen only when a callback was passed.
            if (callback != null) {
                JSONObject re = new JSONObject();
                re.put("code", 2);//未加载完返回2
                callback.invoke(re);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }

        // The listener is replaced on each show, which drops the network-retry listener from
        // fullAdsinit; after this, a failed load only sets backcode to 2.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("fullads", "fullads onAdLoaded");
            }
            
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("fullads", "fullads onAdLoaded,errorCode=" + errorCode);
                backcode = 2;
            }
            
            @Override
            public void onAdOpened() {
                backcode = 3;
            }
            
            @Override
            public void onAdClicked() {
                backcode = 4;

            }
            
            @Override
            public void onAdLeftApplication() {
                backcode = 5;

                // Code to be executed when the user has left the app.
            }
            
            // Closing is the only event here that calls the JavaScript callback, always with 6,
            // and it starts loading the next interstitial right away.
            @Override
            public void onAdClosed() {
                Log.d("fullads", "fullads被关闭了 ");

                backcode = 6;
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                if (callback != null) {//回调
                    JSONObject re = new JSONObject();
                    re.put("code", backcode);
                    callback.invoke(re);
                }
            }
        });
    }
    
    /**
     * Runs synchronously off the UI thread and returns the latest interstitial status, so a page
     * can poll it instead of waiting for the callback.
     */
    @JSMethod(uiThread = false)
    public JSONObject getbackcode() {
        Log.d("fullads", "调用了aaa ");

        JSONObject re = new JSONObject();
        re.put("code", backcode);
        Log.d("fullads", "fullads backcode=" + backcode);
        return re;
    }

    //Maxstreams  一次最多播放音乐的数量   粒度
    //stream  streamtype
//    Stream type to be used for pauseAutoPause & autoResume 播放model时的音频流类型。这属性的主要功能是让系统知道声音输出设备如何处理音频样本。
    //srcQuality - the sample-rate converter quality. 采样率转换器的质量级别。。  设定为0的话，就是默认

    public SoundPool soundPool;
    /**
     * Sample ids returned by SoundPool.load, which playsound passes back to play.
     */
    public int popupSound, clickSound, winGoldSound, guagualeSound;
    @JSMethod(uiThread = true)
    public void SoundpoolInit() {
        Log.d("SoundpoolInit", "SoundpoolInit start!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // Re-initialising frees the previous pool first, so its loaded samples are no longer valid
        // for playback.
        if (soundPool != null) soundPool.release();
        // SoundPool.Builder needs API 21. Older devices get the same 3 music streams and default
        // converter quality 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            // 传入音频数量
            builder.setMaxStreams(3);
            // AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            // 设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            // 加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        }
        // 从raw中加载音效
        popupSound = soundPool.load(mWXSDKInstance.getContext(), R.raw.popupsound, 1);
        clickSound = soundPool.load(mWXSDKInstance.getContext(), R.raw.clicksound, 1);
        winGoldSound = soundPool.load(mWXSDKInstance.getContext(), R.raw.wingoldsound, 1);
        guagualeSound = soundPool.load(mWXSDKInstance.getContext(), R.raw.guagualesound, 1);

        /*
        加载完毕后回调
         3个参数:SoundPool这个类 声音ID 状态  ->监听音乐初始化 状态  成功/失败
        */
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // A status of 0 means success. Any one sample that loads sets isinit, so playback
                // can be enabled before all four samples have finished loading.
                if (status == 0) {
                    Log.d("SoundpoolInit", "SoundpoolInit success");
                    isinit = true;
                }
            }
        });
        Log.d("SoundpoolInit", "SoundpoolInit end");

    }

    public String SOUNDVOLUME = "soundVolume";
    public String MUSICNAME = "musicName";
    /**
     * Stays false until the sound pool reports a loaded sample, and nothing here resets it when
     * SoundpoolInit runs again.
     */
    public boolean isinit = false;
    public float soundVolume = 1;

    @JSMethod(uiThread = true)
    public void setvolume(JSONObject options) {
        // Volume changes sent before any sample has loaded are dropped, so soundVolume keeps its
        // previous value.
        if (!isinit) return;
        // One value sets both channels in playsound; SoundPool expects it in the range 0.0 to 1.0.
        soundVolume = options.getFloatValue(SOUNDVOLUME);
        Log.d("soundVolume", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!soundVolume=" + soundVolume + " ");
    }

    @JSMethod(uiThread = true)
    public void playsound(JSONObject options) {
        Log.d("Soundplay", "Soundpoolplay start");
        if (!isinit) {
            Log.d("Soundplay", "Soundplay return");
            return;
        }//没初始化就返回
        Log.d("Soundplay", "Soundpoolplay init");

        String musicname = options.getString(MUSICNAME);
        Log.d("Soundplay", "musicname=" + musicname);
        
        // A name outside the four cases plays nothing. A missing musicName makes the switch on a
        // null string throw NullPointerException.
        switch (musicname) {//只播放一次,play返回的streamID可以忽略不做处理
        // The play arguments after the sample id are left volume, right volume, priority 0, loop 0
        // (play once) and rate 1 (normal speed).
        case  "popupsound": soundPool.play(popupSound,soundVolume,soundVolume,0,0,1);
            break;
            case  "clicksound": soundPool.play(clickSound,soundVolume,soundVolume,0,0,1);
            break;
            case  "wingoldsound": soundPool.play(winGoldSound,soundVolume,soundVolume,0,0,1);
            break;
            case  "guagualesound": soundPool.play(guagualeSound,soundVolume,soundVolume,0,0,1);
            break;
        }
    }
}
