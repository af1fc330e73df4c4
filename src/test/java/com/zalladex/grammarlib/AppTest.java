/*
 * Gives every Robolectric test a fresh app state and a loopback server. Before each test, the
 * app's classes are found on disk and their singleton fields cleared. Every static PrefManager
 * field is then pointed at one new instance, and ProdManager's caches and the user are cleared.
 * Finally GrammarServer is started and the static client URL is set to it; after the test the
 * server stops and the URL goes back to null. The helpers run the main looper until a reply has
 * arrived, and click past time-based click guards.
 */
package com.zalladex.grammarlib;

import android.os.Looper;
import android.view.View;

import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarserver.GrammarServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests: every test starts as a new install (the app's singletons,
 * which outlive Robolectric's per-test application, are dropped) with the server replacement
 * running on loopback and the app's server URL pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected GrammarServer server;

    @Before
    public void newInstall() throws Exception {
        // The class list is scanned once and reused for the singleton pass and the PrefManager
        // pass below.
        List<Class<?>> appClasses = appClasses();
        for (Class<?> cls : appClasses) {
            // Both common singleton field names are tried on every class. resetStatics ignores a
            // class with no static, non-final field of that name, so a miss does no harm.
            resetStatics(cls, "instance", null);
            resetStatics(cls, "s_instance", null);
        }
        // This is read after the clearing pass. Then every static field typed PrefManager in any
        // app class is set to this one object, so all classes share the same preference store in
        // the test.
        PrefManager prefs = PrefManager.getInstance();
        for (Class<?> cls : appClasses)
            for (Field f : cls.getDeclaredFields())
                if (f.getType() == PrefManager.class)
                    resetStatics(cls, f.getName(), prefs);
        // Clears these three ProdManager statics. This stops something a test stores, such as the
        // owned product stored by BaseActivityTest, from carrying into the next test.
        for (String cache : new String[]{"hasFullProduct", "ownedProductList", "products"})
            resetStatics(ProdManager.class, cache, null);
        resetStatics(AppLib.class, "user", null);
        GradeManager.invalidate();
        // This flag is static, so a temporary unlock set by one test would otherwise stay on for
        // later tests.
        AppLib.isTemporarilyUnlocked = false;
        // The server is started only after the state reset, so nothing the reset triggers talks to
        // a server from the previous test.
        server = new GrammarServer();
        server.start();
        // serverUrl is static, so every REST client built during the test sends to this server.
        AbstractRestClientOKHttp.serverUrl = server.getBaseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
        AbstractRestClientOKHttp.serverUrl = null;
    }

    /** Runs the main looper until the condition holds (replies come from OkHttp's threads), at most 10 s. */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10,000 ms of wall time. Each round idles the main looper so posted reply
        // callbacks run, checks the condition, then sleeps 20 ms: at most about 500 rounds. On
        // timeout it returns false instead of throwing, so callers wrap it in assertTrue.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Clicks as a user would: once the screens' click guards (SystemClock) have passed; then runs what it queued. */
    protected static void userClick(View view) {
        // Advancing the shadow SystemClock by 2 s lets any guard shorter than that accept the
        // click. Idling afterwards runs what the click posted, such as a started dialog.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void resetStatics(Class<?> cls, String fieldName, Object value) throws Exception {
        // A field is written only if its name matches exactly and it is static and not final. A
        // class without such a field is left unchanged and raises no error.
        for (Field f : cls.getDeclaredFields())
            if (f.getName().equals(fieldName) && Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                // setAccessible lets private fields be written. A null target is what Field.set
                // takes for a static field.
                f.setAccessible(true);
                f.set(null, value);
            }
    }

    /** The app's own classes, as compiled into target/classes. */
    private static List<Class<?>> appClasses() throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        // AppLib.class lies at com/zalladex/grammarlib/AppLib.class under the output root. Four
        // getParent calls climb from that file to the root, which is the directory holding the com
        // folder.
        Path root = Paths.get(AppLib.class.getResource("AppLib.class").toURI()).getParent().getParent().getParent().getParent();
        try (Stream<Path> files = Files.walk(root.resolve("com/zalladex/grammarlib"))) {
            // Names containing '$' are nested or anonymous classes, so only top-level classes are
            // kept. The stream is cast to Iterable so a plain for loop can use it while
            // try-with-resources closes the walk.
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class") && !f.toString().contains("$"))::iterator) {
                // A relative path such as com/zalladex/grammarlib/config/PrefManager.class becomes
                // com.zalladex.grammarlib.config.PrefManager.
                String name = root.relativize(p).toString().replace('/', '.').replaceAll("\\.class$", "");
                // The initialize flag is false, so loading the class for the scan does not run its
                // static initialisers.
                classes.add(Class.forName(name, false, AppTest.class.getClassLoader()));
            }
        }
        return classes;
    }
}
