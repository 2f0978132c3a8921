package com.lorroro.jni;

/**
 * Base class for java objects bound to a native holder
 */
public class BridgedObject
{
    private long m_holder = 0;

    public BridgedObject(long holder)
    {
        m_holder = holder;
    }

    protected long holder()
    {
        return m_holder;
    }

    /**
     * After this, holder() returns 0, the same value as an unbound object.
     */
    public void clearHolder()
    {
        m_holder = 0;
    }
}
