/*
 * Checks a purchase with the game's backend by posting its package, SKU, token and time as JSON
 * and reading the JSON reply. It blocks on network I/O up to the timeouts, which is why
 * BillingManager calls it from worker threads. Returning normally means the server accepted the
 * purchase. Any failure surfaces as a RuntimeException, whose message BillingManager stores as the
 * item's validation error.
 */
package com.jalrero.race2d.platform.billing;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

class BillingService {

    /**
     * The host can be overridden with the race2d.server.host system property.
     */
    private static final String HOST = System.getProperty("race2d.server.host", "203.0.113.10");
    private static final int PORT = 47046;
    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * Applied separately to connecting and to reading, in milliseconds.
     */
    private static final int TIME_OUT_MSEC = 20000;
    private ObjectMapper objectMapper = new ObjectMapper();

    void validateManagedPurchase(String packageName, String purchaseSku, String purchaseToken, long purchaseTime) {
        HttpURLConnection urlConnection = null;
        try {
            String url = String.format(Locale.US, "http://%s:%d/api/purchases/validate", HOST, PORT);
            URL urlServer = new URL(url);
            PurchaseValidationRequest requestObjectPOJO = new PurchaseValidationRequest(packageName, purchaseSku,
                    purchaseToken, purchaseTime);
            String requestBody = objectMapper.writeValueAsString(requestObjectPOJO);
            urlConnection = (HttpURLConnection) urlServer.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setConnectTimeout(TIME_OUT_MSEC);
            urlConnection.setReadTimeout(TIME_OUT_MSEC);
            urlConnection.setRequestProperty("api-key", API_KEY);
            if (requestBody != null) {
                urlConnection.setRequestProperty("Content-length", "" + requestBody.getBytes().length);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(requestBody.getBytes(StandardCharsets.UTF_8));
                outputStream.close();
            }
            urlConnection.connect();
            // Only 200, 201 and 202 have their body read; any other status becomes a generic
            // server error.
            switch (urlConnection.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_ACCEPTED:
                    BufferedReader input = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while (true) {
                        line = input.readLine();
                        if (line != null) {
                            sb.append(line).append("\n");
                            continue;
                        }
                        break;
                    }
                    input.close();
                    // The body must parse to a response whose success flag is true; otherwise the
                    // server's own message is thrown, so it becomes the item's validation error.
                    PurchaseValidationResponse responseStatus = objectMapper.readValue(sb.toString(), PurchaseValidationResponse.class);
                    if (responseStatus == null) {
                        throw new RuntimeException("Failed to parse response from server.");
                    }
                    if (!responseStatus.getSuccess()) {
                        throw new RuntimeException(responseStatus.getMessage());
                    }
                    break;
                default:
                    throw new RuntimeException("Internal server error occurred. Try later.");
            }
        } catch (MalformedURLException e1) {
            throw new RuntimeException("Malformed server url.");
        } catch (IOException e2) {
            throw new RuntimeException("Unknown error occurred. Try later.");
        } finally {
            // Runs on every path, including when an exception is thrown.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
