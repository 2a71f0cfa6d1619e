// Stand-in for the BRouter engine (not served by any registry): routing settings.
package btools.router;

public class RoutingContext {
    /** Path of the routing profile file. */
    public String localFunction;
}
