/*
 * Sends one form-encoded POST of body to the url from VersionController.resolveUrl, on whatever
 * thread runs it, unless disabled. Only the status is read, and every failure is dropped without
 * retry.
 */
package org.egret.launcher.versioncontroller1_0;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class PluginCheckTask implements Runnable {

    /**
     * Fixed at construction; disabled makes run return before any network use.
     */
    final boolean disabled;
    final String url;
    final String body;
    PluginCheckTask(boolean disabled, String url, String body){
        this.disabled = disabled;
        this.url = url;
        this.body = body;
    }
    
    @Override
    public void run() {
        if(disabled) {
            return;
        }
        try {
            URL checkUrl = new URL(VersionController.resolveUrl(this.url));
            HttpURLConnection conn = (HttpURLConnection)checkUrl.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // body.length() counts chars, which matches the bytes written below only when each
            // char encodes as one byte.
            conn.setRequestProperty("Content-Length", body.length() + "");
            // The Host header is set here rather than taken from the resolved url.
            conn.setRequestProperty("HOST", "plugin-check.egret.com");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(this.body.getBytes());
            out.close();
            // The response code is read only to complete the request; errors are ignored.
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
        }

    }
}
