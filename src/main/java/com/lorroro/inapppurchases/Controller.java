/*
 * Binds a native holder handle to an in-app purchases object and adds nothing to its base.
 */
package com.lorroro.inapppurchases;

public class Controller extends InAppPurchasesObject
{
    public Controller(long holder)
    {
        super(holder);
    }
}
