/*
 * Wraps a ConfigItem given at construction as a ConfigNode, adding no behaviour.
 */
package unnamed;

public class LotusDominoConfig extends ConfigNode
{
	private final ConfigItem config;

	public LotusDominoConfig(ConfigItem config)
	{
		this.config = config;
	}
}
