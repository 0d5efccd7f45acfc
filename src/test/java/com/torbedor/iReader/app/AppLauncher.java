/*
 * Boots the app under Robolectric as a device would, and also serves as a printing start command.
 * launch clears pending starts and fires the package's launch intent. settle then repeatedly idles
 * the main looper and builds each started Activity, keeping the last one that is not finishing as
 * the front. It stops when nothing is pending and the wait has passed. The start test then walks
 * the front decor view for shown texts and draws it to a PNG.
 */
package com.torbedor.iReader.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.dync.PluginNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): Robolectric creates the manifest's Application, then this starts the launcher
 * Activity as Android does and follows every Activity it opens. It prints the Activity left in front and the
 * texts on its screen, and saves a PNG of the screen. With -Durl=ADDRESS it first opens that address through the
 * router from the front Activity, as a link inside the app would, with the app's server pointed at the stand-in.
 * With -Dbook=FILE the text file is put on the shelf first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends StandInTest {

    /** Starts the launcher entry of the manifest and returns the Activity that ends up in front. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first keeps intents left by an earlier launch in the same process from being
        // built again by settle.
        shadowOf(app).clearNextStartedActivities();
        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // With a null front, the result stays null if no started Activity survives setup.
        return settle(null, 0);
    }

    /**
     * Runs the main thread's work and starts each Activity that was asked for, as Android would, until nothing is
     * left to do and waitMillis (time for background work) have passed. Returns the Activity in front.
     */
    public static Activity settle(Activity front, long waitMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The deadline is fixed before the loop, so time spent building Activities counts against
        // waitMillis; with 0 the loop returns as soon as no started intent is pending.
        long end = System.currentTimeMillis() + waitMillis;
        while (true) {
            // Idling first lets queued work start further Activities before the next intent is
            // taken.
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(app).getNextStartedActivity();
            // Only an intent naming a component can be built; setup runs the Activity through
            // create, start and resume, and an intent without a component is only printed.
            if (intent != null && intent.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity started = Robolectric.buildActivity(cls, intent).setup().get();
                // An Activity that finished itself during setup does not replace the front.
                if (!started.isFinishing()) {
                    front = started;
                }
            } else if (intent != null) {
                System.out.println("Handed to the system: " + intent);
            } else if (System.currentTimeMillis() >= end) {
                return front;
            } else {
                // The sleep lets background threads post results, which the next round's idle then
                // runs.
                Thread.sleep(50);
            }
        }
    }

    /**
     * Recurses only through shown views, so hidden subtrees add nothing; texts are gathered
     * depth-first in child order, and empty ones are skipped.
     */
    static void collectTexts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        // Both properties default to empty, so without -Dbook or -Durl those steps are skipped.
        String book = System.getProperty("book", "");
        if (!book.isEmpty()) {
            // the shelf gets the book through the app's own call, as the Wi-Fi import does
            com.torbedor.iReader.DB.DBAdapter.getInstance().insertBook(new com.torbedor.iReader.bookshelf.item.BookshelfItem.Builder()
                    .bookName(new File(book).getName()).type(com.torbedor.iReader.DB.BookItem.TYPE_TXT).file(book).build());
        }
        Activity front = launch();
        // the Application's start-up steps, as its launch trace logged them
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            // Only log entries whose tag starts with ColdLaunchTrace.TRACE_TAG are printed.
            if (item.tag.startsWith(ColdLaunchTrace.TRACE_TAG)) {
                System.out.println("Start-up: " + item.msg);
            }
        }
        String url = System.getProperty("url", "");
        if (!url.isEmpty()) {
            System.out.println("Opened " + url + ": " + PluginNavigator.open(front, url, null));
            // 3000 ms lets background work started by the opened address launch further Activities
            // before the screen is read.
            front = settle(front, 3000);
        }
        View decor = front.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        File png = new File(System.getProperty("png", "target/screen.png")).getAbsoluteFile();
        // A decor that was never laid out has size 0, and createBitmap rejects zero sizes, so each
        // side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Front activity: " + front.getClass().getName());
        // Only an ActivityBase has a cover fragment manager, and its top is null when no cover
        // screen is open.
        if (front instanceof ActivityBase && ((ActivityBase) front).getCoverFragmentManager().getTopFragment() != null) {
            System.out.println("Screen on top: " + ((ActivityBase) front).getCoverFragmentManager().getTopFragment().getClass().getName());
        }
        System.out.println("Texts on screen: " + texts);
        System.out.println("Screenshot: " + png);
    }
}
