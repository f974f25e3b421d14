/*
 * Talks to a remote HTTP API on behalf of a Player: it checks a login, posts a finished record,
 * and downloads every stored record. Each request method spawns its own thread, sends a Basic
 * Authorization header built from "login:password" through the injected Base64Encoder, reads the
 * whole reply, maps it with Jackson, updates the Player and reports to the listener. The listener
 * field doubles as a busy flag: while it is non-null, every request method returns at once without
 * a callback. The worker thread clears it in its finally block. setBase64Encoder must run before
 * any request, otherwise the method throws.
 */
package com.jalrero.race2d.core.player;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

class WebService {
    private ObjectMapper objectMapper;
    /**
     * Set by the calling thread and cleared by the worker thread; volatile so the cleared value is
     * seen by the next caller and by the report helpers.
     */
    private volatile OnServiceEventListener onServiceEventListener;
    /**
     * Read once at class load from the system property race2d.server.host, with the given address
     * as fallback.
     */
    private static final String HOST = System.getProperty("race2d.server.host", "203.0.113.10");
    private static final int PORT = 47050;
    private static final String API_KEY = "YOUR_API_KEY";
    private Base64Encoder base64Encoder;
    private Player player;
    /**
     * Applied to both connect and read, so each phase may wait up to 10 seconds before an
     * IOException.
     */
    private static final int TIME_OUT_MSEC = 10000;

    /**
     * The encoder is not set here; until setBase64Encoder is called, auth, publishRecord and
     * requestAllRecords throw RuntimeException.
     */
    WebService(Player player) {
        this.player = player;
        objectMapper = new ObjectMapper();
    }

    void setBase64Encoder(Base64Encoder base64Encoder) {
        this.base64Encoder = base64Encoder;
    }

