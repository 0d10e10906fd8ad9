/*
 * A template for one-shot HTTP jobs. Subclasses supply the url, the method, the entity and the two
 * callbacks, and the final run builds a fresh DefaultHttpClient, sends the request and always
 * shuts its connection manager down. Failure messages carry the job's name, and callbacks run on
 * the thread that runs the job.
 */
package com.tm.sdk.auth;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * One request to a server. run sends it: status 200 hands the body to onSuccess, any other status
 * or an exception hands a message to onFailure.
 */
public abstract class BaseJob implements Runnable {
    private final String name;

    public BaseJob(String name) {
        this.name = name;
    }

    protected abstract String getUrl();

    /** "POST" sends the entity; anything else is a GET. */
    protected abstract String getMethod();

    protected abstract HttpEntity createEntity();

    protected abstract void onSuccess(String response);

    protected abstract void onFailure(String response);

    @Override
    public final void run() {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpUriRequest request;
            if ("POST".equals(getMethod())) {
                HttpPost post = new HttpPost(getUrl());
                post.setEntity(createEntity());
                request = post;
            } else {
                request = new HttpGet(getUrl());
            }
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // The body is read for every status but passed on only for 200; a response without an
            // entity counts as an empty body.
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            if (status == 200) {
                onSuccess(body);
            } else {
                onFailure(name + ": HTTP " + status);
            }
        } catch (Exception e) {
            // Any exception lands here, one thrown by onSuccess included, and reaches onFailure as
            // the name followed by the exception text.
            onFailure(name + ": " + e);
        } finally {
            // Each run builds its own client, so its connections are freed here.
            client.getConnectionManager().shutdown();
        }
    }
}
