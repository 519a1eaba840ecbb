package unnamed;

/**
 * Border of a scroll pane inside a panel of the main window: the panel border.
 */
public class ScrollPaneBorder extends PanelBorder
{
}
