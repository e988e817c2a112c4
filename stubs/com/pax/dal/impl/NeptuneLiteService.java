/* Stand-in for the terminal's Neptune service (a device's service): it accepts every API level. */
package com.pax.dal.impl;

import com.pax.neptunelite.serviceinterface.NeptuneLiteProvider;

public class NeptuneLiteService extends NeptuneLiteProvider.Stub {
    @Override
    public boolean checkLevel(int level, int version) {
        return true;
    }
}
