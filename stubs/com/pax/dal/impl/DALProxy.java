/*
 * Stand-in for the PAX terminal's DAL implementation (a device), the class that
 * com.pax.neptunelite.api.Utils loads by name. Its printer keeps what it was given, its chip slot
 * and magnetic reader report a card only after one is presented with insertCard or swipeCard.
 */
package com.pax.dal.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.pax.dal.IDAL;
import com.pax.dal.IIcc;
import com.pax.dal.IMag;
import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.entity.TrackData;
import com.pax.dal.exceptions.MagDevException;
import com.pax.dal.proxy.IDALProxy;

import java.util.ArrayList;
import java.util.List;

public class DALProxy implements IDALProxy {
    private final Terminal dal = new Terminal();

    public DALProxy(Context context) {
    }

    @Override
    public IDAL getDal() {
        return dal;
    }

    public static class Terminal implements IDAL {
        public final Printer printer = new Printer();
        public final Icc icc = new Icc();
        public final Mag mag = new Mag();

        public IPrinter getPrinter() {
            return printer;
        }

        public IMag getMag() {
            return mag;
        }

        public IIcc getIcc() {
            return icc;
        }
    }

    public static class Printer implements IPrinter {
        /** Texts and bitmaps in the order they were given. */
        public final List<Object> printed = new ArrayList<Object>();
        public EFontTypeAscii asciiFont;
        public EFontTypeExtCode extFont;
        public int gray;
        public int step;
        public int started;

        public void init() {
        }

        public int getStatus() {
            return 0;
        }

        public void fontSet(EFontTypeAscii asciiFontType, EFontTypeExtCode cFontType) {
            asciiFont = asciiFontType;
            extFont = cFontType;
        }

        public void spaceSet(byte wordSpace, byte lineSpace) {
        }

        public void printStr(String str, String charset) {
            printed.add(str);
        }

        public void step(int b) {
            step = b;
        }

        public void printBitmap(Bitmap bitmap) {
            printed.add(bitmap);
        }

        public int start() {
            started++;
            return 0;
        }

        public void leftIndent(int indent) {
        }

        public int getDotLine() {
            return 0;
        }

        public void setGray(int level) {
            gray = level;
        }

        public void doubleWidth(boolean isAscDouble, boolean isLocalDouble) {
        }

        public void doubleHeight(boolean isAscDouble, boolean isLocalDouble) {
        }

        public void invert(boolean isInvert) {
        }
    }

    public static class Icc implements IIcc {
        private volatile byte[] atr;
        public volatile boolean lightOn;

        /** A card with this answer to reset is put in the slot. */
        public void insertCard(byte[] answerToReset) {
            atr = answerToReset;
        }

        public boolean detect(byte slot) {
            return atr != null;
        }

        public byte[] init(byte slot) {
            return atr;
        }

        public void close(byte slot) {
        }

        public void light(boolean flag) {
            lightOn = flag;
        }
    }

    public static class Mag implements IMag {
        private volatile TrackData swiped;
        private volatile boolean open;
        /** While set, reading the swiped card fails with it, as a reader's fault does. */
        public volatile MagDevException readError;

        /** A card with these tracks (null for a track it lacks) is swiped. */
        public void swipeCard(String track1, String track2, String track3) {
            int code = (track1 != null ? 0x01 : 0) | (track2 != null ? 0x02 : 0) | (track3 != null ? 0x04 : 0);
            swiped = new TrackData(code, track1, track2, track3);
        }

        public void open() {
            open = true;
        }

        public void close() {
            open = false;
        }

        public void reset() {
        }

        public boolean isSwiped() {
            return open && swiped != null;
        }

        public TrackData read() throws MagDevException {
            if (readError != null) {
                throw readError;
            }
            TrackData data = swiped;
            swiped = null;
            return data;
        }
    }
}
