/* Stand-in for the PAX terminal's DAL (a device): only the members this app calls. */
package com.pax.dal.entity;

public enum EFontTypeAscii {
    FONT_8_16
}
