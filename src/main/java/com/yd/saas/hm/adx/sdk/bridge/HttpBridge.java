package com.yd.saas.hm.adx.sdk.bridge;

import com.google.gson.reflect.TypeToken;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.http.tools.IOUtils;
import com.yd.saas.hm.media.model.BaseBean;
import com.yd.saas.hm.utils.GsonUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * JSON POSTs to the SDK's own server (config, event log): the body goes out through the
 * interceptor's encryption with its headers, the reply comes back through its decryption and is
 * parsed into BaseBean&lt;dataClass&gt;.
 */
public class HttpBridge {

    private static final String TAG = "HttpBridge";

    /**
     * Runs on the given pool; the callback is called on that pool's thread. onSuccess only for a
     * 200 reply that parses; anything else gives onFailure with the HTTP code, or -1 when there is
     * no usable reply.
     */
    public static <T> void request(Executor pool, final String url, final Object body, final Class<T> dataClass,
                                   final BridgeHttpCallback<BaseBean<T>> callback, final int connectTimeout,
                                   final int readTimeout, final BridgeHttpInterceptor interceptor) {
        pool.execute(() -> {
            HttpURLConnection connection = null;
            try {
                // Encryption runs before connecting, so an encoding failure costs no network call
                // and reports -1.
                byte[] data = interceptor.onEncryption(GsonUtils.toJson(body));
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                connection.setRequestMethod("POST");
                for (Map.Entry<String, String> header : interceptor.getHeader().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                connection.setDoOutput(true);
                // The length is that of the encrypted bytes, not the JSON text, so Content-Length
                // matches what is written.
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(data);
                outputStream.close();

                // Reading the code sends the request and waits for the reply, bounded by the read
                // timeout.
                int code = connection.getResponseCode();
                // Every status other than 200 is a failure, other 2xx codes included, and it
                // carries the server's message.
                if (code != HttpURLConnection.HTTP_OK) {
                    callback.onFailure(code, connection.getResponseMessage());
                    return;
                }
                String reply = new String(IOUtils.toByteArray(connection.getInputStream()), StandardCharsets.UTF_8);
                // T is erased, so the type is built at runtime. For example, String.class parses
                // into BaseBean<String>.
                BaseBean<T> bean = GsonUtils.fromJson(interceptor.onDecryption(reply),
                        TypeToken.getParameterized(BaseBean.class, dataClass).getType());
                // A null parse result is reported as -1, so onSuccess never receives null.
                if (bean == null) {
                    callback.onFailure(-1, "empty response");
                    return;
                }
                callback.onSuccess(bean);
            } catch (Exception e) {
                LogUtils.e(TAG, "request " + url + " failed: " + e.getMessage());
                callback.onFailure(-1, e.getMessage());
            } finally {
                // Disconnects on every path, the early returns included.
                IOUtils.closeQuietly(connection);
            }
        });
    }
}
