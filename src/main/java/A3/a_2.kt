package A3

typealias a_2 = app.locator.PermissionChecker
