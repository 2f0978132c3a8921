package com.lorroro;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertTrue;

/**
 * Reads what the native stand-in prints to System.out during a test, and still prints it.
 */
public class NativeOutput extends ExternalResource {
    private final ByteArrayOutputStream m_buffer = new ByteArrayOutputStream();
    private PrintStream m_original;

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
        System.setOut(m_original);
    }

    public String text() {
        return m_buffer.toString();
    }

    public void clear() {
        m_buffer.reset();
    }

    /** Asserts that the native side got this call, "Class.method(args...". */
    public void assertCalled(String call) {
        assertTrue("native " + call + " not in:\n" + text(), text().contains("native " + call));
    }
}
