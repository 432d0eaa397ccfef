package unnamed;

/**
 * Stand-in for a library open request (renamed). Used only as a parameter type by BrowserTask's
 * helper kind 8, whose constructor has no caller in the tree.
 */
public class OpenRequest {
}
