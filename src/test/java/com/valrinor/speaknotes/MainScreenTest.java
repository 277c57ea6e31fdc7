/*
 * Robolectric tests of the main screen's banner ad, the add button's drawing and animation,
 * AdFragment.md5 and the open counter. A shadow on the ad SDK's BaseAdView logs each lifecycle
 * call into a static list before letting the real SDK method run, so the test can check both what
 * AdFragment asked for and in what order.
 */
package com.valrinor.speaknotes;

import static com.valrinor.speaknotes.MainActivityTest.mainController;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.os.Looper;
import android.util.TypedValue;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.valrinor.speaknotes.c.AdFragment;
import com.valrinor.speaknotes.d.OpenCountStore;
import com.valrinor.speaknotes.view.CircleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * instrumentedPackages lets Robolectric shadow the ad SDK class, which it would otherwise leave
 * untouched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.ShadowBaseAdView.class,
        instrumentedPackages = "com.google.android.gms.ads.BaseAdView")
public class MainScreenTest {

    /** Records the calls that reach the AdView, then runs the real SDK's method. */
    @Implements(className = "com.google.android.gms.ads.BaseAdView")
    public static class ShadowBaseAdView extends ShadowViewGroup {
        /**
         * Static, so they outlive one test; the banner test clears calls before starting.
         */
        static final List<String> calls = new ArrayList<>();
        static AdRequest request;
        @RealObject Object adView;

        @Implementation public void loadAd(AdRequest adRequest) {
            calls.add("loadAd");
            request = adRequest;
            // The @Direct reflector calls the real SDK method, bypassing this shadow, so the ad
            // still loads.
            reflector(AdViewReflector.class, adView).loadAd(adRequest);
        }

        @Implementation public void pause() {
            calls.add("pause");
            reflector(AdViewReflector.class, adView).pause();
        }

        @Implementation public void resume() {
            calls.add("resume");
            reflector(AdViewReflector.class, adView).resume();
        }

        @Implementation public void destroy() {
            calls.add("destroy");
            reflector(AdViewReflector.class, adView).destroy();
        }
    }

    @ForType(className = "com.google.android.gms.ads.BaseAdView")
    interface AdViewReflector {
        @Direct void loadAd(AdRequest adRequest);
        @Direct void pause();
        @Direct void resume();
        @Direct void destroy();
    }

    /** What the SDK's built request holds in its string sets (its test devices among them). */
    private static String setsOf(Object built) throws IllegalAccessException {
        StringBuilder values = new StringBuilder();
        for (Field field : built.getClass().getDeclaredFields()) {
            if (field.getType() == Set.class) {
                field.setAccessible(true);
                values.append(field.get(built));
            }
        }
        return values.toString();
    }

    @Test
    public void bannerLoadsFamilyTestAdAndFollowsScreen() throws IllegalAccessException {
        ShadowBaseAdView.calls.clear();
        ActivityController<MainActivity> main = mainController();
        assertTrue(main.get().findViewById(R.id.adView) != null);
        // Setup ends with the ad loaded once and then resumed along with the activity.
        assertEquals("[loadAd, resume]", ShadowBaseAdView.calls.toString());
        AdRequest request = ShadowBaseAdView.request;
        assertTrue(request.getNetworkExtrasBundle(AdMobAdapter.class).getBoolean("is_designed_for_families"));
        // zzpv() is this SDK version's name for the request's set of test devices.
        assertTrue(setsOf(request.zzdl()).contains("B3EEABB8EE11C2BE770B684D95219ECB"));

        // Activity pause and resume map to the ad's pause and resume, stop adds nothing, and
        // destroy reaches the ad once.
        main.pause().resume().pause().stop().destroy();
        assertEquals("[loadAd, resume, pause, resume, pause, destroy]", ShadowBaseAdView.calls.toString());
    }

    @Test
    public void md5IsLowercaseHexWithPaddedBytes() {
        // The expected hash has bytes below 0x10, such as 01, which only come out as two digits
        // when each byte is zero-padded.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AdFragment.md5("abc"));
    }

    @Test
    public void circleButtonTakesXmlAttributesAndAnimatesRing() {
        CircleButton button = mainController().get().findViewById(R.id.btn_add_note);
        // The ring width is 6 dp in pixels; the paint's stroke width is checked against its int
        // truncation.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                button.getResources().getDisplayMetrics());
        Canvas canvas = new Canvas();
        button.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertEquals(0xFF1976D2, drawn.getDrawnCircle(1).paint.getColor());
        assertEquals((int) strokeWidth, drawn.getDrawnCircle(0).paint.getStrokeWidth(), 0.01);

        // Pressing animates the progress up to the stroke width within a second of looper time,
        // and releasing brings it back to 0.
        button.setPressed(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals((int) strokeWidth, button.getAnimationProgress(), 0.01);
        button.setPressed(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, button.getAnimationProgress(), 0.01);
    }

    @Test
    public void everyStartCountsOneOpen() {
        // The fresh test application has no stored count, so each mainController call adds exactly
        // one open.
        assertEquals(0, OpenCountStore.getOpenCount(RuntimeEnvironment.getApplication()));
        mainController();
        mainController();
        assertEquals(2, OpenCountStore.getOpenCount(RuntimeEnvironment.getApplication()));
    }
}
