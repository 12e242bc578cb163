package app.locationtest

import app.location.ConfigHolder
import app.location.mapper.ResultMapperRegistry
import app.locationsource.LocationDataSource
import app.permissions.PermissionChecker
import app.permissions.PermissionHelper

class SpeedViewModel(
    @JvmField val locationDataSource: LocationDataSource,
    @JvmField val resultMapperRegistry: ResultMapperRegistry,
    @JvmField val permissionChecker: PermissionChecker,
    @JvmField val permissionHelper: PermissionHelper,
    @JvmField val configHolder: ConfigHolder
)
