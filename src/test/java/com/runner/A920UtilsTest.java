/*
 * Exercises the A920Utils bridge service against a fake PAX terminal. hostSetUp runs before the
 * activity is built and installs the Neptune package, resolves a service for the provider intent
 * and registers a binder under the same name, so A920Utils.iDal can be used as a DALProxy.Terminal
 * whose printer, chip slot and magnetic reader the tests load and inspect. Printing and the slot
 * light are checked as soon as exec returns. Card reads answer later, from the read thread, so
 * answer() polls the page until an execFuncOnTarget call lands.
 */
package com.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;

import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.MagDevException;
import com.pax.dal.impl.DALProxy;
import com.pax.dal.impl.NeptuneLiteService;
import com.pax.neptunelite.serviceinterface.NeptuneLiteProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;

public class A920UtilsTest extends AppTest {
    /**
     * One string serves as the intent action the service is resolved for and as the binder's
     * service name, so both lookups meet the same fake.
     */
    private static final String NEPTUNE = "com.pax.neptunelite.provider.NeptuneLiteProvider";

    /** The terminal: the Neptune package, its service and the service's binder. */
    @Override
    protected void hostSetUp() {
        // AppTest.startApp calls hostSetUp before it builds the activity, so the package manager
        // holds the Neptune package before the app starts.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo neptune = new PackageInfo();
        neptune.packageName = "com.pax.ipp.neptune";
        neptune.applicationInfo = new ApplicationInfo();
        neptune.applicationInfo.packageName = neptune.packageName;
        pm.installPackage(neptune);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = neptune.packageName;
        service.serviceInfo.name = "com.pax.ipp.neptune.NeptuneService";
        // Without this resolve info an intent with the NEPTUNE action would find no service.
        pm.addResolveInfoForIntent(new Intent(NEPTUNE), service);
        ShadowServiceManager.addBinderService(NEPTUNE, NeptuneLiteProvider.class, new NeptuneLiteService());
    }

    private DALProxy.Terminal terminal() {
        // The cast relies on the host set-up above; the tests then reach the fake's printer, icc
        // and mag fields directly.
        return (DALProxy.Terminal) A920Utils.iDal;
    }

    /** Waits for the read thread's answer to reach the page. */
    private JSONObject answer() throws Exception {
        // 200 passes of 20 ms give about four seconds before the AssertionError; lastJs idles the
        // main looper on each pass, so a call posted there from the read thread is loaded before
        // it is checked.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(20);
            // Only an execFuncOnTarget url counts as the answer; any other last url keeps the loop
            // waiting.
            if (lastJs().startsWith("javascript:execFuncOnTarget")) {
                return lastTarget();
            }
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void printsText() throws Exception {
        // The start count is taken first so the check below is relative: one printText adds
        // exactly one start, whatever earlier tests printed.
        int started = terminal().printer.started;
        exec("A920Utils", "printText", "[\"Olá\"]");
        DALProxy.Printer printer = terminal().printer;
        assertEquals("Olá", printer.printed.get(printer.printed.size() - 1));
        // printText sets these printer settings: ASCII font 8x16, extended font 16x16, gray 4 and
        // step 120.
        assertEquals(EFontTypeAscii.FONT_8_16, printer.asciiFont);
        assertEquals(EFontTypeExtCode.FONT_16_16, printer.extFont);
        assertEquals(4, printer.gray);
        assertEquals(120, printer.step);
        assertEquals(started + 1, printer.started);
    }

    @Test
    public void printsAQrCode() throws Exception {
        // generate returns the path of a QR PNG, which is then passed straight to printQrCode; the
        // last printed item is a Bitmap 2000 pixels wide.
        String png = exec("BarcodeUtils", "generate", "[\"PEDIDO-9\"]");
        exec("A920Utils", "printQrCode", "[\"" + png + "\"]");
        DALProxy.Printer printer = terminal().printer;
        assertEquals(2000, ((Bitmap) printer.printed.get(printer.printed.size() - 1)).getWidth());
    }

    @Test
    public void togglesTheSlotsLight() throws Exception {
        // Two toggles must turn the light on, then off again.
        exec("A920Utils", "toggleLight", "[]");
        assertTrue(terminal().icc.lightOn);
        exec("A920Utils", "toggleLight", "[]");
        assertFalse(terminal().icc.lightOn);
    }

    @Test
    public void readsAnInsertedChipCard() throws Exception {
        // The answer is each ATR byte as two uppercase hex digits followed by a space, so 0x3B
        // 0x9F 0x01 becomes "3B 9F 01 ".
        terminal().icc.insertCard(new byte[] {0x3B, (byte) 0x9F, 0x01});
        // Arguments are window, success function, its arguments, failure function, its arguments;
        // the result comes back in the first slot of funArgs.
        exec("A920Utils", "readIcc", "[\"win\", \"onCard\", [null], \"onNoCard\", [null]]");
        JSONObject target = answer();
        assertEquals("onCard", target.getString("funName"));
        assertEquals("3B 9F 01 ", target.getJSONArray("funArgs").getString(0));
    }

    @Test
    public void withoutACardTheReadTimesOut() throws Exception {
        // A null card means nothing is in the slot; the read ends on the failure function with the
        // not-detected message.
        terminal().icc.insertCard(null);
        exec("A920Utils", "readIcc", "[\"win\", \"onCard\", [null], \"onNoCard\", [null]]");
        JSONObject target = answer();
        assertEquals("onNoCard", target.getString("funName"));
        assertEquals("Cartão não detectado.", target.getJSONArray("funArgs").getString(0));
    }

    @Test
    public void readsASwipedCard() throws Exception {
        // From these tracks the answer takes the number before '=' on track 2, the name between
        // the '^' marks on track 1, and the expiry digits 2512 as "12/25".
        terminal().mag.swipeCard("B4111111111111111^SILVA/JOAO^2512101", "4111111111111111=2512", null);
        exec("A920Utils", "readMag", "[\"win\", \"onCard\", [null], \"onNoCard\", [null]]");
        JSONObject target = answer();
        assertEquals("onCard", target.getString("funName"));
        assertEquals(new JSONObject("{\"num\":\"4111111111111111\",\"name\":\"SILVA/JOAO\",\"val\":\"12/25\"}").toString(),
                new JSONObject(target.getJSONArray("funArgs").getString(0)).toString());

        terminal().mag.swipeCard("B378282246310005^SILVA/ANA^2707101", "378282246310005=2707", null);
        // The page is reset so that answer() cannot pick up the first swipe's execFuncOnTarget
        // call.
        webView.loadUrl("about:blank");
        exec("A920Utils", "readMag", "[\"win\", \"onCard\", [null], \"onNoCard\", [null]]");
        // A second swipe with a 15-digit number must give that number, not the first card's.
        assertEquals("378282246310005", new JSONObject(answer().getJSONArray("funArgs").getString(0)).getString("num"));
    }

    @Test
    public void aSwipeTheReaderCannotReadTimesOut() throws Exception {
        // readError makes the fake reader throw; the page sees the same failure as when no card is
        // inserted.
        terminal().mag.readError = new MagDevException("read fail");
        terminal().mag.swipeCard("B4111111111111111^SILVA/JOAO^2512101", null, null);
        exec("A920Utils", "readMag", "[\"win\", \"onCard\", [null], \"onNoCard\", [null]]");
        JSONObject target = answer();
        assertEquals("onNoCard", target.getString("funName"));
        assertEquals("Cartão não detectado.", target.getJSONArray("funArgs").getString(0));
        // Cleared at the end so the fake reader does not keep throwing on later reads.
        terminal().mag.readError = null;
    }
}
