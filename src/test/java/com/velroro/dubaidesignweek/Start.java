package com.velroro.dubaidesignweek;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;
import com.velroro.dubaidesignweek.ui.login.LoginActivity;
import com.velroro.dubaidesignweek.ui.welcome.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;
import org.robolectric.util.reflector.WithType;

/**
 * The start command (README): starts the stand-in server, launches the manifest's launcher
 * activity in Robolectric, signs in with the seed user's email, goes on to the main screen and the
 * user's profile, prints what each screen shows and saves a screenshot of it under target/screens.
 * Not one of the tests: run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the screen that the screenshots draw (480 x 854 px at mdpi) for the whole run
@Config(qualifiers = "w480dp-h854dp-mdpi", shadows = Start.ShadowViewRenderNodeAnimator.class)
public class Start {

    /**
     * A view's RenderNodeAnimator (LoginActivity's circular reveal) is ended by the render thread,
     * which draws no frames under Robolectric: this ends a started one after its duration, as
     * that thread would.
     */
    @Implements(className = "android.view.RenderNodeAnimator", isInAndroidSdk = false)
    public static class ShadowViewRenderNodeAnimator {
        /**
         * The animator being shadowed, supplied by Robolectric.
         */
        @RealObject
        private Animator animator;

        /** Called as the animator starts. */
        @Implementation
        protected void invalidateParent(boolean forceRedraw) {
            // Calls the real invalidateParent directly, which the Direct annotation allows without
            // coming back into this shadow.
            reflector(ViewAnimator.class, animator).invalidateParent(forceRedraw);
            if (animator.isRunning()) {
                // Posted with the animator's duration as its delay, so it runs once idle has moved
                // the main looper's clock that far.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // Checked again because the animator may have been cancelled or ended in the
                    // meantime.
                    if (animator.isRunning()) {
                        // callOnFinished is static on the graphics RenderNodeAnimator and takes
                        // the view animator as its argument.
                        reflector(GraphicsAnimator.class).callOnFinished(animator);
                    }
                }, animator.getDuration());
            }
        }
    }

    @ForType(className = "android.view.RenderNodeAnimator")
    interface ViewAnimator {
        @Direct
        void invalidateParent(boolean forceRedraw);
    }

    @ForType(className = "android.graphics.animation.RenderNodeAnimator")
    interface GraphicsAnimator {
        @Static
        void callOnFinished(@WithType("android.graphics.animation.RenderNodeAnimator") Object animator);
    }

    @Test
    public void start() throws Exception {
        StandIn.start();
        System.out.println("stand-in API server: " + System.getProperty("app.api.base_url"));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.velroro.dubaidesignweek");
        // setup takes the activity from create through resume and makes it visible; the launcher
        // intent is the one a home screen would send.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        idle(2);
        show(welcome, "welcome");

        welcome.findViewById(R.id.welcome_login_button).performClick();
        // Robolectric records the intent the welcome screen started instead of launching it, so it
        // is replayed into a new LoginActivity here.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_email_edittext)).setText(StandIn.EMAIL);
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText(StandIn.PASSWORD);
        show(login, "login");
        login.findViewById(R.id.login_button).performClick();
        // LoginActivity opens the main screen when its circular reveal ends; other requests
        // (the location permission) are passed over
        Intent main = null;
        // Up to 30 rounds of one looper second each; every round drains all started intents and
        // keeps the first one aimed at TabActivity.
        for (int i = 0; i < 30 && main == null; i++) {
            idle(1);
            for (Intent next; main == null && (next = shadowOf(login).getNextStartedActivity()) != null; ) {
                // Intents with no component, or for another class, are dropped.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(TabActivity.class.getName())) {
                    main = next;
                }
            }
        }
        if (main == null) {
            throw new AssertionError("LoginActivity did not open the main screen");
        }

        TabActivity tabs = Robolectric.buildActivity(TabActivity.class, main).setup().get();
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        // Each tab is selected in order and given two looper seconds to load before its
        // screenshot.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).select();
            idle(2);
            show(tabs, "tab-" + i);
        }
        // The profile link is looked up in the activity after the last tab has been shown.
        tabs.findViewById(R.id.more_my_profile_textView).performClick();
        idle(2);
        show(tabs, "profile");
    }

    private static void idle(int seconds) {
        // Each step moves the looper clock 100 ms and sleeps 20 ms of real time: idle(2) is 20
        // steps, two seconds of looper time and about 0.4 s of waiting.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early instead of failing.
                return;
            }
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        print(root);
        clearEndedAnimations(root);
        // Measured and laid out at exactly the config's size; at mdpi one dp is one pixel, so the
        // bitmap matches the screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(854, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 854);
        Bitmap bitmap = Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory; mkdirs creates target/screens if it is missing.
        File out = new File("target/screens", name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   screenshot: " + out.getPath());
    }

    /** Clears view animations that have ended, as a device's next frame would, so that they are not drawn again. */
    private static void clearEndedAnimations(View view) {
        if (view.getAnimation() != null && view.getAnimation().hasEnded()) {
            view.clearAnimation();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clearEndedAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void print(View view) {
        // A hidden view's subtree is skipped whole, because isShown is false for all of its
        // descendants too.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so that each text stays on one output line.
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
