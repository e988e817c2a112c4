/*
 * Wraps one shared printer handle, taken from A920Utils.iDal, behind a lazily created single
 * instance. Each method forwards one call to the printer and logs the outcome under the tag
 * "PRINT". A PrinterDevException is logged and swallowed, never rethrown, so callers see failure
 * only as an empty string from getStatus and start, or -2 from getDotLine. Both getStatus and
 * start turn the printer's integer code into text through statusCode2Str. Nothing here enforces an
 * order of calls, so the caller sequences init, settings, content and start.
 */
package com.runner;

import android.graphics.Bitmap;
import android.util.Log;

import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

@SuppressWarnings("FieldCanBeLocal")
class PrintTest {

    /**
     * The device printer handle, set once in the constructor and used by every method.
     */
    private IPrinter printer;



    /**
     * Private, so instances come only from getInstance; if obtaining the printer throws, the
     * exception leaves getInstance and printTest stays null, so the next call tries again.
     */
    private PrintTest() throws Exception {
        printer = A920Utils.iDal.getPrinter();

    }

    private static PrintTest printTest;

    /**
     * Builds the instance on first use and returns that same object on every later call.
     */
    public static PrintTest getInstance() throws Exception {
        if(printTest == null){
            printTest = new PrintTest();
        }
        return printTest;
    }

    /**
     * Failure is only logged, so later calls still go to the printer even if init did not succeed.
     */
    public void init() {

        try {
            printer.init();
            Log.d("PRINT", "Printer init OK");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            Log.e("PRINT", "Printer Init Erro: " + e.getMessage());
        }
    }

    /**
     * Returns "" both when the device call throws and when the code has no entry in
     * statusCode2Str, so those two cases look the same to the caller; status 0x02 gives "Out of
     * paper ".
     */
    public String getStatus() {
        String result = "";
        try {
            int ret = printer.getStatus();
            Log.d("PRINT", "Printer getStatus OK");
            result = statusCode2Str(ret);
        } catch (PrinterDevException e) {
            e.printStackTrace();
            Log.e("PRINT", "Printer Status Erro: " + e.getMessage());

        }

        return result;
    }

    public void fontSet(EFontTypeAscii asciiFontType, EFontTypeExtCode cFontType) {
        try {
            printer.fontSet(asciiFontType, cFontType);
            Log.d("PRINT", "Printer FonteSet OK");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            Log.e("PRINT", "Printer Font Erro: " + e.getMessage());
        }
    }

    public void spaceSet(byte wordSpace, byte lineSpace) {
        try {
            printer.spaceSet(wordSpace, lineSpace);
            Log.d("PRINT", "Printer SpaceSet OK");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            Log.e("PRINT", "Printer Space Erro: " + e.getMessage());
        }
    }
    /**
     * The charset name is passed through unchanged and chosen by the caller.
     */
    public void printStr(String str, String charset) {
        try {
            printer.printStr(str, charset);
            Log.d("PRINT", "Printer PrintStr OK");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            Log.e("PRINT", "Printer Print String Erro: " + e.getMessage());
        }
    }

    /**
     * The step amount is forwarded as given, with no range check here.
     */
    public void step(int step) {
        try {
            printer.step(step);
            Log.d("PRINT", "Printer Set Step OK");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            Log.e("PRINT", "Printer Step Erro: " + e.getMessage());
        }
    }

    public void printBitmap(Bitmap bitmap) {
        try {
            printer.printBitmap(bitmap);
            Log.d("PRINT", "Printer Print Bitmap OK");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            Log.e("PRINT", "Printer Bitmap Erro: " + e.getMessage());
        }
    }

    /**
     * Same result rules as getStatus: the text for the returned code, or "" on an exception or an
     * unlisted code.
     */
    public String start() {
        String ret = "";
        try {
            int res = printer.start();
            Log.d("PRINT", "Printer start OK");
            ret = statusCode2Str(res);
        } catch (PrinterDevException e) {
            e.printStackTrace();
            Log.e("PRINT", "Printer Start Erro: " + e.getMessage());
        }
        return ret;
    }
    /**
     * The indent is a short and is passed to the device's leftIndent without change.
     */
    public void leftIndents(short indent)
    {
        try {
            printer.leftIndent(indent);
            Log.d("PRINT", "Printer Left Indent OK");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            Log.e("PRINT", "Print Left Indent Erro: " + e.getMessage());
        }
    }

    /**
     * -2 is the value returned when the device call throws; otherwise the device's value is passed
     * through unchanged.
     */
    public int getDotLine() {
        int ret = -2;
        try {
            ret = printer.getDotLine();
            Log.d("PRINT", "Printer DotLine OK");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            Log.e("PRINT", "Print DotLine Erro: " + e.getMessage());
        }
        return ret;
    }

    /**
     * The gray level is forwarded as given, with no range check here.
     */
    public void setGray(int i) {
        try {
            printer.setGray(i);
            Log.d("PRINT", "Printer Set Gray OK");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            Log.e("PRINT", "Print SetGray Erro: " + e.getMessage());
        }
    }

    public void setDoubleWidth(boolean isAscDouble, boolean isLocalDouble) {
        try {
            printer.doubleWidth(isAscDouble, isLocalDouble);
            Log.d("PRINT", "Printer Double Width OK");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            Log.e("PRINT", "Print DoubleWidth Erro: " + e.getMessage());
        }
    }
    public void setDoubleHeight(boolean isAscDouble, boolean isLocalDouble) {
        try {
            printer.doubleHeight(isAscDouble, isLocalDouble);
            Log.d("PRINT", "Printer Double Height OK");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            Log.e("PRINT", "Print DoubleHeight Erro: " + e.getMessage());
        }
    }


    public void setInvert(boolean isInvert) {
        try {
            printer.invert(isInvert);
            Log.d("PRINT", "Printer Set Invert OK");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            Log.e("PRINT", "Print Invert Erro: " + e.getMessage());
        }
    }

    /**
     * Every text but the one for 0x09 ends with a space, and 0xfc's also starts with one; any code
     * not listed, such as 0x05, falls to default and gives "".
     */
    public String statusCode2Str(int code) {
        String res = "";
        switch (code) {
            case 0x00:
                res = "Success ";
                break;
            case 0x01:
                res = "Printer is busy ";
                break;
            case 0x02:
                res = "Out of paper ";
                break;
            case 0x03:
                res = "The format of print data packet error ";
                break;
            case 0x04:
                res = "Printer malfunctions ";
                break;
            case 0x08:
                res = "Printer over heats ";
                break;
            case 0x09:
                res = "Printer voltage is too low";
                break;
            case 0xF0:
                res = "Printing is unfinished ";
                break;
            case 0xfc:
                res = " The printer has not installed font library ";
                break;
            case 0xFE:
                res = "Data package is too long ";
                break;
            default:
                break;
        }
        return res;
    }




}
