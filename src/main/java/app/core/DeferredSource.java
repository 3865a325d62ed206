/*
 * Stores endpoint, region, client, options and config in public fields; open does no work itself
 * but passes this object and the value 1 to a new BodyProducer, wrapped in a FailedFuture.
 */
package app.core;

public final class DeferredSource implements SignalHost {
    public final HttpClient client;
    public final RequestConfig config;
    public final String endpoint;
    public final RequestOptions options;
    public final String region;

    public DeferredSource(String str, String str2, HttpClient httpClient, RequestOptions requestOptions, RequestConfig requestConfig) {
        this.endpoint = str;
        this.region = str2;
        this.client = httpClient;
        this.options = requestOptions;
        this.config = requestConfig;
    }

    @Override // app.core.SignalHost
    public final BufferedSource2 open() {
        return new FailedFuture(new BodyProducer(this, 1));
    }
}
