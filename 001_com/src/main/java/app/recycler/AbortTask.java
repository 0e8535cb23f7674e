package app.recycler;

/** Aborts a service call on the JS thread, where its connection is owned. */
final class AbortTask implements Runnable {

	private final ServiceInvokerUrlConnection request;

	AbortTask(ServiceInvokerUrlConnection request) {
		this.request = request;
	}

	@Override
	public void run() {
		request.abort();
	}
}
