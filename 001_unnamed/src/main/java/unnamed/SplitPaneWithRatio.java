package unnamed;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * Split pane whose left (or top) side takes the given ratio of any change in size.
 */
public class SplitPaneWithRatio extends JSplitPane
{
	public SplitPaneWithRatio(int orientation, double ratio)
	{
		super(orientation);
		// A weight of 0.0 gives all extra space to the right or bottom, and 1.0 gives it all to
		// the left or top. With 0.3, the left side gets 30% of any change.
		setResizeWeight(ratio);
	}

	public SplitPaneWithRatio(int orientation, Component left, Component right, double ratio)
	{
		super(orientation, left, right);
		setResizeWeight(ratio);
	}
}
