/*
 * Holds an enabled flag and a description; the no-argument form is disabled with an empty
 * description, and toString always returns "Fast Backup".
 */
package unnamed;

public class FastBackupOption {
  private boolean enabled;
  private String description;

  public FastBackupOption() {
    this(false, "");
  }

  public FastBackupOption(boolean enabled, String description) {
    this.enabled = enabled;
    this.description = description;
  }

  public final boolean isEnabled() {
    return this.enabled;
  }

  public final String getDescription() {
    return this.description;
  }

  public final String toString() {
    return "Fast Backup";
  }
}
