package dravotix.stickerapp;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import dravotix.stickerapp.storage.CardsStorageHandler;
import dravotix.stickerapp.storage.StorageHandler;
import dravotix.stickerapp.storage.UserContext;
import dravotix.stickerapp.storage.VersionsFirstRunStorageHandler;
import dravotix.stickerapp.wxapi.WXEntryActivity;
import stub.server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app's process-wide state is reset before each test as a new process
 * would have it, the main looper is run by hand, and background work is waited for.
 */
public abstract class AppTestSupport {

    protected BackendServer server;

    @Before
    public void freshProcess() throws Exception {
        resetStatics(StorageHandler.class);
        resetStatics(UserContext.class);
        setStatic(CardsStorageHandler.class, "instance", null);
        setStatic(VersionsFirstRunStorageHandler.class, "instance", null);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected void startServer() throws Exception {
        server = BackendServer.start(new File("src/main/assets"));
    }

    /** Starts the main screen as the splash does, past the first-launch tour. */
    protected static ActivityController<WXEntryActivity> startMain() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("first_launch", false).commit();
        ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class).setup();
        idle();
        return controller;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background threads do their work meanwhile. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long until = System.currentTimeMillis() + 20_000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < until);
            Thread.sleep(50);
        }
    }

    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Sets a class's state fields (not its upper-case names) to what a new process starts with. */
    private static void resetStatics(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                    && !field.getName().equals(field.getName().toUpperCase())) {
                field.setAccessible(true);
                Class<?> t = field.getType();
                field.set(null, t == boolean.class ? Boolean.FALSE : t == int.class ? Integer.valueOf(0) : null);
            }
        }
        UserContext.txt_user_alias = "";
        UserContext.profile_pic_url = "";
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
