package sync.kony.com.syncv2library.Android.Interfaces.Handlers;

/** A subscriber to the sync sessions of an object. */
public interface ISyncListener {
}
