package unnamed;

public class FallbackPlatform extends NixNativeLoader
{
    public FallbackPlatform()
    {
        // Same base class as NativePlatform, but passes false and calls no native methods.
        super(false);
    }

}
