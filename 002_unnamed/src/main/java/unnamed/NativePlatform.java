package unnamed;

public class NativePlatform extends NixNativeLoader
{

    private boolean nativeAvailable = false;
    private boolean nativeEnabled = false;

    private native boolean Cj();
    private native boolean Ej();

    public NativePlatform()
    {
        // Both native calls run after this base constructor and in this order.
        super(true);

        // Check availability
        this.nativeAvailable = Cj();

        // Check enabled
        this.nativeEnabled = Ej();
    }

}
