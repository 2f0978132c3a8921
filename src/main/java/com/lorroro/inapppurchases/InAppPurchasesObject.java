/*
 * Adds a Logger slot to a native-bound object; logger() returns null until setLogger is called,
 * and each setLogger call replaces the previous logger.
 */
package com.lorroro.inapppurchases;

import com.lorroro.jni.BridgedObject;
import com.lorroro.jni.Logger;

public class InAppPurchasesObject extends BridgedObject
{
    private Logger m_logger;

    public InAppPurchasesObject(long holder)
    {
        super(holder);
    }

    public Logger logger()
    {
        return m_logger;
    }

    public void setLogger(Logger logger)
    {
        m_logger = logger;
    }
}
