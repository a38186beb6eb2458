/*
 * Starts the app under Robolectric and records what it shows, both as a runnable entry point and
 * as the start step that other tests call. start launches the splash screen, moves the clock on
 * and follows to the Dashboard, then waits until the home tab's four lists have items; on a
 * timeout it prints the Dashboard before rethrowing. show prints an indented tree of the visible
 * views, with their ids, bounds and texts, then draws the window into a PNG under target/run. The
 * NATIVE graphics mode is set so that drawing produces real pixels.
 */
package com.dalvolin.srvme;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the start command. Starts the backend replacement, launches SplashActivity under
 * Robolectric, follows the activities it starts, prints each screen's views and texts and
 * writes target/run/<Screen>.png. Run with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void run() throws Exception {
        show(start());
    }

    /** Splash, then Dashboard, until its home tab shows what the backend serves. */
    static Dashboard start() throws Exception {
        // No intent is given, so the splash screen starts as it would from the launcher.
        Activity splash = launch(SplashActivity.class, null);
        show(splash);
        advance(1500);
        Dashboard dashboard = follow(splash, Dashboard.class);
        try {
            idleUntil("the home tab's catalogue", () -> filled(dashboard, R.id.dash_categories)
                    && filled(dashboard, R.id.offers_recyclerView)
                    && filled(dashboard, R.id.popular_services)
                    && filled(dashboard, R.id.viewPager));
        } catch (AssertionError e) {
            // The screen is printed before the failure is rethrown, so the test output shows what
            // the home tab held when the wait ran out.
            show(dashboard);
            throw e;
        }
        return dashboard;
    }

    static boolean filled(Activity activity, int id) {
        View view = shown(activity, id);
        // Only a RecyclerView or ViewPager whose adapter has items counts as filled; a missing
        // view or any other type gives false.
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            return adapter != null && adapter.getItemCount() > 0;
        }
        if (view instanceof androidx.viewpager.widget.ViewPager) {
            androidx.viewpager.widget.PagerAdapter adapter = ((androidx.viewpager.widget.ViewPager) view).getAdapter();
            return adapter != null && adapter.getCount() > 0;
        }
        return false;
    }

    static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder("=== " + activity.getClass().getName() + " ===\n");
        dump(root, 0, sb);
        System.out.print(sb);
        // Bitmap.createBitmap rejects a width or height of zero, so an unlaid-out window still
        // yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/run/" + activity.getClass().getSimpleName() + ".png");
        // The target/run folder is created if needed before the file is opened.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot " + png.getAbsolutePath());
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // getResourceEntryName throws for ids made at runtime, so those ids are printed in hex
            // instead.
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                sb.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        // The bounds are printed relative to the view's parent, as left,top followed by width x
        // height.
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, sb);
            }
        }
    }
}
