/*
 * Wraps the app's HTTP calls to its backend: course prices and discounts, orders, login, signup
 * and password change, user events, word pictures, app and APK metadata, crash logs, and file
 * downloads with optional zip unpacking. Requests go through three private helpers. httpQuery does
 * a GET and returns the body or null, and httpPost and httpPut return the status code, or 500 when
 * an exception occurs. Login stores the server's Set-Cookie values in a static CookieManager,
 * which setCookiesHeader replays on any request given a user id, and logout swaps in a fresh
 * manager. Methods that take a callback run on AsyncTask's background executor and report through
 * it; the others block the caller until the response arrives.
 */
package com.dalrovo.english.www;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalrovo.english.ZMApplication;
import com.dalrovo.english.event.EventType;
import com.dalrovo.english.user.User;
import com.dalrovo.english.util.OkHttpManager;
import com.dalrovo.log.LogCollector;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class YunAdapter {
    /**
     * Base of every request URL. The yun.host system property, when set, replaces the built-in
     * default.
     */
    private static final String HOST = System.getProperty("yun.host", "http://api.readingapp.example:8000");
    private static final String TAG = YunAdapter.class.getSimpleName();

    static final String COOKIES_HEADER = "Set-Cookie";
    /**
     * Session cookie store shared by all requests. login fills it, setCookiesHeader reads it and
     * logout replaces it, so it cannot be final.
     */
    private static CookieManager mCookieManager = new CookieManager();
    /**
     * An empty array, so wasPhoneRegistered passes no extra headers to OkHttpManager.get.
     */
    static final OkHttpManager.Header[] headers = {};

    /**
     * Blocks the caller. It returns the response body, with a newline after each line, or null
     * when the status is above 299 or an I/O error occurs.
     */
    public static String queryProductPortfolio(String product) {
        String url = HOST + "/course/price/" + "?identity=" + product;
        String result = httpQuery(url, null);
        return result;
    }

    /**
     * Sends a PUT with the session cookies, or with the anonymous cookie when there is no session.
     * It returns true only for codes below 299, so a failed request, which httpPut reports as 500,
     * gives false.
     */
    public static boolean setBookLevel(String userId, String orderId, String bookLevelIdentity) {
        String postData = "{\"order_id\":\"" + orderId + "\",\"identity\":\"" + bookLevelIdentity + "\"}";
        return httpPut(HOST + "/order/", postData, userId) < 299;
    }

    /**
     * Returns the user's orders as raw text, or null on failure. The cookies for userId are
     * attached.
     */
    public static String queryOrderInfoByAscendDate(String userId) {
        String result = httpQuery(HOST + "/order/", userId);
        return result;
    }

    /**
     * Only the discount code is URI-encoded; for example, the code "A B" is sent as "A%20B".
     * product is appended as given.
     */
    public static String doDiscount(String product, String discountCode) {
        String result = httpQuery(HOST + "/course/discount/?"  + "product=" + product + "&code=" + Uri.encode(discountCode), null);
        return result;
    }

    /**
     * A new manager has an empty store, so later requests fall back to the anonymous user-id
     * cookie in setCookiesHeader.
     */
    public static void logout() {
        mCookieManager = new CookieManager();
    }

    /**
     * Blocks the caller. The pair is SUCCESS with the body for codes below 299, UNAUTHORIZED for
     * 401, UNKNOWN_REASON for any other status, TIME_OUT on a socket timeout, and NETWORK_ERORR on
     * URL or other I/O errors, with a null second value in every case except success.
     */
    public static Pair<User.USER_LOGIN_CODE, String> login(String phoneNumber, String password) {
        Pair result;
        try {
            URL url = new URL(HOST + "/users/login/");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set; reading the response uses the connection's default
            // read timeout.
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            // Besides the credentials, the body carries the device model, brand, manufacturer and
            // Android release, and a fixed application id and version name.
            Map<String, String> postData = new HashMap<>();
            postData.put("password", password);
            postData.put("phone_number", phoneNumber);
            postData.put("model", Build.MODEL);
            postData.put("brand", Build.BRAND);
            postData.put("manufacture", Build.MANUFACTURER);
            postData.put("androidVersion", Build.VERSION.RELEASE);
            postData.put("applicationId", "com.dalrovo.english.dbei");
            postData.put("versionName", "1.6.6");

            Gson gson = new GsonBuilder().create();
            String jsonData = gson.toJson(postData);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(jsonData);
            writer.flush();
            writer.close();

            // getResponseCode completes the request. The writer is closed before it so that the
            // whole JSON body has been sent.
            int responseCode = conn.getResponseCode();
            if (responseCode < 299) {
                Map<String, List<String>> headerFields = conn.getHeaderFields();
                // Each Set-Cookie value is parsed, and only its first cookie is added to the
                // shared store. Passing null as the URI means the cookie is stored without being
                // tied to a host.
                List<String> cookiesHeader = headerFields.get("Set-Cookie");
                if (cookiesHeader != null) {
                    for (String cookie : cookiesHeader)
                    {
                        mCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                    }
                }

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                result = Pair.create(User.USER_LOGIN_CODE.SUCCESS, sb.toString());
            } else if (responseCode == 401) {
                result = Pair.create(User.USER_LOGIN_CODE.UNAUTHORIZED, null);
            } else {
                result = Pair.create(User.USER_LOGIN_CODE.UNKNOWN_REASON, null);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            LogCollector.reportError(ZMApplication.getInstance(), e);
            result = Pair.create(User.USER_LOGIN_CODE.NETWORK_ERORR, null);
        } catch (SocketTimeoutException e) {
            // This catch must stay above the IOException one because SocketTimeoutException is a
            // subclass of it. Reordering would map timeouts to NETWORK_ERORR. Timeouts are also
            // not sent to LogCollector.
            result = Pair.create(User.USER_LOGIN_CODE.TIME_OUT, null);
        } catch (IOException e) {
            e.printStackTrace();
            LogCollector.reportError(ZMApplication.getInstance(), e);
            result = Pair.create(User.USER_LOGIN_CODE.NETWORK_ERORR, null);
        }
        return result;
    }

    /**
     * AsyncTask.execute(Runnable) queues the work on the serial default executor, so these calls
     * run one after another off the main thread. The callback is invoked on that background
     * thread.
     */
    public static void signup(final String phoneNumber, final String password, final String smsCode,
                              final OkHttpManager.OkHttpCallback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> signupData = new HashMap<>();
                signupData.put("password", password);
                signupData.put("sms_code", smsCode);
                signupData.put("phone_number", phoneNumber);
                String postData = new Gson().toJson(signupData);
                // Any status above 299, including the 500 that httpPost reports for exceptions,
                // goes to onError. No cookies are sent because userId is null.
                if (httpPost(HOST + "/users/signup/", postData, null) > 299) {
                    callback.onError(TAG + " Failed to sign user");
                } else {
                    callback.onSuccess(TAG + "Success sign user");
                }
            }
        });
    }

    public static void changePassword(final String phoneNumber, final String password,
                              final OkHttpManager.OkHttpCallback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> passwordData = new HashMap<>();
                passwordData.put("password", password);
                passwordData.put("phone_number", phoneNumber);
                String putData = new Gson().toJson(passwordData);
                // Sent without cookies, since the account is identified only by the phone number
                // in the body. Success means a code below 299.
                boolean isSuccess = httpPut(HOST + "/users/password-change/", putData, null) < 299;
                if (isSuccess) {
                    callback.onSuccess(TAG + "Success upload crash logs");
                } else {
                    callback.onError(TAG + " Failed to create crash record");
                }
            }
        });
    }
    public static void wasPhoneRegistered(final String phoneNumber, final OkHttpManager.OkHttpCallback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The request and the callback are handled by OkHttpManager.get. Only the phone
                // number is URI-encoded.
                OkHttpManager.get(headers, HOST + "/users/was-registered/?phone_number=" + Uri.encode(phoneNumber), callback);
            }
        });
    }

    // Uses the session cookies from login, or an anonymous cookie carrying the user id
    private static void setCookiesHeader(String userid, HttpURLConnection connection) {
        if (mCookieManager.getCookieStore().getCookies().size() > 0) {
            // Each stored cookie is written in its toString form and joined with ';'. The
            // anonymous fallback puts the raw user id in the cookie value.
            connection.setRequestProperty("Cookie", TextUtils.join(";",  mCookieManager.getCookieStore().getCookies()));
        } else{
            connection.setRequestProperty("Cookie", "anonymouse=" + userid);
        }
    }

    public static void loadUserEvent(final String userId, final String dateInDay, final OkHttpManager.OkHttpCallback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The where clause selects records dated dateInDay, or any Book_Finish event
                // whatever its date. It goes into the URL as raw JSON text.
                String condition = "?where={\"$or\":[{\"date\":\"" + dateInDay + "\"},{\"event\":\"" + EventType.Book_Finish.name() + "\"}]}";
                String url = HOST + "/users/event/" + condition;
                String result = httpQuery(url, userId);
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(TAG + "Failed to get user event1");
                }
            }
        });
    }

    /**
     * Like putUserEvent, but it also sends key and posts to the finish-event path. Success means a
     * code of 299 or lower; higher codes and local failures reach onError.
     */
    public static void putUserFinishEvent(final String userId, final String key, final String event, final String detail, final String date,
                                           final OkHttpManager.OkHttpCallback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // detail is inserted without quotes, so the caller must pass JSON text such as an
                // object, array, number or quoted string. The other values are wrapped in quotes
                // as given.
                String postData = "{\"key\":\"" + key + "\",\"userId\":\"" + userId + "\",\"event\":\"" + event + "\",\"date\":\"" + date + "\",\"detail\":" + detail + "}";
                if (httpPost(HOST + "/users/event/finish/", postData, userId) > 299) {
                    callback.onError(TAG + " Failed to put user finish event");
                } else {
                    callback.onSuccess(TAG + "Success upload user finish event");
                }
            }
        });
    }

    public static void putUserEvent(final String userId, final String event, final String detail, final String date,
                                           final OkHttpManager.OkHttpCallback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The same body as putUserFinishEvent without key, and detail again must already
                // be JSON text.
                String postData = "{\"userId\":\"" + userId + "\",\"event\":\"" + event + "\",\"date\":\"" + date + "\",\"detail\":" + detail + "}";
                if (httpPost(HOST + "/users/event/", postData, userId) > 299) {
                    callback.onError(TAG + " Failed to put user event");
                } else {
                    callback.onSuccess(TAG + "Success upload user event");
                }
            }
        });
    }

    public static void queryTrialCourse(final OkHttpManager.OkHttpCallback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String url = HOST + "/course/trial/";
                String result = httpQuery(url, null);
                // A null result covers both a status above 299 and an I/O error, and both are
                // reported through onError.
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(TAG + "Failed to get trial course");
                }
            }
        });
    }

    public static void queryCoursePlan(final String userId, final OkHttpManager.OkHttpCallback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String url = HOST + "/course/plan/";
                // Sends the cookies for userId, so the plan returned depends on the session or
                // anonymous identity.
                String result = httpQuery(url, userId);
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(TAG + "Failed to get course plan");
                }
            }
        });
    }

    /**
     * Downloads url into savingDirectionary and returns true only if every step succeeds. For a
     * zip, the bytes are saved as savingFileName plus ".dat", unpacked into a sibling folder named
     * savingFileName, and the .dat file is then deleted. For example, "book1" gives book1.dat and
     * then the folder book1/.
     */
    public static boolean downloadFile(File savingDirectionary, String url, String savingFileName, boolean isZipFile) {
        boolean result = false;
        try {
            File file;
            if (isZipFile) {
                file = new File(savingDirectionary, savingFileName + ".dat");
            } else {
                file = new File(savingDirectionary, savingFileName);
            }

            if (file.exists())
            {
                file.delete();
            }

            URL downloadUrl = new URL(url);
            URLConnection ucon = downloadUrl.openConnection();
            ucon.connect();
            InputStream is = ucon.getInputStream();
            ucon.getContentLength();

            if (is != null) {
                OutputStream fos = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                } finally {
                    try {
                        fos.close();
                        is.close();

                        if (isZipFile) {
                            // If unpacking fails, the .dat file is kept and result stays false.
                            if (unpackZipToFolder(file, savingFileName)) {
                                file.delete();
                                result = true;
                            }
                        } else {
                            result = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogCollector.reportError(ZMApplication.getInstance(), e);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogCollector.reportError(ZMApplication.getInstance(), e);
            result = false;
        }
        return result;
    }

    /**
     * Extracts entries into the folder named folder next to zipFile and returns true if the whole
     * archive was read without an IOException. Entry paths are cut to their last segment, so
     * "pics/a/cat.png" becomes folder/cat.png. Entries with the same base name in different
     * directories overwrite one another, and the last one wins.
     */
    private static boolean unpackZipToFolder(File zipFile, String folder) {
        boolean result = false;
        InputStream is;
        ZipInputStream zis;
        try {
            is = new FileInputStream(zipFile);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            String folderPath = zipFile.getParent() + "/" + folder;
            File folderDir = new File(folderPath);
            if (!folderDir.exists()) {
                // mkdir creates only one level, which is enough here because the parent is the
                // directory that already holds zipFile.
                folderDir.mkdir();
            }
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                // The suffix test is case-sensitive, so an entry such as "CAT.PNG" is skipped.
                if (!filename.endsWith("jpg") && !filename.endsWith("png") && !filename.endsWith("mp3")
                ) {
                    continue;
                }
                filename = filename.substring(filename.lastIndexOf("/") + 1, filename.length());

                FileOutputStream fout = new FileOutputStream(folderDir.getAbsolutePath() + "/" + filename);

                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
                fout.close();
                zis.closeEntry();
            }
            zis.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            LogCollector.reportError(ZMApplication.getInstance(), e);
        }
        return result;
    }

    /**
     * Builds a JSON filter matching any listed word, with spaces escaped as %20. For example,
     * ["ice cream","dog"] gives {"word":{"$in":["ice%20cream","dog"]}}, and an empty list gives an
     * empty $in array.
     */
    private static String buildWordPicturesConditionByWords(List<String> words) {
        String condition = "";
        for (String word : words) {
            String wordWithoutSpace = word.replace(" ", "%20");
            condition += "\"" + wordWithoutSpace + "\",";
        }
        if (condition.endsWith(",")) {
            condition = condition.substring(0, condition.length() - 1);
        }
        String queryString = "{\"word\":{\"$in\":[" + condition + "]}}";
        return queryString;
    }

    /**
     * Returns the raw body from the word-picture endpoint, or null on failure. The filter goes
     * into the URL with only spaces escaped.
     */
    public static String queryWordPicturesTableByIndexesAndWords(List<String> words) {
        String indexQueryString = null;
        String wordQueryString = buildWordPicturesConditionByWords(words);

        String result;
        if (indexQueryString != null) {
            String queryString = "{\"$or\":[" + indexQueryString + "," + wordQueryString + "]}";
            result = httpQuery(YunAdapter.HOST + "/course/bookpic/?where=" + queryString, null);
        } else {
            result = httpQuery(YunAdapter.HOST + "/course/bookpic/?where=" + wordQueryString, null);
        }
        return result;
    }

    public static String queryAppDataInDescentOrder(String appid) {
        // Returns the app resource data for appid as raw text, or null when the status is above
        // 299 or an I/O error occurs.
        String result = httpQuery(YunAdapter.HOST + "/appdata/res/?applicationId=" + appid, null);
        return result;
    }

    public static String queryApkVersion(String appid, int versionCode) {
        // Sends the installed versionCode and appid as query parameters and returns the raw body,
        // or null on failure.
        String url = HOST + "/appdata/apk/" + "?versioncode=" + versionCode + "&applicationId=" + appid;
        String result = httpQuery(url, null);
        return result;
    }

    /**
     * Posts the crash stack with the version, device model, Android release and fixed channel and
     * minute values, without cookies. It returns true for codes up to and including 299; a local
     * failure gives 500 and so false.
     */
    public static boolean postCrashError(String crashStack, String version) {
        Map<String, String> logError = new HashMap<>();
        logError.put("version", version);
        logError.put("model", Build.MODEL);
        logError.put("android", Build.VERSION.RELEASE);
        logError.put("channel", "dbei");
        logError.put("minute", "test");
        logError.put("details", crashStack);

        Gson gson = new Gson();
        String jsonData = gson.toJson(logError);

        boolean issuccess = httpPost(HOST + "/log/", jsonData, null) <= 299;
        return issuccess;
    }

    /**
     * Returns the real HTTP status, or 500 for any exception, so callers cannot tell a server 500
     * from a local failure. Cookies are attached only when userId is non-null. The body is written
     * as UTF-8, and the response body is never read.
     */
    private static int httpPost(String urlPath, String postData, String userId) {
        try {
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (userId != null) {
                setCookiesHeader(userId, conn);
            }
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(postData);
            writer.flush();
            writer.close();

            int responseCode = conn.getResponseCode();
            return responseCode;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 500;
    }

    /**
     * Identical to httpPost except for the PUT method, with the same 500-on-exception result.
     */
    private static int httpPut(String urlPath, String postData, String userId) {
        try {
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (userId != null) {
                setCookiesHeader(userId, conn);
            }
            conn.setRequestMethod("PUT");
            conn.setRequestProperty("Content-Type", "application/json");

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(postData);
            writer.flush();
            writer.close();

            int responseCode = conn.getResponseCode();
            return responseCode;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 500;
    }

    /**
     * Returns the body, read with the platform's default charset and with a newline after every
     * line, or null when the status is above 299. It also returns null on an IOException, which is
     * reported to LogCollector.
     */
    private static String httpQuery(String urlPath, String userId) {
        String result = null;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            if (userId != null) {
                setCookiesHeader(userId, conn);
            }
            conn.connect();
            int responseCode= conn.getResponseCode();
            if (responseCode <= 299) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                result = sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogCollector.reportError(ZMApplication.getInstance(), e);
        }
        return result;
    }
}
