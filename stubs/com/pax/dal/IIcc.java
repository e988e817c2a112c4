/* Stand-in for the PAX terminal's DAL (a device): only the members this app calls. */
package com.pax.dal;

import com.pax.dal.exceptions.IccDevException;

public interface IIcc {
    boolean detect(byte slot) throws IccDevException;

    byte[] init(byte slot) throws IccDevException;

    void close(byte slot) throws IccDevException;

    void light(boolean flag) throws IccDevException;
}
