package unnamed;

/**
 * A holder of states (ConfigStateSelector chooses the configuration state by whether the user's
 * configuration file exists).
 */
class State
{
}
