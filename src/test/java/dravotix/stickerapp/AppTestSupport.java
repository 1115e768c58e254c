package dravotix.stickerapp;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
        // FileProvider keeps its roots process-wide; each test has a new data folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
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
        Intent intent = shadowOf(from).getNextStartedActivity();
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

    /**
     * Stands in for the host's media store: gives image files content Uris (scanning a file asked
     * for by the system for a camera's output) and answers such a Uri with its file path.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        static final List<String> files = new ArrayList<>();

        static Uri add(File file) {
            files.add(file.getAbsolutePath());
            return Uri.parse("content://media/external/images/media/" + (files.size() - 1));
        }

        static File file(Uri uri) {
            return new File(files.get(Integer.parseInt(uri.getLastPathSegment())));
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{file(uri).getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
