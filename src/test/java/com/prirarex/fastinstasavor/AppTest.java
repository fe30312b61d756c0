package com.prirarex.fastinstasavor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.Glide;
import com.prirarex.fastinstasavor.util.AppConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import io.objectbox.BoxStore;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;

/**
 * Base of the app's Robolectric tests: the store, Glide, the settings holder and FileProvider's
 * roots are process-wide, while each test has its own files, so each test closes them. Tests that fetch use a local HTTPS
 * server whose certificate the app's connections trust.
 */
public abstract class AppTest {
    private MockWebServer server;
    /** Responses by path; any other path gets 404. */
    protected final Map<String, MockResponse> responses = new HashMap<>();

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

    /** Starts the HTTPS server on 127.0.0.1 and returns the URL of the path. */
    protected String serve(String path, MockResponse response) throws IOException {
        if (server == null) {
            final HeldCertificate certificate = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("127.0.0.1")
                    .addSubjectAlternativeName("localhost")
                    .build();
            server = new MockWebServer();
            server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate)
                    .build().sslSocketFactory(), false);
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    final MockResponse response = responses.get(request.getPath());
                    return response != null ? response : new MockResponse().setResponseCode(404);
                }
            });
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                    .addTrustedCertificate(certificate.certificate())
                    .build().sslSocketFactory());
        }
        responses.put(path, response);
        return "https://127.0.0.1:" + server.getPort() + path;
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    @After
    public void closeProcessState() throws Exception {
        if (server != null) {
            server.shutdown();
        }
        Glide.tearDown();
        final BoxStore boxStore = (BoxStore) staticField(Application.class, "boxStore").get(null);
        if (boxStore != null) {
            boxStore.close();
        }
        staticField(Application.class, "boxStore").set(null, null);
        staticField(AppConfig.class, "instance").set(null, null);
        ((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
