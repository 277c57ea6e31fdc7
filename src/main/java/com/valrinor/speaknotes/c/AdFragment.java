/*
 * Hosts a single banner ad. The layout is inflated in onCreateView; onActivityCreated then finds
 * the AdView, builds a request flagged for families through the AdMob network extras and starts
 * loading it. The pause, resume and destroy callbacks pass the fragment lifecycle on to the
 * AdView. The static md5 helper turns a string into the lowercase hex of its MD5 digest.
 */
package com.valrinor.speaknotes.c;

import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valrinor.speaknotes.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Shows one banner ad from fragment_ad. adView is only assigned in onActivityCreated(Bundle), so the other
 * overrides must null-check it.
 */
public class AdFragment extends Fragment {
    private AdView adView;

    public AdFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflate the layout for this fragment
        return layoutInflater.inflate(R.layout.fragment_ad, viewGroup, false);

    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // getView() is the root returned by onCreateView, so this lookup relies on that inflation
        // having already run.
        adView = getView().findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        Bundle extras = new Bundle();
        extras.putBoolean("is_designed_for_families", true);
        String androidId = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String deviceId = md5(androidId).toUpperCase();
        builder.addNetworkExtrasBundle(AdMobAdapter.class,extras);
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);

    }

    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so for non-ASCII input the digest
            // depends on it.
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF keeps negative bytes unsigned, so byte -1 gives "ff" rather
                // than "ffffffff". The loop then pads short values, so 0x0A gives "a", which
                // becomes "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when MD5 is unavailable, since that exception is caught and ignored.
        return "";
    }



    @Override
    public void onResume() {
        super.onResume();
        // Skipped when onActivityCreated(Bundle) never assigned the view.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();

    }

    @Override
    public void onPause() {
        // The ad is paused before the fragment's own pause, the reverse of onResume, which resumes
        // it after super.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

    }
}
