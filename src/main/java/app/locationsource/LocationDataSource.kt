package app.locationsource

import app.fused.FusedLocationSource

class LocationDataSource(@JvmField val source: FusedLocationSource)