    /**
     * Returns immediately and reports the outcome later on a new thread through exactly one of
     * onUserApproved or onUserRefused, unless the listener is removed first.
     */
    void auth(String login, String password, OnServiceEventListener onServiceEventListener) {
        if (base64Encoder == null)
            throw new RuntimeException("Web service instance not initialized with base64 encoder");
        // Another request is still running; this call is dropped silently and the given listener
        // is never called.
        if (this.onServiceEventListener != null)
            return;
        this.onServiceEventListener = onServiceEventListener;
        new Thread(() -> {
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(String.format(Locale.US, "http://%s:%d/api/users/auth", HOST, PORT));
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setRequestProperty("api-key", API_KEY);
                // For example, login "bob" and password "pw" become "bob:pw", which is then
                // encoded into the header value "Basic <encoded>".
                String credentials = String.format(Locale.US, "%s:%s", login, password);
                httpURLConnection.setRequestProperty("Authorization", "Basic " + base64Encoder.encode(credentials));
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setAllowUserInteraction(false);
                httpURLConnection.setConnectTimeout(TIME_OUT_MSEC);
                httpURLConnection.setReadTimeout(TIME_OUT_MSEC);
                httpURLConnection.connect();
                int statusCode = httpURLConnection.getResponseCode();
                // Only 200, 201 and 202 count as success; any other status is reported as
                // INTERNAL_SERVER_ERROR.
                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_ACCEPTED: {
                        // The body is read with the platform default charset and rejoined with
                        // "\n", so the text Jackson parses ends with a newline.
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String line;
                        StringBuilder sb = new StringBuilder();
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line);
                            sb.append("\n");
                        }
                        bufferedReader.close();
                        // Jackson returns null for a body that is the JSON literal null. Malformed
                        // JSON throws an IOException subtype instead and ends up as
                        // FAILED_TO_CONNECT.
                        User user = objectMapper.readValue(sb.toString(), User.class);
                        if (user != null) {
                            // The server must echo back the same login that was sent, compared
                            // case-sensitively; a missing or different login is treated as bad
                            // credentials.
                            if (user.getLogin() != null && user.getLogin().equals(login)) {
                                if (user.isValid()) {
                                    // Credentials and city are stored on the Player only after the
                                    // server marks the user valid, and before the approval
                                    // callback, so the listener can already read them.
                                    player.setCredentials(new Credentials(login, password));
                                    player.setCity(user.getCity());
                                    approveAuthentication();
                                } else
                                    refuseAuthentication(ServiceErrorCodes.USER_NOT_VALID);
                            } else
                                refuseAuthentication(ServiceErrorCodes.INVALID_CREDENTIALS);
                        } else
                            refuseAuthentication(ServiceErrorCodes.INTERNAL_SERVER_ERROR);
                        break;
                    }
                    default:
                        refuseAuthentication(ServiceErrorCodes.INTERNAL_SERVER_ERROR);
                        break;
                }
            } catch (MalformedURLException e) {
                refuseAuthentication(ServiceErrorCodes.INVALID_SERVER_URL);
            } catch (IOException ie) {
                refuseAuthentication(ServiceErrorCodes.FAILED_TO_CONNECT);
            } finally {
                if (httpURLConnection != null) {
                    try {
                        // A failure while disconnecting also reports FAILED_TO_CONNECT, even if a
                        // result was already delivered above.
                        httpURLConnection.disconnect();
                    } catch (Exception e) {
                        refuseAuthentication(ServiceErrorCodes.FAILED_TO_CONNECT);
                    }
                }
                // Cleared after the callback has run. A new request started from inside a callback
                // therefore still sees the busy flag and is ignored.
                this.onServiceEventListener = null;
            }
        }).start();
    }

    /**
     * Besides the busy check, nothing is sent unless the Player is already authorized. In that
     * case the listener is not stored and gets no callback.
     */
    void publishRecord(Credentials credentials, Record record, OnServiceEventListener onServiceEventListener) {
        if (base64Encoder == null)
            throw new RuntimeException("Web service instance not initialized with base64 encoder");
        if (this.onServiceEventListener != null)
            return;
        if (!player.isAuthorized())
            return;
        this.onServiceEventListener = onServiceEventListener;
        new Thread(() -> {
            HttpURLConnection httpURLConnection = null;
            try {
                // create url
                final String address = String.format(Locale.US, "http://%s:%d/api/records", HOST, PORT);
                URL url = new URL(address);
                // create json
                String json = objectMapper.writeValueAsString(RecordModel.fromRecord(record));
                // initialize http connection
                httpURLConnection = (HttpURLConnection) url.openConnection();

                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setAllowUserInteraction(false);
                httpURLConnection.setConnectTimeout(TIME_OUT_MSEC);
                httpURLConnection.setReadTimeout(TIME_OUT_MSEC);
                httpURLConnection.setRequestProperty("api-key", API_KEY);

                String loginAndPassword = String.format(Locale.US, "%s:%s", credentials.getLogin(), credentials.getPassword());
                httpURLConnection.setRequestProperty("Authorization", "Basic " + base64Encoder.encode(loginAndPassword));

                // write input data
                if (null != json) {
                    // The length is the UTF-8 byte count, not the character count. For example,
                    // "é" counts as 2 bytes, and it must match the bytes written below.
                    httpURLConnection.setRequestProperty("Content-length", "" + json.getBytes(StandardCharsets.UTF_8).length);
                    httpURLConnection.setDoInput(true);
                    // Output must be enabled before getOutputStream, which otherwise throws
                    // ProtocolException and is reported as an unknown error.
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);

                    // Opening the output stream already connects, so the later connect() call has
                    // no further effect on this path.
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    outputStream.write(json.getBytes(StandardCharsets.UTF_8));

                    outputStream.close();
                }

                // Sends the request and waits for the status line, subject to the read timeout.
                httpURLConnection.connect();
                int statusCode = httpURLConnection.getResponseCode();
                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_ACCEPTED: {
                        BufferedReader in = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                            sb.append("\n");
                        }
                        in.close();
                        RecordPublishStatus recordPublishStatus = objectMapper.readValue(sb.toString(), RecordPublishStatus.class);
                        if (recordPublishStatus != null) {
                            // The record is marked published only when the server reports success,
                            // but the status is passed to the listener in both cases.
                            if (recordPublishStatus.getSuccess())
                                player.markScoreAsPublished(record);
                            reportRecordPublishStatus(recordPublishStatus);
                        } else
                            reportRecordPublishFailure("Failed to parse response from server.");
                        break;
                    }
                    default:
                        // Any non-2xx status becomes a RecordPublishStatus with success false and
                        // this message.
                        reportRecordPublishFailure("Internal server error occurred. Try later.");
                        break;
                }
            } catch (MalformedURLException ex) {
                reportRecordPublishFailure("Malformed server url.");
            } catch (IOException ex) {
                // Covers connection and write failures, and also Jackson failures while building
                // or parsing JSON.
                reportRecordPublishFailure("Unknown error occurred. Try later.");
            } finally {
                if (httpURLConnection != null) {
                    try {
                        httpURLConnection.disconnect();
                    } catch (Exception e) {
                        // Disconnect errors here are only printed; the listener gets no extra
                        // callback.
                        e.printStackTrace();
                    }
                }
                this.onServiceEventListener = null;
            }
        }).start();
    }

    /**
     * Same busy and authorization gates as publishRecord. On success the downloaded records go to
     * the Player before the listener hears EMPTY.
     */
    void requestAllRecords(Credentials credentials, OnServiceEventListener onServiceEventListener) {
        if (base64Encoder == null)
            throw new RuntimeException("Web service instance not initialized with base64 encoder");
        if (this.onServiceEventListener != null)
            return;
        if (!player.isAuthorized())
            return;
        this.onServiceEventListener = onServiceEventListener;
        new Thread(() -> {
            HttpURLConnection httpURLConnection = null;
            try {
                // create url
                final String address = String.format(Locale.US, "http://%s:%d/api/records", HOST, PORT);
                URL url = new URL(address);
                // initialize http connection
                httpURLConnection = (HttpURLConnection) url.openConnection();

                httpURLConnection.setRequestMethod("GET");

                httpURLConnection.setUseCaches(false);
                httpURLConnection.setAllowUserInteraction(false);
                httpURLConnection.setConnectTimeout(TIME_OUT_MSEC);
                httpURLConnection.setReadTimeout(TIME_OUT_MSEC);
                httpURLConnection.setRequestProperty("api-key", API_KEY);

                String loginAndPassword = String.format(Locale.US, "%s:%s", credentials.getLogin(), credentials.getPassword());
                httpURLConnection.setRequestProperty("Authorization", "Basic " + base64Encoder.encode(loginAndPassword));

                httpURLConnection.connect();
                int statusCode = httpURLConnection.getResponseCode();
                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_ACCEPTED: {
                        BufferedReader in = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                            sb.append("\n");
                        }
                        in.close();
                        // The TypeReference keeps the element type RecordModel. A plain List.class
                        // would make Jackson produce maps instead.
                        List<RecordModel> remoteScores = objectMapper.readValue(sb.toString(), new TypeReference<List<RecordModel>>() {
                        });
                        if (remoteScores != null) {
                            player.pushRemoteScores(remoteScores);
                            // EMPTY is the success signal for this callback; every failure path
                            // passes a different code.
                            reportRecordsRetrieve(ServiceErrorCodes.EMPTY);
                        } else
                            reportRecordsRetrieve(ServiceErrorCodes.FAILED_TO_RETRIEVE_RECORDS);
                        break;
                    }
                    default:
                        reportRecordsRetrieve(ServiceErrorCodes.INTERNAL_SERVER_ERROR);
                        break;
                }
            } catch (MalformedURLException ex) {
                // The error mapping differs from auth: a bad URL reports
                // FAILED_TO_RETRIEVE_RECORDS, and any other IOException reports
                // INTERNAL_SERVER_ERROR.
                reportRecordsRetrieve(ServiceErrorCodes.FAILED_TO_RETRIEVE_RECORDS);
            } catch (IOException ex) {
                reportRecordsRetrieve(ServiceErrorCodes.INTERNAL_SERVER_ERROR);
            } finally {
                if (httpURLConnection != null) {
                    try {
                        httpURLConnection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Frees the service for the next request once all callbacks for this one are done.
                this.onServiceEventListener = null;
            }
        }).start();
    }

    private void approveAuthentication() {
        // Copies the volatile field once, so the null check and the call use the same listener
        // even if another thread clears the field in between.
        OnServiceEventListener listener = onServiceEventListener;
        if (listener != null)
            listener.onUserApproved();
    }

    private void refuseAuthentication(ServiceErrorCodes reason) {
        OnServiceEventListener listener = onServiceEventListener;
        if (listener != null)
            listener.onUserRefused(reason);
    }

    private void reportRecordPublishStatus(RecordPublishStatus recordPublishStatus) {
        OnServiceEventListener listener = onServiceEventListener;
        if (listener != null)
            listener.onRecordPublish(recordPublishStatus);
    }

    /**
     * Turns a plain message into a failed RecordPublishStatus, so the listener handles success and
     * failure through the same callback.
     */
    private void reportRecordPublishFailure(String message) {
        OnServiceEventListener listener = onServiceEventListener;
        if (listener != null)
            listener.onRecordPublish(new RecordPublishStatus(false, message));
    }

    /**
     * Callers pass EMPTY for success and an error code otherwise.
     */
    private void reportRecordsRetrieve(ServiceErrorCodes error) {
        OnServiceEventListener listener = onServiceEventListener;
        if (listener != null) {
            listener.onRecordsRetrieve(error);
        }
    }

    /**
     * Detaches the listener, so later results of a running request are dropped. This also clears
     * the busy flag, letting a new request start while the old thread is still running.
     */
    void removeOnServiceEventListener() {
        onServiceEventListener = null;
    }
}
