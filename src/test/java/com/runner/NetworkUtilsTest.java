package com.runner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class NetworkUtilsTest extends AppTest {
    private HttpServer server;
    private String base;

    /** Answers each request with what it got: method, X-Token, Content-Type, SOAPAction and body. */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            byte[] answer;
            if (path.equals("/bin")) {
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                answer = new byte[] {1, 2, -3};
            } else {
                exchange.getResponseHeaders().add("Content-Type", "text/plain");
                exchange.getResponseHeaders().add("Set-Cookie", "session=abc");
                answer = (exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("X-Token") + "|"
                        + exchange.getRequestHeaders().getFirst("Content-Type") + "|"
                        + exchange.getRequestHeaders().getFirst("SOAPAction") + "|"
                        + new String(body, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
            }
            exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private File file(String name, String content) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }

    @Test
    public void getsAndPostsWithHeaders() throws Exception {
        assertEquals("GET|t1|null|null|", exec("NetworkUtils", "postData", "[\"" + base + "/a\", \"GET\", {\"X-Token\": \"t1\"}, null]"));
        assertEquals("POST|t2|application/json|null|{\"a\":1}",
                exec("NetworkUtils", "postData", "[\"" + base + "/a\", \"POST\", {\"X-Token\": \"t2\", \"Content-Type\": \"application/json\"}, \"{\\\"a\\\":1}\"]"));
        assertEquals("[1,2,-3]", exec("NetworkUtils", "postData", "[\"" + base + "/bin\", \"GET\", {}, null]"));
    }

    @Test
    public void postsAFormAndKeepsTheCookie() throws Exception {
        // The JDK's server would send "Set-cookie": this one answers as servers usually do.
        try (ServerSocket login = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            FutureTask<String> request = new FutureTask<String>(() -> {
                try (Socket socket = login.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    int length = 0;
                    for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    char[] body = new char[length];
                    in.read(body);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nSet-Cookie: session=abc\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok"
                            .getBytes(StandardCharsets.ISO_8859_1));
                    return new String(body);
                }
            });
            new Thread(request).start();
            NetworkUtils.cookie = null;
            HttpClient shared = NetworkUtils.client;
            assertEquals("ok", exec("NetworkUtils", "postData",
                    "[\"http://127.0.0.1:" + login.getLocalPort() + "/login\", \"SENDPOST\", {}, {\"user\": \"ana maria\"}, null]"));
            assertEquals("user=ana+maria", request.get());
            assertEquals("session=abc", NetworkUtils.cookie);
            assertSame(shared, NetworkUtils.client);
        }
    }

    @Test
    public void postsFieldsAndAFileAsMultipart() throws Exception {
        File photo = file("photo.txt", "PHOTO-BYTES");
        String answer = exec("NetworkUtils", "postData",
                "[\"" + base + "/up\", \"POST\", {}, {\"code\": \"42\"}, {\"photo\": \"file://" + photo.getPath() + "\"}]");
        assertTrue(answer, answer.startsWith("POST|null|multipart/form-data"));
        assertTrue(answer, answer.contains("name=\"code\"") && answer.contains("42"));
        assertTrue(answer, answer.contains("filename=\"photo.txt\"") && answer.contains("PHOTO-BYTES"));
    }

    @Test
    public void postsHttpsSoapAndImageBodies() throws Exception {
        assertEquals("POST|null|application/json|null|{}", exec("NetworkUtils", "postDataHttps", "[\"" + base + "/h\", \"{}\", \"application/json\"]"));
        assertEquals("POST|null|text/xml;charset=UTF-8|urn:Ping|<Envelope/>",
                exec("NetworkUtils", "sendSoapMessage", "[\"" + base + "/soap\", \"urn:Ping\", \"<Envelope/>\", \"UTF-8\"]"));
        File image = file("img.bin", "IMG");
        assertEquals("POST|null|application/x-www-form-urlencoded|null|IMG\r",
                exec("NetworkUtils", "sendImageInBody", "[\"" + base + "/img\", \"file://" + image.getPath() + "\"]"));
    }

    @Test
    public void postDataHttpsReportsAServerError() throws Exception {
        assertEquals("Failed : HTTP error code : 500", exec("NetworkUtils", "postDataHttps", "[\"" + base + "/fail\", \"{}\", \"application/json\"]"));
        assertEquals("POST|null|text/plain|null|a\nb", exec("NetworkUtils", "postDataHttps", "[\"" + base + "/h\", \"a\\nb\", \"text/plain\"]"));
        File image = file("img.bin", "IMG");
        assertEquals("POST|null|application/x-www-form-urlencoded|null|IMG\r",
                exec("NetworkUtils", "sendImageInBody", "[\"" + base + "/fail\", \"file://" + image.getPath() + "\"]"));
    }

    @Test
    public void downloadsToTheDownloadFolder() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
        String path = exec("NetworkUtils", "downloadStart", "[\"" + base + "/file\", \"logo\"]");
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/download/logo.gif", path);
        assertArrayEquals("GET|null|null|null|".getBytes(), java.nio.file.Files.readAllBytes(new File(path).toPath()));
        assertEquals("", exec("NetworkUtils", "downloadStart", "[\"\", \"logo\"]"));
        assertEquals("", exec("NetworkUtils", "downloadStart", "[\"" + base + "/fail\", \"logo\"]"));
    }

    @Test
    public void tellsTheNetworkAndCallsTheRulesWhenItChanges() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        for (NetworkInfo other : cm.getAllNetworkInfo()) {
            shadowOf(other).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertEquals("WIFI", exec("NetworkUtils", "networkstatus", "[]"));

        exec("NetworkUtils", "setRuleOnConnect", "[\"online\", [\"up\"]]");
        exec("NetworkUtils", "setRuleOnDisconnect", "[\"offline\", \"null\"]");
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.sendBroadcast(change);

        shadowOf(cm).setActiveNetworkInfo(down);
        activity.sendBroadcast(change);
        assertEquals("offline", lastTarget().getString("funName"));

        shadowOf(cm).setActiveNetworkInfo(wifi);
        activity.sendBroadcast(change);
        assertEquals("online", lastTarget().getString("funName"));
        assertEquals(new JSONArray("[\"up\"]").toString(), lastTarget().getJSONArray("funArgs").toString());
    }

    @Test
    public void sendsAnEmailToTheRecipient() throws Exception {
        exec("NetworkUtils", "sendEmail", "[\"Olá\", \"ana@example.com\", \"Pedido\"]");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"ana@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Pedido", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Olá", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
