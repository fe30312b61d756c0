package permissions.dispatcher;

/**
 * Stand-in for PermissionsDispatcher's GrantableRequest (not served): a PermissionRequest that
 * also runs its action once the permission is granted.
 */
public interface GrantableRequest extends PermissionRequest {
    void grant();
}
