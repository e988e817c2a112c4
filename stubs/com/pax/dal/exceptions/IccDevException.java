/* Stand-in for the PAX terminal's DAL (a device): only the members this app calls. */
package com.pax.dal.exceptions;

public class IccDevException extends Exception {
    public IccDevException(String message) {
        super(message);
    }
}
