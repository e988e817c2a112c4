/* Stand-in for the PAX terminal's DAL (a device): only the members this app calls. */
package com.pax.dal.proxy;

import com.pax.dal.IDAL;

public interface IDALProxy {
    IDAL getDal();
}
