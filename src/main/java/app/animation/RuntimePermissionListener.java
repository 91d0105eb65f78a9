/*
 * Alias of RuntimePermissions.PermissionCallback that adds no members of its own.
 */
package app.animation;

public interface RuntimePermissionListener extends RuntimePermissions.PermissionCallback {}
