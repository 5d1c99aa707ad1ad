package com.xq.zysmb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric: builds MainActivity, runs its looper past the welcome overlay and
 * prints what the screen holds. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("activity: " + activity.getClass().getName());
        System.out.println("title: " + activity.titleView.getTitle());
        System.out.println("loaded: " + shadowOf(activity.browser).getLastLoadedUrl());
        System.out.println("welcome overlay before WEL_PAGE: " + shown(activity.adviewLayout));
        // Three seconds of main-looper time let any message posted with a delay up to that run, so
        // the overlay is read again after the delayed work the label names.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("welcome overlay after WEL_PAGE: " + shown(activity.adviewLayout));
        System.out.println("ad layout: " + shown(activity.adLayout));
        // getLatestDialog is null when no dialog was ever created, so it is checked before
        // isShowing.
        System.out.println("consent dialog: " + (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing() ? "showing" : "none"));
    }

    private static String shown(View view) {
        // INVISIBLE and GONE both print as hidden.
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
