/*
 * Picks which of two ConfigState instances drives configuration: userConfigState when the
 * configured file exists, otherwise newConfigState after printing a notice. Both states are
 * created once per selector and hold a reference back to it.
 */
package unnamed;

class ConfigStateSelector extends State
{
    public final ConfigState userConfigState = new ConfigState(this);
    public final ConfigState newConfigState = new ConfigState(this);

    private AppContext settings;

    public ConfigStateSelector(AppContext settings)
    {
        super();
        this.settings = settings;
    }

    public final ConfigState getConfigState()
    {
        // The file's existence is checked again on each call, so the result can change once the
        // file is created.
        if(settings.getConfigSettings().getFile().exists())
        {
            return userConfigState;
        }
        else
        {
            System.out.println("User Configuration file not found");
            System.out.println("Create a new Configuration file");
            System.out.println("");

            return newConfigState;
        }
    }
}
