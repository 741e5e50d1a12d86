package com.garnelix.harmonyhub.sdk;

/**
 * public interface defined for RequestCallback class . this will be called when command execution
 * completed.
 *
 */
public interface IRequestCallback {
    /**
     * this the call back method for  when request marked complete.
     *
     * @param reqID reqID
     * @param msg   msg
     * @see HarmonyMessage
     */
    void onComplete(int reqID, HarmonyMessage msg);

    /**
     * this  callback method to indicate progress.
     *
     * @param reqID reqID
     * @param msg   msg
     * @see HarmonyMessage
     */
    void onProgress(int reqID, HarmonyMessage msg);

    /**
     * this  call back method for error notification.
     *
     * @param reqID reqID
     * @param msg   msg
     * @see HarmonyMessage
     */
    void onError(int reqID, HarmonyMessage msg);

    /**
     * This call back method is called to get additional authentication information from user if required.
     *
     * @param reqID reqID
     * @param msg   msg
     * @see HarmonyMessage
     */
    void onAdditionalInfoRequired(int reqID, HarmonyMessage msg);
}
