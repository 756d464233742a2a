/*
 * Drives a GoogleAdmob module the way the Weex host would, from a script of calls read from the
 * file named by the calls system property. Each non-blank line either names a public module method
 * with one argument text, or is tap or close, which act on the latest interstitial dialog. call
 * runs the line, then settle idles the main looper a second and prints the banner, the
 * interstitial and the sounds played. Exceptions are printed and not rethrown, so one bad line
 * does not stop the script.
 */
package io.dcloud.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import uni.dcloud.io.uniplugin_admob_module.R;

/**
 * Plays the Weex host: runs the JS calls of a calls file (-Dcalls=FILE) on the module, one a line,
 * and prints after each what the user would see and hear.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class GoogleAdmobExample {
    /**
     * SOUNDS and RAW are parallel: index i gives the printed name of the resource RAW[i].
     */
    private static final String[] SOUNDS = {"popupsound", "clicksound", "wingoldsound", "guagualesound"};
    private static final int[] RAW = {R.raw.popupsound, R.raw.clicksound, R.raw.wingoldsound, R.raw.guagualesound};

    private final GoogleAdmob module = new GoogleAdmob();
    /**
     * The SoundPool whose four loads were already reported, compared by identity, so a new pool
     * from a later SoundpoolInit is reported again.
     */
    private Object soundsNotified;

    @Test
    public void run() throws Exception {
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "src/test/resources/example.calls")))) {
            if (!line.isBlank()) {
                System.out.println("> " + line);
                try {
                    // The line splits into at most two words, so a JSON argument with spaces stays
                    // whole: "initAds {"adsId": "x"}" gives the name initAds and the JSON text.
                    call(line.trim().split("\\s+", 2));
                } catch (Exception e) {
                    // Reflection wraps the module's own exceptions in InvocationTargetException,
                    // so its cause is printed, for example a NumberFormatException.
                    System.out.println("  threw " + (e instanceof InvocationTargetException ? e.getCause() : e));
                }
                settle();
            }
        }
    }

    private void call(String[] words) throws Exception {
        // Null when no interstitial was ever shown; tap or close then throw a
        // NullPointerException, which run prints.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (words[0].equals("tap")) {
            ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        } else if (words[0].equals("close")) {
            dialog.onBackPressed();
        } else {
            // getMethods includes inherited hooks such as onActivityPause; an unknown name makes
            // orElseThrow throw NoSuchElementException.
            Method method = Arrays.stream(GoogleAdmob.class.getMethods())
                    .filter(m -> m.getName().equals(words[0])).findFirst().orElseThrow();
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Every parameter is built from the same argument text; a parameter that is
                // neither JSONObject nor JSCallback gets a Float, which invoke accepts only for a
                // float parameter.
                args[i] = types[i] == JSONObject.class ? JSON.parseObject(words[1])
                        : types[i] == JSCallback.class ? (JSCallback) data -> System.out.println("  JS receives " + data)
                        : Float.valueOf(words[1]);
            }
            Object result = method.invoke(module, args);
            if (result != null) {
                System.out.println("  returns " + result);
            }
        }
    }

    /** Has the audio system load the sounds, lets a second pass and prints what shows and sounds. */
    private void settle() {
        if (module.soundPool != null && module.soundPool != soundsNotified) {
            for (int raw : RAW) {
                // The shadow pool does not finish loads by itself; reporting all four runs any
                // load-complete listener the module set.
                shadowOf(module.soundPool).notifyResourceLoaded(raw, true);
            }
            soundsNotified = module.soundPool;
        }
        // One second covers the delay after which the AdRequest stub delivers a request's outcome.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        StringBuilder seen = new StringBuilder("  banner: ");
        if (module.layout == null || module.layout.getVisibility() != View.VISIBLE) {
            seen.append("hidden");
        } else {
            // The banner is the overlay's first child; the AdView stub gives it a background only
            // once an ad loads.
            View banner = module.layout.getChildAt(0);
            seen.append("shown, bottom padding ").append(module.layout.getPaddingBottom()).append(" px, ")
                    .append(banner.getLayoutParams().width).append('x').append(banner.getLayoutParams().height)
                    .append(" px, ").append(banner.getBackground() == null ? "empty" : "ad loaded");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        seen.append("; interstitial: ").append(dialog != null && dialog.isShowing() ? "on screen" : "none");
        if (module.soundPool != null) {
            ShadowSoundPool sounds = shadowOf(module.soundPool);
            for (int i = 0; i < RAW.length; i++) {
                for (ShadowSoundPool.Playback played : sounds.getResourcePlaybacks(RAW[i])) {
                    seen.append("; plays ").append(SOUNDS[i]).append(" at volume ").append(played.leftVolume);
                }
            }
            // Clearing makes each line print only the sounds played since the previous one.
            sounds.clearPlayed();
        }
        System.out.println(seen);
    }
}
