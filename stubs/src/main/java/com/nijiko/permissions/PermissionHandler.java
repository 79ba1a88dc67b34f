package com.nijiko.permissions;

/* Stand-in for the Permissions plugin's handler: the plug-in only keeps it, so it has no members. */
public class PermissionHandler {
}
