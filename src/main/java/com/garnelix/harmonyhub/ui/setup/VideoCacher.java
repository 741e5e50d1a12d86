/*
 * Keeps a cache of one setup video in app-private storage and records its state in a JSON config
 * that is also held in private storage. The config maps each remote URL to a node holding a
 * failure count, a flag and, once downloaded, the local file name. initialize loads the config,
 * builds the URL from string resources, makes sure the URL has a node, and starts a background
 * download for any URL without a local name. downloadFile streams the body to a UUID-named file,
 * then records the name and rewrites the config. The lookup and failure-count methods answer null,
 * false or nothing until initialize has loaded the config.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.UUID;

import json.JsonException;
import json.JsonObject;

public class VideoCacher {
    private static final String TAG = VideoCacher.class.getSimpleName();
    private static final String CONFIG_FILE_NAME = "setupBT_config.json";
    /**
     * Failure count at which hasReachedFailureThreshold returns true and beyond which
     * setVideoFailedCount stops counting; with 2, a URL is flagged after its second recorded
     * failure.
     */
    private static final int MAX_NOT_WORKING_COUNT = 2;
    /**
     * Volatile because initialize sets it on the caller's thread and the download worker clears it
     * on another thread.
     */
    private static volatile boolean isInProgress = false;
    /**
     * Null until loadConfigFile runs, and never null after it. Keys are full video URLs.
     */
    private static JsonObject config = null;

    /**
     * Adds a node only when the URL is absent, so a reload keeps the stored failure count and
     * local name. Needs config to be non-null, which initialize ensures by loading first.
     */
    private static void createFileNode(final String url, final boolean isFull) {
        if (!config.has(url)) {
            final JsonObject file = new JsonObject();
            try {
                file.putInt(0, "nwCount");
                file.putBoolean("isLowRes", isFull);
                config.put(url, file);
            } catch (final JsonException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false on any exception and leaves config unchanged. Only a completed copy records
     * the local name and persists the config.
     */
    private static boolean downloadFile(final Context ctx, final String url, final String localName) {
        try {
            final URL remoteURL = new URL(url);
            remoteURL.openConnection();
            final URLConnection ucon = remoteURL.openConnection();

            final FileOutputStream fos = ctx.openFileOutput(localName, Context.MODE_PRIVATE);

            final InputStream is = ucon.getInputStream();
            final byte[] buffer = new byte[1024];
            int read = -1;
            // Copies the stream in 1024-byte chunks until read reports no more bytes.
            while ((read = is.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
            }
            fos.close();
        } catch (final MalformedURLException e) {
            Logger.debug(TAG, "downloadFile", "MalformedURLException=" + e.getMessage());
            e.printStackTrace();
            return false;
        } catch (final IOException e) {
            Logger.debug(TAG, "downloadFile", "IOException=" + e.getMessage());
            e.printStackTrace();
            return false;
        } catch (final Exception e) {
            Logger.debug(TAG, "downloadFile", "Exception=" + e.getMessage());
            e.printStackTrace();
            return false;
        }

        // saveLocalLocation needs the URL's node to exist already (createFileNode in initialize).
        // The file is written after the in-memory update so it holds the new local name.
        saveLocalLocation(url, localName);
        saveConfigFile(ctx);
        return true;
    }

    /**
     * Returns the stored local file name, which is relative to the app's files directory because
     * it was opened with openFileOutput. Returns null when config is not loaded, the URL is
     * unknown, or the video has no local entry yet.
     */
    public synchronized static String getVideoLocation(final String url) {
        try {
            if (config != null && config.has(url)) {
                final JsonObject file = config.getJsonObject(url);
                if (file.has("local")) {
                    return file.getString("local");
                }
            }
        } catch (final JsonException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: nwCount 2 gives true and nwCount 1 gives false. An unknown URL or an unloaded
     * config gives false.
     */
    public synchronized static boolean hasReachedFailureThreshold(final String url) {
        if (config != null && config.has(url)) {
            try {
                final int failures = config.getJsonObject(url).getInt("nwCount");
                if (failures >= MAX_NOT_WORKING_COUNT) {
                    return true;
                }
            } catch (final JsonException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Counts a video as cached only when its config node has a local entry. The file on disk is
     * not looked at.
     */
    public synchronized static boolean hasVideoInCache(final String url) {
        try {
            if (config != null && config.has(url)) {
                final JsonObject file = config.getJsonObject(url);
                if (file.has("local")) {
                    return true;
                }
            }
        } catch (final JsonException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Not synchronized; the isInProgress check is the only guard against overlapping runs. The
     * flag stays set until the worker in processURL finishes its loop.
     */
    public static void initialize(final Context ctx, final String calledFrom) {
        Logger.debug(TAG, "initialize", new StringBuilder().append("calledFrom=%s").append(calledFrom).toString());

        if (isInProgress) {
            Logger.debug(TAG, "initialize", "Already running");
            return;
        }
        isInProgress = true;

        loadConfigFile(ctx);

        final Resources res = ctx.getResources();
        // Only index 0 of this typed array is read.
        final TypedArray general_videos = res.obtainTypedArray(R.array.setup_BT);
        final ArrayList<String> urlLst = new ArrayList<String>(1);

        // Joins the base URL and the first array entry with a slash; for example, base "B" and
        // entry "v.mp4" give "B/v.mp4".
        final String url = String.format("%s/%s", res.getString(R.string.setup_BT_base_url), general_videos.getString(0));
        // We may create the file entry in JSON if this URL is not found.
        createFileNode(url, false);
        urlLst.add(url);

        // Recycled once the needed string is read, since the URL is already built.
        general_videos.recycle();

        // The list holds exactly one URL at this point.
        if (urlLst.size() > 0) {
            // The caller returns at once. processURL is synchronized and starts its own worker
            // thread, so the lock is held only briefly.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    processURL(ctx, urlLst, calledFrom);
                }
            }).start();
        }
    }

    /**
     * Reads the whole file as UTF-8 in 4096-char chunks. An empty or whitespace-only file gives an
     * empty object. If the file is missing or fails to parse, config keeps its earlier value, or
     * an empty object on the first load.
     */
    private synchronized static void loadConfigFile(final Context ctx) {
        try {
            final char[] buffer = new char[0x1000];
            final FileInputStream is = ctx.openFileInput(CONFIG_FILE_NAME);
            final Reader in = new InputStreamReader(is, "UTF8");
            final StringWriter out = new StringWriter();
            int read;
            while (true) {
                read = in.read(buffer);
                if (-1 == read) {
                    break;
                }
                out.write(buffer, 0, read);
            }
            is.close();
            final String fileData = out.toString();
            if (fileData == null || fileData.trim().length() == 0) {
                config = new JsonObject();
            } else {
                config = new JsonObject(fileData);
            }
        } catch (final FileNotFoundException e) {
            Logger.debug(TAG, "loadConfigFile", new StringBuilder().append("File not found. We have to create the file. Msg=%s").append(e.getMessage()).toString());
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final JsonException e) {
            e.printStackTrace();
        }
        // Ensures config is non-null for createFileNode and saveLocalLocation, which use it
        // without a check.
        if (config == null)
            config = new JsonObject();
        Logger.debug(TAG, "loadConfigFile", new StringBuilder().append("config=%s").append(config.toString()).toString());
    }

    /**
     * A random UUID name stops downloads from clashing on disk. The boolean result is ignored, so
     * a failed URL simply stays without a local entry and is tried again on the next initialize.
     */
    private static void manageVideoDownload(Context ctx, String url) {
        String downloadName = UUID.randomUUID().toString();
        downloadFile(ctx, url, downloadName);
    }

    /**
     * The class lock covers only starting the worker. The worker then calls the synchronized
     * hasVideoInCache once for each URL.
     */
    private synchronized static void processURL(final Context ctx, final ArrayList<String> urlLst, String calledFrom) {
        Logger.debug(TAG, "processURL", new StringBuilder().append("calledFrom=%s").append(calledFrom).toString());

        new Thread(new Runnable() {
            @Override
            public void run() {
                final int numbers = urlLst.size();

                for (int i = 0; i < numbers; i++) {
                    if (!hasVideoInCache(urlLst.get(i))) {
                        manageVideoDownload(ctx, urlLst.get(i));
                    }
                }
                // Cleared after the loop whether or not the downloads succeeded, so a later
                // initialize can run again.
                isInProgress = false;
            }
        }).start();
    }

    /**
     * Overwrites the config file with the serialized config. Any failure is only printed.
     */
    private synchronized static void saveConfigFile(final Context ctx) {
        try {
            final FileOutputStream fos = ctx.openFileOutput(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
            fos.write(config.toString().getBytes());
            fos.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds or replaces the local entry in the URL's existing node.
     */
    private static void saveLocalLocation(final String url, final String localName) {
        try {
            final JsonObject file = config.getJsonObject(url);
            file.put("local", localName);
        } catch (final JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one to nwCount, capped at the threshold: 0 becomes 1, 1 becomes 2, and 2 stays 2.
     * Unknown URLs are ignored.
     */
    public synchronized static void setVideoFailedCount(final String url) {
        if (config != null && config.has(url)) {
            try {
                int fails = config.getJsonObject(url).getInt("nwCount");
                if (fails < MAX_NOT_WORKING_COUNT) {
                    config.getJsonObject(url).putInt(++fails, "nwCount");
                }
            } catch (final JsonException e) {
                e.printStackTrace();
            }
        }
    }
}
