/*
 * Exercises the crash log, two HTTP client wrappers and the pay client against a local backend
 * started once with unaltered copied data. Recorder and PayResult capture the callbacks, and the
 * tests await those captures because the requests answer asynchronously. PRODUCTS turns response
 * bodies into Book.JsonProductTable for RequestAsyn. The order of requests matters: the second
 * trial request only sees a cache because the first one filled it.
 */
package com.dalrovo.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.dalrovo.english.bean.Book;
import com.dalrovo.english.util.OkHttpManager;
import com.dalrovo.log.LogCollector;
import com.dalrovo.log.capture.LogFileStorage;
import com.dalrovo.www.okhttp.callback.ResultCallback;
import com.dalrovo.www.okhttp.manager.OkHttpClientManager;
import com.dalrovo.www.okhttp.parser.BaseParser;
import com.ixvevio.pay.PayInfo;
import com.ixvevio.pay.request.PayRequests;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/** Jobs 14 and 15: the crash log, and the library-style HTTP and pay clients against local servers. */
public class LibraryTest extends AppTest {

    @BeforeClass
    public static void data() throws Exception {
        startBackend(copyData());
    }

    /** Records what a request's callback hears, in order. */
    private static class Recorder extends ResultCallback<Book.JsonProductTable> {
        final List<String> heard = new ArrayList<>();
        /**
         * Set only by onSuccess, and it holds the last parsed table.
         */
        Book.JsonProductTable parsed;

        public void onCacheResult(String rawjson) { heard.add("cache"); }
        public void onResponse(String rawjson) { heard.add("response"); }
        public void onSuccess(Book.JsonProductTable result) { parsed = result; heard.add("success"); }
        public void onError(Call call, Exception e) { heard.add("error"); }
    }

    /**
     * Passed as the parser to RequestAsyn, so onSuccess receives a typed table instead of raw
     * text.
     */
    private static final BaseParser<Book.JsonProductTable> PRODUCTS = new BaseParser<Book.JsonProductTable>() {
        public Book.JsonProductTable parse(String response) {
            return Book.JsonProductTable.fromJson(response);
        }
    };

    /**
     * Keeps the last success object or error message, and drops the error code and cause; the
     * tests wait for one of the two to be non-null.
     */
    private static class PayResult implements PayRequests.PayCallback {
        Object response;
        String error;

        public void onSuccess(Object response) { this.response = response; }
        public void onError(int errorCode, String errorMessage, Throwable cause) { error = errorMessage; }
    }

    @Test
    public void aCrashIsKeptForTheNextStartUntilItIsUploaded() {
        // Calls the process-wide default handler directly, as an uncaught exception would, without
        // ending the test thread. The handler is expected to record the stack where getCrashStack
        // can read it.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crashed"));
        assertTrue(LogCollector.getCrashStack().contains("IllegalStateException: crashed"));
        // Deleting the upload log file removes the kept stack, so getCrashStack then returns null.
        LogFileStorage.getInstance(app()).deleteUploadLogFile();
        assertNull(LogCollector.getCrashStack());
    }

