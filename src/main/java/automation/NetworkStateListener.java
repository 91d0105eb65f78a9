package automation;

/**
 * Told by the main activity's connectivity receiver when the active network connects or drops.
 */
public interface NetworkStateListener {
    /**
     * No arguments: details of the network are not passed.
     */
    void onConnected();

    void onDisconnected();
}
