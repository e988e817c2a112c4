/* Stand-in for the PAX terminal's DAL (a device): only the members this app calls. */
package com.pax.dal;

public interface IDAL {
    IPrinter getPrinter();

    IMag getMag();

    IIcc getIcc();
}
