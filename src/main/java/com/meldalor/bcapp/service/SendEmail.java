/*
 * Sends an email by posting a JSON body with the subject, recipient and message to
 * AppConfig.MailServiceURL. mail() packs the values into intent extras and starts the service. The
 * service then calls onHandleIntent on its worker thread, which reads the extras back and calls
 * sendMail. sendMail builds a Volley POST and adds it to a shared static queue. The result is only
 * logged, so the caller of mail never learns whether the mail was sent.
 */
package com.meldalor.bcapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ks.myutils.utils.DebugUtils;
import com.ks.myutils.utils.InternetUtils;
import com.meldalor.bcapp.config.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class SendEmail extends IntentService {

    /**
     * One request queue for every mail, made with the first one, so each mail does not start
     * threads of its own.
     */
    private static RequestQueue queue;

    public SendEmail() {
        super("SendEmail");
    }

    /**
     * The extra keys set here must match the keys that onHandleIntent reads back.
     */
    public static void mail(Context context, String toEmail, String subject, String msg, String name) {
        Intent intent = new Intent(context, SendEmail.class);
        intent.putExtra("email", toEmail);
        intent.putExtra("msg", msg);
        intent.putExtra("subject", subject);
        intent.putExtra("name", name);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent is skipped, and nothing is sent.
        if (intent != null) {
            final String email = intent.getStringExtra("email");
            final String name = intent.getStringExtra("name");
            final String msg = intent.getStringExtra("msg");
            final String subject = intent.getStringExtra("subject");
            sendMail(email, name, msg, subject);
        }
    }

    private void sendMail(final String email, final String name, final String msg, final String subject) {
        // Without a network the mail is dropped: nothing is queued, retried or reported.
        if (InternetUtils.isNetworkAvailable(this)) {
            try {
                final JSONObject paras = new JSONObject();
                paras.put("subject", subject);
                paras.put("to", email);
                paras.put("message", msg);
                // The application context is used because the queue is static and lives longer
                // than this service instance.
                if (queue == null) queue = Volley.newRequestQueue(getApplicationContext());
                // The null request body is never sent, because getBody below sends paras as UTF-8
                // JSON instead.
                JsonObjectRequest json = new JsonObjectRequest(Request.Method.POST, AppConfig.MailServiceURL, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Both success and failure are only logged.
                                Log.d("SendEmail", response.toString());
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("SendEmail", error.toString());
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // params is always empty here, so Volley's default headers are returned.
                        Map<String, String> params = new HashMap<>();
                        return params.size() == 0 ? super.getHeaders() : params;
                    }

                    @Override
                    public byte[] getBody() {
                        try {
                            return paras.toString().getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            return super.getBody();
                        }
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json";
                    }
                };
                // DefaultRetryPolicy adds timeout × multiplier on each retry, and 0 × multiplier
                // is 0, so every attempt keeps the 0 ms timeout.
                int curTimeOutMS = 0;
                json.setRetryPolicy(new DefaultRetryPolicy(curTimeOutMS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(json);
            } catch (Exception e) {
                // A failure while building the request, such as a JSONException from put, is
                // logged, and the mail is dropped.
                DebugUtils.log(e);
                e.printStackTrace();
            }
        }
    }

}
