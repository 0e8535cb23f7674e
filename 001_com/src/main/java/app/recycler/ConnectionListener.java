package app.recycler;

/** Told by KonyMain when the network goes down or comes back. */
public interface ConnectionListener {

	void onConnected();

	void onDisconnected();
}
