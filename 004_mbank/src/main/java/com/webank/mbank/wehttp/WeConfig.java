/*
 * Holds one client's settings, set through chained methods, and turns them into an OkHttpClient in
 * buildClient. Timeouts, the log level and the cookie jar go straight into the builder, while
 * requests read the header and param maps and the base url through the getters and getUrl.
 * buildClient also adds an interceptor that, when the server system property parses as a url,
 * sends each request to that scheme, host and port. Changes made after buildClient has run do not
 * reach a client already built.
 */
package com.webank.mbank.wehttp;

import android.content.Context;
import android.webkit.CookieManager;

import com.webank.mbank.okhttp3.OkHttpLogger;
import com.webank.mbank.wejson.WeJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Settings of one client: timeouts in seconds, logging, cookies, the base url, and the headers and
 * query params every request carries. The client is built from them at its first request.
 */
public class WeConfig {
    /**
     * In seconds, 10 unless timeout changes it; OkHttp treats 0 as no timeout.
     */
    private long connectTimeout = 10;
    private long readTimeout = 10;
    private long writeTimeout = 10;
    /**
     * Its name must match one of HttpLoggingInterceptor.Level's, because buildClient converts it
     * by name.
     */
    private WeLog.Level logLevel = WeLog.Level.NONE;
    /**
     * No cookies are stored or sent until cookieWebView replaces this jar.
     */
    private CookieJar cookieJar = CookieJar.NO_COOKIES;
    private String baseUrl;
    /**
     * Returned as the live map, so callers add entries in place; no setter exists.
     */
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> params = new HashMap<>();
    private final WeJson adapter = new WeJson();

    public WeConfig timeout(long connect, long read, long write) {
        connectTimeout = connect;
        readTimeout = read;
        writeTimeout = write;
        return this;
    }

    /**
     * The logger is installed through the static OkHttpLogger.proxy rather than kept in this
     * config. A null logger changes only the level.
     */
    public WeConfig log(WeLog.Level level, final WeLog.Logger logger) {
        logLevel = level;
        if (logger != null) {
            OkHttpLogger.proxy(new OkHttpLogger.Log() {
                @Override
                public void log(String msg, Throwable t) {
                    // A throwable is appended as its stack trace text after a newline.
                    logger.log(t == null ? msg : msg + "\n" + android.util.Log.getStackTraceString(t));
                }
            });
        }
        return this;
    }

    /**
     * Shares cookies with the app's WebViews through their CookieManager.
     */
    public WeConfig cookieWebView(Context context) {
        cookieJar = new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                CookieManager manager = CookieManager.getInstance();
                for (Cookie cookie : cookies) {
                    // Each cookie is stored under the full response url in its Set-Cookie text
                    // form.
                    manager.setCookie(url.toString(), cookie.toString());
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = new ArrayList<>();
                // CookieManager gives every cookie for the url as one semicolon-joined name=value
                // string, or null when there are none.
                String all = CookieManager.getInstance().getCookie(url.toString());
                if (all != null) {
                    for (String one : all.split(";")) {
                        // Each piece is parsed alone against the request url; Cookie.parse gives
                        // null for a malformed piece, which is dropped.
                        Cookie cookie = Cookie.parse(url, one.trim());
                        if (cookie != null) {
                            cookies.add(cookie);
                        }
                    }
                }
                return cookies;
            }
        };
        return this;
    }

    public WeConfig baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * An absolute url as it is; a relative one against the base url.
     */
    public String getUrl(String url) {
        // A null url or a missing base url is returned unchanged, and the prefix check keeps http
        // and https urls as given.
        if (url == null || baseUrl == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        HttpUrl base = HttpUrl.parse(baseUrl);
        // resolve follows url rules: with a base path of /a/b, "c" gives /a/c and "/c" gives /c.
        HttpUrl resolved = base == null ? null : base.resolve(url);
        // A base that does not parse, or a url that cannot be resolved, falls back to the url as
        // given.
        return resolved == null ? url : resolved.toString();
    }

    public WeJson adapter() {
        return adapter;
    }

    OkHttpClient buildClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                OkHttpLogger.log(message);
            }
        });
        // A WeLog level with no same-named interceptor level makes valueOf throw here.
        logging.setLevel(HttpLoggingInterceptor.Level.valueOf(logLevel.name()));
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .cookieJar(cookieJar)
                .addInterceptor(logging);
        // Added after the logging interceptor, so the log shows each request before this rewrite.
        builder.addInterceptor(new okhttp3.Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
                // When a server is set, every request goes there, its path and query kept.
                HttpUrl server = HttpUrl.parse(String.valueOf(System.getProperty(WeOkHttp.SERVER_PROPERTY)));
                if (server == null) {
                    return chain.proceed(chain.request());
                }
                // Only the scheme, host and port change; the path, query and headers stay. With
                // the property pointing at host h on port 8080, /api?x=1 goes to h:8080/api?x=1.
                HttpUrl url = chain.request().url().newBuilder()
                        .scheme(server.scheme()).host(server.host()).port(server.port()).build();
                return chain.proceed(chain.request().newBuilder().url(url).build());
            }
        });
        return builder.build();
    }
}
