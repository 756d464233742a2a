/*
 * Robolectric tests of the GoogleAdmob module against the ad and Weex stubs: the banner overlay,
 * the interstitial and its result codes, the sound pool and dp conversion. setUp gives each test a
 * new Activity and module, and some tests call it again midway to start over. Ad outcomes arrive
 * only when the main looper is idled, a second after each request, so waitForAds decides when
 * loads finish. network switches connectivity, which the AdRequest stub reads when a request is
 * sent. Sounds count as loaded only once the test reports a load to the shadow pool.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import uni.dcloud.io.uniplugin_admob_module.R;

/**
 * At xhdpi the density is 2, so 50 dp is 100 px and the 320x50 dp banner size is 640x100 px in the
 * asserts below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class GoogleAdmobTest {
    private static final int[] RAW = {R.raw.popupsound, R.raw.clicksound, R.raw.wingoldsound, R.raw.guagualesound};

    private Activity activity;
    private GoogleAdmob module;
    /**
     * Collects what each JS callback receives; JSONObject prints as JSON, so a list reads like
     * [{"code":6}].
     */
    private final List<Object> calledBack = new ArrayList<>();
    /**
     * The network the Activity starts with, kept so network(true) can restore it after
     * network(false) set none.
     */
    private NetworkInfo online;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new GoogleAdmob();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        online = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
    }

    private static JSONObject json(String text) {
        return JSON.parseObject(text);
    }

    /** Lets seconds pass, so that the ads' answers arrive. */
    private static void waitForAds(int seconds) {
        // Runs main-looper tasks due within that time; one second covers one request, and a
        // failure followed by a retry needs more.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private void network(boolean on) {
        // With no active network the AdRequest stub fails a request with code 2.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? online : null);
    }

    private void showBanner(String adsId, String bottom) {
        module.initAds(json("{\"adsId\":\"" + adsId + "\",\"bottom\":\"" + bottom + "\"}"));
        module.showAds();
    }

    private ViewGroup overlay() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Fails if the module added more than one view, such as a second overlay, to the content
        // view.
        assertEquals(1, content.getChildCount());
        return (ViewGroup) content.getChildAt(0);
    }

    private boolean bannerLoaded() {
        return overlay().getChildAt(0).getBackground() != null;
    }

    private void initInterstitial(String adsId) {
        module.fullAdsinit(json("{\"adsId\":\"" + adsId + "\"}"));
    }

    private void showInterstitial() {
        module.fullAdsshow(json("{}"), calledBack::add);
    }

    private boolean interstitialShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * The test expects the second initAds not to replace the banner unit set first, since its
     * empty id would fail to load, but to take its bottom: 10 dp at density 2 is 20 px.
     */
    @Test
    public void initAdsKeepsFirstBannerAndTakesLatestBottom() {
        module.initAds(json("{\"adsId\":\"banner-1\",\"bottom\":\"50\"}"));
        showBanner("", "10");
        waitForAds(1);
        assertEquals(20, overlay().getPaddingBottom());
        assertTrue(bannerLoaded());
    }

    @Test(expected = NumberFormatException.class)
    public void initAdsRejectsNonNumericBottom() {
        // "50dp" is not a plain number, so parsing the bottom throws.
        showBanner("banner-1", "50dp");
    }

    @Test
    public void showAdsWaitsForInitAdsThenLoadsBannerAtBottomOfFullScreenOverlay() {
        // Before initAds this call must add nothing, else overlay() would find two children.
        module.showAds();
        showBanner("banner-1", "50");
        ViewGroup overlay = overlay();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);
        // Bottom 50 dp is 100 px of padding; the banner is 640x100 px and not loaded until a
        // second has passed.
        assertEquals(100, overlay.getPaddingBottom());
        RelativeLayout.LayoutParams banner = (RelativeLayout.LayoutParams) overlay.getChildAt(0).getLayoutParams();
        assertEquals(640, banner.width);
        assertEquals(100, banner.height);
        assertEquals(RelativeLayout.TRUE, banner.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertFalse(bannerLoaded());
        waitForAds(1);
        assertTrue(bannerLoaded());
    }

    @Test
    public void hideAdsHidesOverlayAndShowAdsShowsTheSameOneAgain() {
        // Hiding must set the overlay GONE and keep it, so that showAds shows the very same view
        // again.
        showBanner("banner-1", "0");
        View overlay = overlay();
        module.hideAds();
        assertEquals(View.GONE, overlay.getVisibility());
        module.showAds();
        assertSame(overlay, overlay());
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void bannerRetriesNetworkErrorOnly() {
        // Offline, the first request fails with code 2 after a second; the module is expected to
        // request again, and that later request loads once online.
        network(false);
        showBanner("banner-1", "0");
        waitForAds(2);
        network(true);
        waitForAds(2);
        assertTrue(bannerLoaded());

        // The logs are cleared before the second part so only its own log lines are counted.
        ShadowLog.clear();
        setUp();
        // An empty id fails with code 1; the test expects one log under bannerads and no retry
        // within three seconds.
        showBanner("", "0");
        waitForAds(3);
        assertEquals(1, ShadowLog.getLogsForTag("bannerads").size());
        assertFalse(bannerLoaded());
    }

    @Test
    public void bannerFollowsActivityPauseResumeAndDestroy() {
        showBanner("banner-1", "0");
        // The outcome arrives while paused and the AdView stub holds it; resume delivers it at
        // once, with no more idling.
        module.onActivityPause();
        waitForAds(1);
        assertFalse(bannerLoaded());
        module.onActivityResume();
        assertTrue(bannerLoaded());

        setUp();
        showBanner("banner-1", "0");
        // The stub drops an outcome that arrives after destroy, so the banner stays empty.
        module.onActivityDestroy();
        waitForAds(1);
        assertFalse(bannerLoaded());
    }

    @Test
    public void fullAdsinitLoadsOnceAndIgnoresLaterIds() {
        initInterstitial("interstitial-1");
        // The second fullAdsinit with an empty id must be ignored, or its load would fail and
        // nothing would show.
        initInterstitial("");
        waitForAds(1);
        showInterstitial();
        assertTrue(interstitialShowing());
    }

    @Test
    public void fullAdsshowShowsLoadedAdAndCallsBackWhenClosed() {
        initInterstitial("interstitial-1");
        waitForAds(1);
        showInterstitial();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Runs the onAdOpened the stub posts after showing, which the module records as code 3.
        ShadowLooper.idleMainLooper();
        assertEquals(3, module.getbackcode().getIntValue("code"));
        ((ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(5, module.getbackcode().getIntValue("code"));
        assertTrue(calledBack.isEmpty());
        // Back dismisses the dialog, the stub reports the ad closed, and the callback receives
        // code 6.
        first.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("[{\"code\":6}]", calledBack.toString());

        // After closing, a new ad is expected to load within a second; showing it resets the code
        // to 0 and opens a new dialog.
        waitForAds(1);
        showInterstitial();
        assertEquals(0, module.getbackcode().getIntValue("code"));
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(interstitialShowing());
    }

    @Test
    public void fullAdsshowBeforeLoadCallsBackCode2AndLoadsAgain() {
        network(false);
        initInterstitial("interstitial-1");
        network(true);
        // No load has finished yet, so show calls back code 2 and is expected to start a new load,
        // which now succeeds.
        showInterstitial();
        assertEquals("[{\"code\":2}]", calledBack.toString());
        waitForAds(1);
        showInterstitial();
        assertTrue(interstitialShowing());
    }

    @Test
    public void fullAdsshowBeforeFullAdsinitDoesNothing() {
        showInterstitial();
        waitForAds(1);
        assertTrue(calledBack.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void getbackcodeResetsAtShowAndRecordsFailureWithoutRetry() {
        network(false);
        initInterstitial("interstitial-1");
        // A null callback must be accepted; the code is reset to 0 when show is called and only
        // changes once the failed load arrives.
        module.fullAdsshow(json("{}"), null);
        assertEquals("{\"code\":0}", module.getbackcode().toJSONString());
        waitForAds(1);
        assertEquals("{\"code\":2}", module.getbackcode().toJSONString());
        network(true);
        // After the failure the module is expected not to retry, so three online seconds still
        // leave no ad and show calls back code 2.
        waitForAds(3);
        showInterstitial();
        assertEquals("[{\"code\":2}]", calledBack.toString());
        assertFalse(interstitialShowing());
    }

    /**
     * Reports only popupsound as loaded; the tests expect that one report to make all four sounds
     * playable.
     */
    private ShadowSoundPool firstSoundLoaded() {
        ShadowSoundPool sounds = shadowOf(module.soundPool);
        sounds.notifyResourceLoaded(R.raw.popupsound, true);
        return sounds;
    }

    private void play(String name) {
        module.playsound(json("{\"musicName\":\"" + name + "\"}"));
    }

    @Test
    public void SoundpoolInitLoadsFourSoundsReadyOnceTheFirstLoads() {
        module.SoundpoolInit();
        play("clicksound");
        // Before any load is reported, playsound must play nothing.
        assertFalse(shadowOf(module.soundPool).wasResourcePlayed(R.raw.clicksound));
        ShadowSoundPool sounds = firstSoundLoaded();
        String[] names = {"popupsound", "clicksound", "wingoldsound", "guagualesound"};
        for (int i = 0; i < RAW.length; i++) {
            play(names[i]);
            assertEquals(1, sounds.getResourcePlaybacks(RAW[i]).size());
        }
    }

    @Test
    public void setvolumeThenPlaysoundPlaysOnceAtThatVolume() {
        module.SoundpoolInit();
        ShadowSoundPool sounds = firstSoundLoaded();
        module.setvolume(json("{\"soundVolume\":0.25}"));
        play("wingoldsound");
        // Playback holds the sound id, left and right volume, priority, loop and rate: one play at
        // 0.25 on both sides, priority 0, no loop, rate 1.
        assertEquals(List.of(new ShadowSoundPool.Playback(module.winGoldSound, 0.25f, 0.25f, 0, 0, 1)),
                sounds.getResourcePlaybacks(R.raw.wingoldsound));
    }

    @Test
    public void setvolumeIsDroppedBeforeLoadAndMissingVolumeMutes() {
        module.SoundpoolInit();
        // A volume set before any load is reported is expected to be dropped, so the first play is
        // at 1.
        module.setvolume(json("{\"soundVolume\":0.25}"));
        ShadowSoundPool sounds = firstSoundLoaded();
        play("clicksound");
        // JSON without soundVolume is expected to mute: the second play has volume 0.
        module.setvolume(json("{}"));
        play("clicksound");
        List<ShadowSoundPool.Playback> played = sounds.getResourcePlaybacks(R.raw.clicksound);
        assertEquals(1f, played.get(0).leftVolume, 0);
        assertEquals(0f, played.get(1).rightVolume, 0);
    }

    @Test
    public void playsoundPlaysNothingUnknownOrBeforeSoundpoolInit() {
        // Before SoundpoolInit there is no pool, and the call must not throw.
        play("clicksound");
        module.SoundpoolInit();
        ShadowSoundPool sounds = firstSoundLoaded();
        play("nosuchsound");
        for (int raw : RAW) {
            assertFalse(sounds.wasResourcePlayed(raw));
        }
    }

    @Test
    public void dip2pxAndPx2dipRoundByDensity() {
        // At density 2: 50 dp is 100 px and 100 px is 50 dp.
        assertEquals(100, module.dip2px(50));
        assertEquals(50, module.px2dip(100));
    }
}
