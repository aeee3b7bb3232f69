// Stand-in for android.net.http.AndroidHttpClient, which the Android 15 host no longer holds: the
// members the app calls, handed on to Apache httpclient.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

public final class AndroidHttpClient {

	private final CloseableHttpClient client;

	private AndroidHttpClient(String userAgent) {
		// Plain http only: httpclient's TLS classes clash with the old ones that the host holds.
		client = HttpClientBuilder.create().setUserAgent(userAgent)
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
						.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public void close() {
		try {
			client.close();
		} catch (IOException e) {
		}
	}
}
