package unnamed;

/**
 * Stand-in for the Custom Tabs colour-scheme builder of the bundled androidx.browser copy (renamed).
 * Used only by library code of: CustomTabsBuilder. Called members only; it does nothing.
 */
public class ColorParamsBuilder {
    public ColorParamsBuilder(int a0) {}
}
