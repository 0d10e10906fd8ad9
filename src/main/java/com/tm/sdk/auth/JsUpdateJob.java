/*
 * Asks the server for the current action script by POSTing the app's package name and platform key
 * as JSON. On success it decrypts the reply and records the returned action version in the
 * ProxySettings passed to the constructor, which is the only place a result is written. Failures
 * and unusable replies are dropped.
 */
package com.tm.sdk.auth;

import android.text.TextUtils;

import com.google.a.a_2;
import com.tm.sdk.diagnostics.DeviceInfo;
import com.tm.sdk.diagnostics.ReportConfig;
import com.tm.sdk.proxy.ProxyFacade;
import com.tm.sdk.proxy.ProxySettings;
import com.tm.sdk.utils.CryptoUtils;
import com.tm.sdk.utils.Config;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class JsUpdateJob extends BaseJob {

        private static final String TAG = "JsUpdateJob";

        private final ProxySettings config;
        private a_2 callback;

        private JsUpdateJob(ProxySettings config) {

                super(JsUpdateJob.class.getSimpleName());

                this.config = config;
        }

        private void setCallback(a_2 callback) {
                this.callback = callback;
        }

        @Override
        protected final String getUrl() {
                // Built from the static Config.dsServerUrl on each call, so it follows that value
                // at request time.
                return Config.dsServerUrl + "/frontoffice/updateAction";
        }

        @Override
        protected final String getMethod() {
                return "POST";
        }

        @Override
        protected final HttpEntity createEntity() {

                final ReportConfig config = ProxyFacade.getReportConfig();
                final DeviceInfo deviceInfo = ProxyFacade.getDeviceInfo();

                JSONObject obj = new JSONObject();

                try {
                        obj.put("packageName", config.getPackageName());
                        obj.put("platform", deviceInfo.toKey());

                        // The body is plain JSON text encoded as UTF-8, holding only the
                        // packageName and platform keys.
                        StringEntity entity = new StringEntity(obj.toString(), "UTF-8");

                        return entity;
                } catch (Exception ignored) {
                }
                // Reached only when building the JSON or the entity threw; the method then returns
                // null.
                return null;
        }

        @Override
        protected final void onSuccess(String response) {

                try {
                        // The raw response is decrypted before any other check; an exception here
                        // falls into the generic catch below and the reply is ignored.
                        String decrypedResponse = CryptoUtils.decrypt("YOUR_RESPONSE_KEY", response);

                        // Nothing is stored unless a callback has been set, even when the reply is
                        // valid.
                        if (callback == null)
                                return;

                        // A reply that is blank after trimming is treated as no update.
                        if (TextUtils.isEmpty(decrypedResponse.trim())) {
                                return;
                        }

                        JSONObject json = new JSONObject(decrypedResponse);
                        // getString throws JSONException when either key is missing, which skips
                        // the store below.
                        String jsContent = json.getString("jsAction");
                        String actionVersion = json.getString("actionVersion");

                        // Both values must be non-empty; only then is the version saved under the
                        // key "actionVersion" through putEncryptedString.
                        if (TextUtils.isEmpty(jsContent) || TextUtils.isEmpty(actionVersion)) {
                                return;
                        }

                        config.putEncryptedString("actionVersion", actionVersion);

                } catch (JSONException e) {
                        // malformed json response is ignored
                } catch (Exception e) {
                        // undecodable response is ignored
                }
        }

        @Override
        protected final void onFailure(String response) {
                // the outcome is not passed on
        }

}
