/*
 * Stand-in for android.net.http.AndroidHttpClient, which the platform no longer carries: hands
 * each request on to the served Apache HttpClient 4.5. The connection and socket timeouts are
 * read from getParams() (set through HttpConnectionParams) when a request is executed; a new
 * client has 60 s for both, like the platform's. HTTPS goes through the JVM's default TLS set-up
 * with host-name checking (HttpClient's own TLS factory needs classes that android-all carries in
 * an older form).
 */
package android.net.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient {

    private static final int TIMEOUT = 60 * 1000;

    private final String userAgent;
    private final HttpParams params = new BasicHttpParams();
    private CloseableHttpClient client;

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpParams getParams() {
        return params;
    }

    /** Runs the request and hands back the response with its body already read. */
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        // The client and its timeouts are fixed on the first execute, so any change made through
        // getParams() afterwards has no effect in this stub, unlike the platform client, which
        // reads its params on each request.
        if (client == null) {
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(HttpConnectionParams.getConnectionTimeout(params))
                    .setSocketTimeout(HttpConnectionParams.getSoTimeout(params))
                    .setRedirectsEnabled(false)
                    .build();
            client = HttpClientBuilder.create()
                    .setConnectionManager(new PoolingHttpClientConnectionManager(
                            RegistryBuilder.<ConnectionSocketFactory>create()
                                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                                    .register("https", new TlsSocketFactory())
                                    .build()))
                    .setUserAgent(userAgent)
                    .setDefaultRequestConfig(config)
                    .build();
        }
        // The body is read into memory and the response closed before it is returned, whereas the
        // platform client hands back the entity still streaming from its connection.
        CloseableHttpResponse response = client.execute(request);
        try {
            if (response.getEntity() != null) {
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
        } finally {
            response.close();
        }
        return response;
    }

    public void close() {
        if (client != null) {
            try {
                client.close();
            } catch (IOException e) {
                // nothing is left to release
            }
            client = null;
        }
    }

    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {

        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
                InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
                throws IOException {
            Socket plain = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.connect(remoteAddress, connectTimeout);
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            SSLParameters parameters = tls.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(parameters);
            tls.startHandshake();
            return tls;
        }
    }
}
