/*
 * Sends a POST whose body is empty until body or bodyJson replaces it, and the last of those calls
 * wins. body turns an object's public instance fields into a multipart form, and bodyJson sends
 * the param's JSON with a UTF-8 JSON media type. createCall then posts that body to the url the
 * base request builds.
 */
package com.webank.mbank.wehttp;

import com.webank.normal.net.BaseParam;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostReq<T> extends BaseReq<T, PostReq<T>> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    /**
     * An empty body with no media type, because OkHttp requires a body for POST.
     */
    private RequestBody body = RequestBody.create(null, new byte[0]);

    public PostReq(WeOkHttp client, String url) {
        super(client, url, url);
    }

    /**
     * A multipart form of the object's public fields; a File field is a file part named after the
     * field, null fields are left out.
     */
    public PostReq<T> body(Object object) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Field field : object.getClass().getFields()) {
            // Static fields such as constants are skipped, so only per-object values are sent.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value;
            try {
                value = field.get(object);
            } catch (IllegalAccessException e) {
                // A field that cannot be read is left out instead of failing the whole form.
                continue;
            }
            if (value instanceof File) {
                File file = (File) value;
                // Sent as an octet-stream part named after the field, with the file's own name as
                // the filename; OkHttp reads the file when the request is written.
                form.addFormDataPart(field.getName(), file.getName(), RequestBody.create(STREAM, file));
            } else if (value != null) {
                // Any other value becomes text through String.valueOf, so an int 5 is sent as "5".
                form.addFormDataPart(field.getName(), String.valueOf(value));
            }
        }
        // OkHttp refuses to build a multipart body with no parts, so an object without any
        // non-null public instance field makes this throw.
        body = form.build();
        return this;
    }

    public PostReq<T> bodyJson(BaseParam param) {
        body = RequestBody.create(JSON, param.toJson());
        return this;
    }

    @Override
    protected Call createCall() {
        return client.client().newCall(getRequestBuilder().url(buildUrl().build()).post(body).build());
    }
}
