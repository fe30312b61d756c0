package permissions.dispatcher;

/**
 * Stand-in for PermissionsDispatcher's PermissionRequest (not served): a pending request that the
 * user lets go on or turns down after seeing the rationale.
 */
public interface PermissionRequest {
    void proceed();

    void cancel();
}
