/*
 * Broadcasts merge and delta events to registered MergeProgress listeners. Each dispatch method
 * wraps its source in a new LogEvent whose origin is this context, then passes it to each listener
 * in turn through one callback. The two add/remove pairs call the same inherited methods.
 * reportError, setStatus and setMessage are shortcuts into dispatchError and dispatchFinish.
 */
package unnamed;

import java.util.Collection;

public class DeltaContext extends ListenerSource
{
    public final void dispatchError( Object source )
    {
        LogEvent event = new LogEvent( this, source ); 

        // The cast assumes each registered listener is a MergeProgress. The add methods in this
        // class take only that type.
        for ( MergeProgress listener : ( Collection<MergeProgress> )getListeners( ) )
        {
            listener.doError( event );
        }
    }


    public final void dispatchStart( Object source )
    {
        LogEvent event = new LogEvent( this, source ); 

        for ( MergeProgress listener : ( Collection<MergeProgress> )getListeners( ) )
        {
            listener.onDeltaDownloadStart( event );
        }
    }


    public final void dispatchEnd( Object source )
    {
        LogEvent event = new LogEvent( this, source ); 

        for ( MergeProgress listener : ( Collection<MergeProgress> )getListeners( ) )
        {
            listener.onDeltaDownloadEnd( event );
        }
    }


    /**
     * Listeners receive this event through onDeltaGeneratePercent.
     */
    public final void dispatchCancel( Object source )
    {
        LogEvent event = new LogEvent( this, source ); 

        for ( MergeProgress listener : ( Collection<MergeProgress> )getListeners( ) )
        {
            listener.onDeltaGeneratePercent( event );
        }
    }


    public final void addProgressListener( MergeProgress listener )
    {
        addListener( listener );
    }


    public final void removeProgressListener( MergeProgress listener )
    {
        removeListener( listener );
    }


    /**
     * Merge and progress registration reach the same inherited list, so a listener added under
     * either name gets every callback and can be removed under either.
     */
    public final void addMergeListener( MergeProgress listener )
    {
        addListener( listener );
    }


    public final void removeMergeListener( MergeProgress listener )
    {
        removeListener( listener );
    }


    public final void reportError( Exception e )
    {
        dispatchError( e );
    }


    /**
     * A stopped restore, decrypt or backup: the merge, apply or delta generation under way is
     * cancelled through dispatchFinish.
     */
    public final void setStatus( String status )
    {
        // The status string becomes the event source that listeners receive in onDeltaEvent.
        dispatchFinish( status );
    }


    public final void setMessage( String message )
    {
        dispatchFinish( message );
    }


    /**
     * Only this dispatch is synchronized, so concurrent finish events reach the listeners one at a
     * time. The other dispatch methods take no lock.
     */
    public final synchronized void dispatchFinish( Object source )
    {
        LogEvent event = new LogEvent( this, source ); 

        for ( MergeProgress listener : ( Collection<MergeProgress> )getListeners( ) )
        {
            listener.onDeltaEvent( event );
        }
    }
}
