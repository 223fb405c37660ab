/*
 * Lazily creates one shared event Bus and hands that same instance to every caller.
 */
package com.ixvetix.ghanapost.application;

import com.squareup.otto.Bus;

public class GlobalBus {
    private static Bus sBus;
    public static Bus getsBus(){
        if(sBus == null){
            sBus = new Bus();
        }
        return sBus;
    }
}
