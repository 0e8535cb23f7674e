package app.recycler;

/** A view that knows the size its content wants, as {@link ContainerView.FlexMath} values. */
public interface IntrinsicSizeView {

	long getIntrinsicWidth();

	long getIntrinsicHeight();
}
