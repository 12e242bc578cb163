package app.location

// The repository that starts and stops location updates.
typealias LocationDataSource = location.LocationRepository
