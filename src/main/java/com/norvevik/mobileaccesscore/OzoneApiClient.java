/*
 * Sends JSON location measurements to a per-region HTTPS endpoint and wraps the reply. A caller
 * builds the URL and body, then runs the Callable from createRequestCallable on a worker thread.
 * That Callable calls sendRequest, which opens the connection through openConnection with timeouts
 * and an Authorization header from buildAuthHeader, writes the body and reads the reply. Failures
 * to connect, write or read yield a null ApiResponse, while HTTP error statuses still come back
 * with their body.
 */
package com.norvevik.mobileaccesscore;

import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

class OzoneApiClient {

    /**
     * The region becomes a host label and acuId a path segment; the path ends in
     * /locationMeasurement, not /unlock, so openConnection gives it the 10 s timeout.
     */
    public String buildUrl(String region, int acuId) {
        return "https://api." + region + ".vendor.example/acu/" + acuId + "/locationMeasurement";
    }

    /**
     * Produces {"prox": [...]} with the readings in list order; on error the empty object is
     * returned and still sent.
     */
    public JSONObject buildLocationBody(ArrayList<Double> locations) {
        JSONObject body = new JSONObject();
        try {
            body.put("prox", new JSONArray(locations));
        } catch (Exception ex) {
            OpenpathLogging.e("error creating location measurement request body", ex);
        }
        return body;
    }

    /**
     * The Callable never throws: any exception becomes null, the same result sendRequest gives for
     * failures it catches itself.
     */
    public Callable<ApiResponse> createRequestCallable(final String url, final JSONObject body, final String bearerToken) {
        return new Callable<ApiResponse>() {
            @Override
            public ApiResponse call() throws Exception {
                try {
                    return sendRequest(url, body, bearerToken, "POST");
                } catch (Exception e) {
                    return null;
                }
            }
        };
    }

    ApiResponse sendRequest (String url, JSONObject body, String bearerToken, String httpMethod) {
        ApiResponse response = null;

        try {
            OpenpathLogging.d("calling ozone api " + url);

            HttpsURLConnection connection = openConnection(url, httpMethod, bearerToken);
            // openConnection enables output only for POST, so any other method fails here and the
            // call returns null.
            OutputStream wr = new BufferedOutputStream(connection.getOutputStream());
            wr.write(body.toString().getBytes());
            wr.flush();
            wr.close();

            int responseCode = connection.getResponseCode();
            // Statuses below 400 read the normal stream and 400 or above the error stream, so
            // error bodies are captured too.
            InputStream is = responseCode < HttpsURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            // An error status with no body has no error stream: the body is then empty.
            if (is == null) is = new ByteArrayInputStream(new byte[0]);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder responseInfo = new StringBuilder();

            String strLine = null;
            // Lines are joined without separators, so a multi-line body loses its line breaks.
            while ((strLine = bufferedReader.readLine()) != null) {
                responseInfo.append(strLine);
            }

            bufferedReader.close();

            response = new ApiResponse(responseCode, responseInfo.toString());
        }
        catch (Exception ex) {
            // Any failure, including a null connection from openConnection, leaves response as
            // null.
            OpenpathLogging.e("got error calling ozone api" + ex);
        }
        return response;
    }

    /**
     * URLs containing /unlock get a 2 s connect and read timeout, all others 10 s. An IOException
     * yields null, which sendRequest turns into a null response.
     */
    public HttpsURLConnection openConnection(String urlString, String method, String bearerToken) {
        URL url = null;
        int DEFAULT_TIMEOUT = 10 * 1000;
        int UNLOCK_TIMEOUT = 2 * 1000;
        int timeout = DEFAULT_TIMEOUT;
        HttpsURLConnection urlConnection = null;
        try {
            if (urlString.contains("/unlock")) {
                timeout = UNLOCK_TIMEOUT;
            }
            url = new URL(urlString);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod(method);
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            if (method.equals("POST")) {
                urlConnection.setDoOutput(true);
            }
            urlConnection.setRequestProperty("Authorization", buildAuthHeader(bearerToken));
        } catch(IOException ex) {
            ex.printStackTrace();
        }
        return urlConnection;
    }

    /**
     * NO_WRAP keeps the encoded token on one header line; e.g. token abc gives Mutual YWJj. Token
     * bytes use the platform default charset.
     */
    public String buildAuthHeader(String authToken){
        return "Mutual " + Base64.encodeToString(authToken.getBytes(), Base64.NO_WRAP);
    }
}
