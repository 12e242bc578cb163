package app.permissions

class PermissionChecker
