package com.prirarex.fastinstasavor;

import static org.junit.Assume.assumeTrue;

import com.bumptech.glide.Glide;
import com.prirarex.fastinstasavor.util.AppConfig;

import java.lang.reflect.Field;

import io.objectbox.BoxStore;

import org.junit.After;

/**
 * Base of the app's Robolectric tests: the store, Glide and the settings holder are process-wide,
 * while each test has its own files, so each test closes them.
 */
public abstract class AppTest {

    /**
     * ObjectBox serves its native library for x86_64 only, so on other machines the tests that
     * open the store stop here.
     */
    protected static BoxStore store() {
        final String arch = System.getProperty("os.arch");
        assumeTrue("ObjectBox serves its native library for x86_64 only, not for " + arch,
                "amd64".equals(arch) || "x86_64".equals(arch));
        return Application.getBoxStore();
    }

    @After
    public void closeProcessState() throws Exception {
        Glide.tearDown();
        final BoxStore boxStore = (BoxStore) staticField(Application.class, "boxStore").get(null);
        if (boxStore != null) {
            boxStore.close();
        }
        staticField(Application.class, "boxStore").set(null, null);
        staticField(AppConfig.class, "instance").set(null, null);
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
