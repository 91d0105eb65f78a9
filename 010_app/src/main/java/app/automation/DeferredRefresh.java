package app.automation;

/**
 * Calls {@link LocalNotificationParser#flush()} when the owner still has pending data.
 */
final class DeferredRefresh implements Runnable
{
    private LocalNotificationParser owner;

    DeferredRefresh(final LocalNotificationParser owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        // Runs only while pending data exists. A run after the data was cleared does nothing.
        if (this.owner.pending == null)
        {
            return;
        }
        this.owner.flush();
    }
}
