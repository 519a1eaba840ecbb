package unnamed;

import java.awt.Component;

/**
 * Icon of a mail or restore tree renderer row.
 */
class RendererIconLabel extends IconLabel
{
	RendererIconLabel(Component row)
	{
		// row is handed to IconLabel unchanged; this class adds nothing.
		super(row);
	}
}
