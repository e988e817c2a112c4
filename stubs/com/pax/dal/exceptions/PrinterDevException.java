/* Stand-in for the PAX terminal's DAL (a device): only the members this app calls. */
package com.pax.dal.exceptions;

public class PrinterDevException extends Exception {
    public PrinterDevException(String message) {
        super(message);
    }
}
