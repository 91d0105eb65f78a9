/*
 * An abstract contract with no state or shared code: each platform subclass implements both calls,
 * and nothing here fixes their order.
 */
package platform;

/**
 * The push-registration side a platform messaging service implements (KonyGCMManager for Google
 * messaging): ask the service for a registration token for a sender, or drop it.
 */
public abstract class PushRegistrar {

    public abstract void registerForRemoteNotifications(String senderId);

    public abstract void deregisterRemoteNotifications();
}
