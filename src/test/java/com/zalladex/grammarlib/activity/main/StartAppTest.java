/*
 * Drives a full cold start under Robolectric with native graphics. It checks that the launcher
 * intent targets MainActivity and posts one aggregated answer for topic ten1 through the REST
 * client. It then starts the activity and waits until start-up has stored the server's statistics.
 * Finally it walks the visible view tree for its texts and draws the decor view into a PNG. The
 * post must finish before the activity starts, because the stored statistics are expected to
 * contain ten1.
 */
package com.zalladex.grammarlib.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLibApplication;
import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.net.TestsRestClient;
import com.zalladex.grammarlib.net.msg.TestResultAggrRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start command (README): launches the app through its launcher intent, prints the texts of
 * the main screen and saves a picture of it to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

    @Test
    public void launcherOpensTheMainMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof AppLibApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // an answer posted by another user; the start-up then stores the server's answer statistics
        TestsRestClient client = new TestsRestClient(context);
        // A one-element array, because the lambda can only capture effectively final locals yet
        // must record the callback's success flag.
        boolean[] posted = {false};
        client.setOnResponseRetrievedListener((ok, body, response) -> posted[0] = ok);
        client.postTestResultAggr(List.of(new TestResultAggrRequest(1, 1, "en", "ten1", 1, 1, false)));
        assertTrue(waitFor(() -> posted[0]));

        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The statistics arrive after setup has returned, so the test polls until the preference
        // is filled before checking it for ten1.
        assertTrue(waitFor(() -> PrefManager.getInstance().getLastTestAggrErrFirstInfoData() != null));
        assertTrue(PrefManager.getInstance().getLastTestAggrErrFirstInfoData().containsKey("ten1"));

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Main screen: " + texts);
        assertTrue(texts.contains("Tests"));
        assertTrue(texts.contains("Daily quest"));

        // Setup has laid out the decor view, so its size is nonzero; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    /**
     * Collects depth first in child order. A view that is not VISIBLE is skipped with its whole
     * subtree, and empty TextViews add nothing, so hidden labels never satisfy the assertions.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
