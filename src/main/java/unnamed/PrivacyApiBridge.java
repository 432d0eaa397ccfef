/*
 * Static one-call helpers around Android's ad-services measurement and topics managers, the SDK
 * sandbox controller, per-device Context APIs, ActivityManager memory info and the AudioTrack
 * builder. The to... methods cast plain Objects to these platform types, and the get...Class
 * methods supply class literals. A topics request goes newTopicsRequestBuilder, setAdsSdkName,
 * setShouldRecordObservation, buildTopicsRequest, then requestTopics. The answer arrives through
 * the OutcomeReceiver and is unpacked with toTopicsResponse, extractTopics, toTopic and the topic
 * getters.
 */
package unnamed;

import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.MeasurementManager;
import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.GetTopicsResponse;
import android.adservices.topics.Topic;
import android.adservices.topics.TopicsManager;
import android.app.ActivityManager;
import android.app.sdksandbox.sdkprovider.SdkSandboxController;
import android.content.Context;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.OutcomeReceiver;
import android.view.InputEvent;

import java.util.List;

public abstract class PrivacyApiBridge
{
    /**
     * Empty body; calling it has no effect.
     */
    public static void noOpFirst() {
    }
    
    public static void noOpSecond() {
    }
    
    /**
     * The class literal suits lookups such as Context.getSystemService(Class).
     */
    public static Class getMeasurementManagerClass() {
        return MeasurementManager.class;
    }
    
    public static Class getSdkSandboxControllerClass() {
        return SdkSandboxController.class;
    }
    
    public static Class getTopicsManagerClass() {
        return TopicsManager.class;
    }
    
    /**
     * A plain cast: any other object type throws ClassCastException.
     */
    public static MeasurementManager toMeasurementManager(final Object o) {
        return (MeasurementManager)o;
    }
    
    public static SdkSandboxController toSdkSandboxController(final Object o) {
        return (SdkSandboxController)o;
    }
    
    public static TopicsManager toTopicsManager(final Object o) {
        return (TopicsManager)o;
    }
    
    /**
     * Returns a Context tied to the given device id.
     */
    public static Context createDeviceContext(final int deviceId, final Context context) {
        return context.createDeviceContext(deviceId);
    }
    
    public static int getDeviceId(final Context context) {
        return context.getDeviceId();
    }
    
    /**
     * The listener runs on the given executor whenever the context's device id changes. It stays
     * registered until it is passed to unregisterDeviceIdChangeListener.
     */
    public static void registerDeviceIdChangeListener(final Context context, final MainExecutor executor, final DeviceIdListener listener) {
        context.registerDeviceIdChangeListener(executor, listener);
    }
    
    public static void unregisterDeviceIdChangeListener(final Context context, final DeviceIdListener listener) {
        context.unregisterDeviceIdChangeListener(listener);
    }
    
    /**
     * The status is delivered later to the receiver, on the executor, not returned.
     */
    public static void getMeasurementApiStatus(final MeasurementManager measurementManager, final CallbackExecutor executor, final OutcomeReceiver outcomeReceiver) {
        measurementManager.getMeasurementApiStatus(executor, outcomeReceiver);
    }
    
    /**
     * A null InputEvent registers a view source and a non-null one a click source.
     */
    public static void registerSource(final MeasurementManager measurementManager, final Uri uri, final InputEvent inputEvent, final CallbackExecutor executor, final OutcomeReceiver outcomeReceiver) {
        measurementManager.registerSource(uri, inputEvent, executor, outcomeReceiver);
    }
    
    public static void registerTrigger(final MeasurementManager measurementManager, final Uri uri, final CallbackExecutor executor, final OutcomeReceiver outcomeReceiver) {
        measurementManager.registerTrigger(uri, executor, outcomeReceiver);
    }
    
    public static void newDeletionRequestBuilder() {
        new DeletionRequest.Builder();
    }
    
    public static GetTopicsRequest.Builder newTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }
    
    public static GetTopicsRequest.Builder setAdsSdkName(final GetTopicsRequest.Builder builder) {
        // Sets a fixed SDK name rather than one supplied by the caller.
        return builder.setAdsSdkName("com.google.android.gms.ads");
    }
    
    /**
     * True asks the platform to record this call as an observation for later topic calculation.
     */
    public static GetTopicsRequest.Builder setShouldRecordObservation(final GetTopicsRequest.Builder builder, final boolean b) {
        return builder.setShouldRecordObservation(b);
    }
    
    public static GetTopicsRequest buildTopicsRequest(final GetTopicsRequest.Builder builder) {
        return builder.build();
    }
    
    public static void requestTopics(final TopicsManager topicsManager, final GetTopicsRequest getTopicsRequest, final CallbackExecutor executor, final OutcomeReceiver outcomeReceiver) {
        topicsManager.getTopics(getTopicsRequest, executor, outcomeReceiver);
    }
    
    public static GetTopicsResponse toTopicsResponse(final Object o) {
        return (GetTopicsResponse)o;
    }
    
    /**
     * The elements come back untyped and must go through toTopic before the topic getters.
     */
    public static List extractTopics(final GetTopicsResponse getTopicsResponse) {
        return getTopicsResponse.getTopics();
    }
    
    public static int getTopicId(final Topic topic) {
        return topic.getTopicId();
    }
    
    public static long getModelVersion(final Topic topic) {
        return topic.getModelVersion();
    }
    
    public static long getTaxonomyVersion(final Topic topic) {
        return topic.getTaxonomyVersion();
    }
    
    public static Topic toTopic(final Object o) {
        return (Topic)o;
    }
    
    /**
     * The device's advertised total memory, in bytes.
     */
    public static long getAdvertisedMem(final ActivityManager.MemoryInfo memoryInfo) {
        return memoryInfo.advertisedMem;
    }
    
    public static void setContext(final AudioTrack.Builder builder, final Context context) {
        builder.setContext(context);
    }
}
