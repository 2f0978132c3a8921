package com.lorroro;

import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertTrue;

/**
 * Reads what the native stand-in prints to System.out during a test (and still prints it), and
 * starts MainActivity from the launcher intent, destroying it after the test.
 */
public class TestApp extends ExternalResource {
    private final ByteArrayOutputStream m_buffer = new ByteArrayOutputStream();
    private PrintStream m_original;
    public ActivityController<MainActivity> controller;

    @Override
    protected void before() {
        m_original = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                m_buffer.write(b);
                m_original.write(b);
            }
        }, true));
    }

    @Override
    protected void after() {
        if (MainActivity.getInstance() != null)
            controller.destroy();
        System.setOut(m_original);
    }

    /** MainActivity launched as Android does, through create, start and resume. */
    public MainActivity start() {
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lorroro"));
    }

    public MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    public String text() {
        return m_buffer.toString();
    }

    /** Asserts that the native side got this call, "Class.method(args...". */
    public void assertCalled(String call) {
        assertTrue("native " + call + " not in:\n" + text(), text().contains("native " + call));
    }
}