    @Test
    public void requestAsynGetsAndPostsParsesAndServesTheCacheFirstAndFailsOffline() throws Exception {
        String trial = backend.baseUrl() + "/course/trial/";
        Recorder first = new Recorder();
        // Nothing is cached yet, so only the network response and the parse are heard.
        OkHttpClientManager.RequestAsyn(OkHttpClientManager.REQ_GET, trial, null, first, PRODUCTS, null);
        await(() -> first.heard.contains("success"), 5000);
        assertEquals("[response, success]", first.heard.toString());
        assertEquals("TRIAL_COURSE", first.parsed.results.get(0).product);

        Recorder second = new Recorder();
        // The same URL again: the body cached by the first request is delivered before the network
        // response.
        OkHttpClientManager.RequestAsyn(OkHttpClientManager.REQ_GET, trial, null, second, PRODUCTS, null);
        await(() -> second.heard.contains("success"), 5000);
        assertEquals("[cache, response, success]", second.heard.toString());

        Map<String, String> form = new HashMap<>();
        form.put("name", "course");
        form.put("price", "199.0");
        List<String> posted = new ArrayList<>();
        // A POST with a form map and no parser; only the raw body is recorded, and its JSON must
        // report success true.
        OkHttpClientManager.RequestAsyn(OkHttpClientManager.REQ_POST, backend.baseUrl() + "/api/request-pay", form,
                new ResultCallback<String>() {
                    public void onResponse(String rawjson) { posted.add(rawjson); }
                    public void onSuccess(String result) { }
                    public void onError(Call call, Exception e) { }
                }, null, null);
        await(() -> !posted.isEmpty(), 5000);
        assertTrue(new JSONObject(posted.get(0)).getBoolean("success"));

        // an error status is retried and then reported, and nothing of it is cached
        String none = backend.baseUrl() + "/course/price/?identity=NONE";
        // The loop runs two rounds: if the failed first round had cached anything, the second
        // round would hear "cache" before "error".
        for (int i = 0; i < 2; i++) {
            Recorder missing = new Recorder();
            OkHttpClientManager.RequestAsyn(OkHttpClientManager.REQ_GET, none, null, missing, PRODUCTS, null);
            await(() -> !missing.heard.isEmpty(), 5000);
            assertEquals("[error]", missing.heard.toString());
        }

        // a request cancelled by its tag is heard of no more
        Recorder cancelled = new Recorder();
        OkHttpClientManager.RequestAsyn(OkHttpClientManager.REQ_GET, trial, null, cancelled, PRODUCTS, "screen");
        // cancelAll cancels every queued and running call on the client's dispatcher; runUntil
        // returning false means no response arrived within 2000 ms.
        OkHttpClientManager.getInstance().client().dispatcher().cancelAll();
        assertFalse(device.runUntil(() -> cancelled.heard.contains("response"), 2000));

        // With no active network info the device counts as offline.
        shadowOf((ConnectivityManager) app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Recorder offline = new Recorder();
        OkHttpClientManager.RequestAsyn(OkHttpClientManager.REQ_GET, trial, null, offline, PRODUCTS, null);
        // Checked without waiting, so the offline error is delivered within the RequestAsyn call
        // itself.
        assertEquals("[error]", offline.heard.toString());
    }

    @Test
    public void okHttpManagerGetsPostsSizesAndDownloads() throws Exception {
        // The three requests run at once, so results fill in arrival order and the checks use
        // anyMatch rather than positions.
        List<String> results = new ArrayList<>();
        OkHttpManager.OkHttpCallback record = new OkHttpManager.OkHttpCallback() {
            public void onSuccess(String result) { results.add(result); }
            public void onError(String error) { results.add("error " + error); }
        };
        OkHttpManager.get(new OkHttpManager.Param[]{new OkHttpManager.Param("identity", "90_TRAIN_CAMP")},
                backend.baseUrl() + "/course/price/", record);
        OkHttpManager.post(new OkHttpManager.Param[]{new OkHttpManager.Param("name", "course"), new OkHttpManager.Param("price", "1")},
                backend.baseUrl() + "/api/request-pay", record);
        OkHttpManager.get(new OkHttpManager.Param[]{new OkHttpManager.Param("identity", "NONE")},
                backend.baseUrl() + "/course/price/", record);
        // Waits until all three callbacks have answered.
        await(() -> results.size() == 3, 5000);
        assertTrue(results.stream().anyMatch(r -> r.contains("\"original_price\":399.0")));
        assertTrue(results.stream().anyMatch(r -> r.contains("\"success\":true")));
        assertTrue(results.stream().anyMatch(r -> r.startsWith("error")));

        String cover = backend.baseUrl() + "/files/books/t1/cover.png";
        // One-element arrays let the callbacks write results, because a captured local must be
        // effectively final; -1 means not yet known.
        long[] size = {-1};
        OkHttpManager.getFileSizeFromUrl(cover, new OkHttpManager.SizeCallback() {
            public void ongetFileSeize(long totleSize) { size[0] = totleSize; }
            public void onDownloadError(String msg) { }
        });
        await(() -> size[0] >= 0, 5000);
        // The reported size must equal the byte length of the stub file the backend serves.
        assertEquals(new File("stubs/data/files/books/t1/cover.png").length(), size[0]);

        File dir = new File(app().getCacheDir(), "downloads");
        String[] path = {null};
        // This download runs on the calling thread, so it gets its own thread and is joined. The
        // path is then awaited for up to 2000 ms rather than read at once.
        Thread download = new Thread(() -> OkHttpManager.downloadInCurrentThreaOnlyName(cover, dir.getPath(),
                new OkHttpManager.ProgressCallback() {
                    public void onDownloadFinish(String p) { path[0] = p; }
                    public void onDownloadError(String msg) { }
                    protected void onProgressChanged(float percent, long downloadSize) { }
                }));
        download.start();
        download.join();
        await(() -> path[0] != null, 2000);
        // The downloaded file must be as long as the size reported earlier.
        assertEquals(size[0], new File(path[0]).length());
    }

    @Test
    public void payRequestsMakeAnUnpaidOrderAndLoadItsPicture() throws Exception {
        PayInfo info = new PayInfo();
        info.setName("course");
        info.setPrice(199.0);
        info.setQuantity(1);
        PayResult made = new PayResult();
        // "app" and "secret" are passed as they are.
        PayRequests.requestPay(info, "app", "secret", made);
        await(() -> made.response != null || made.error != null, 5000);
        // The success callback must hand back the very PayInfo it was given, now holding an order
        // id.
        assertTrue(made.response == info);
        assertNotNull(info.getCallbackOrderID());

        PayResult status = new PayResult();
        PayRequests.queryOrderStatus(info.getCallbackOrderID(), "app", "secret", status);
        await(() -> status.response != null, 5000);
        // The status response arrives as a raw JSON string, and a fresh order reads NOT_PAID.
        assertEquals("NOT_PAID", new JSONObject((String) status.response).getString("status"));

        PayResult unknown = new PayResult();
        // An unknown order id must end in onError.
        PayRequests.queryOrderStatus("NO-SUCH-ORDER", "app", "secret", unknown);
        await(() -> unknown.error != null, 5000);

        PayResult picture = new PayResult();
        PayRequests.loadImage(backend.baseUrl() + "/files/pay/qrcode.png", picture);
        await(() -> picture.response != null, 5000);
        // The picture is decoded into a Bitmap that is 64 pixels wide.
        assertEquals(64, ((Bitmap) picture.response).getWidth());
    }
}
